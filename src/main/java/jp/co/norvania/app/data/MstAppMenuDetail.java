/*
 * Carries one app menu entry's display name, link URL, numeric id and openWay value as plain
 * fields, with no logic of its own.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class MstAppMenuDetail implements Serializable {
    /**
     * A fixed id keeps serialized copies readable while the field set stays the same.
     */
    private static final long serialVersionUID = -3158394061080570271L;

    private String menuName; // 表示メニュー名

    private String menuUrl; // 連携先URL

    /**
     * Both int fields read as 0 until they are set.
     */
    private int mstAppMenuId;

    private int openWay;

    public String getMenuName() {
        return menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public int getMstAppMenuId() {
        return mstAppMenuId;
    }

    public int getOpenWay() {
        return openWay;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public void setMstAppMenuId(int mstAppMenuId) {
        this.mstAppMenuId = mstAppMenuId;
    }

    public void setOpenWay(int openWay) {
        this.openWay = openWay;
    }
}
