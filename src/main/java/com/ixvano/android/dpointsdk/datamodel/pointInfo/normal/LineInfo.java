/*
 * Gson-bound holder for one line division string, returned unparsed; a missing line_div key gives
 * null, and no values for it are defined here.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

public class LineInfo {
    /**
     * 回線区分
     */
    @SerializedName("line_div")
    private String          mLineDivision         = null;

    /**
     * 回線区分(line_div)を取得する
     * @return 回線区分（mLineDivision）
     */
    public String getLineDivision() {
        return mLineDivision;
    }

}
