/*
 * Gson-bound stage object of the legacy response, holding the current stage code and member
 * division as raw strings. Unlike CommonStageInfo, it neither maps the code to an enum nor checks
 * it.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

/**
 * stg_info
 */
public class StageInfoLegacy {
    /**
     * mCurrentDStageCode crnt_d_stg_code
     * 現在のステージコード
     */
    @SerializedName("crnt_d_stg_code")
    private String  mCurrentDStageCode      = null;

    /**
     * mMemberDivision d_pt_memb_div
     * ｄポイント会員区分
     */
    @SerializedName("d_pt_memb_div")
    private String  mMemberDivision         = null;

    /**
     * 現在のステージコード(crnt_d_stg_code)を取得する
     * @return 現在のステージコード（currentDStageCode）
     */
    public String getCurrentDStageCode() {
        // Null when crnt_d_stg_code is missing.
        return mCurrentDStageCode;
    }

    /**
     * ｄポイント会員区分(d_pt_memb_div)を取得する
     * @return ｄポイント会員区分（memberDivision）
     */
    public String getMemberDivision() {
        return mMemberDivision;
    }


}
