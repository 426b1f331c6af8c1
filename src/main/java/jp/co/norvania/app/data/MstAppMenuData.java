/*
 * Wraps a single MstAppMenuDetail in its mstAppMenu field. MstAppMenusData holds a list of these
 * wrappers.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class MstAppMenuData implements Serializable {
    private static final long serialVersionUID = -2756330618307257651L;
    private MstAppMenuDetail mstAppMenu;

    public MstAppMenuDetail getMstAppMenu() {
        return mstAppMenu;
    }

    public void setMstAppMenu(MstAppMenuDetail mstAppMenu) {
        this.mstAppMenu = mstAppMenu;
    }
}
