/*
 * Holds the list of MstAppMenuData wrappers, so each entry is reached as
 * getMstAppMenus().get(i).getMstAppMenu(). The list is null until set.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;
import java.util.List;

public class MstAppMenusData implements Serializable {
    private static final long serialVersionUID = -298741066138156601L;
    private List<MstAppMenuData> mstAppMenus;

    public List<MstAppMenuData> getMstAppMenus() {
        return mstAppMenus;
    }

    public void setMstAppMenus(List<MstAppMenuData> mstAppMenus) {
        this.mstAppMenus = mstAppMenus;
    }
}
