/*
 * Top level of the legacy point response as Gson maps it: it nests a UserPointInfo, a
 * DPointInfoLegacy and a StageInfoLegacy under their JSON keys and keeps the display flag as a
 * plain string. There is no validation method, so any nested object may be null when its key is
 * missing. Callers must check each level before going deeper, for example getDPointInfo() before
 * getLimitedDpointList().
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

public class PointInfoUnitLegacy {
    /**
     * mUserPointInfo user_pt_info
     * 利用者ポイント情報
     */
    @SerializedName("user_pt_info")
    private UserPointInfo   mUserPointInfo      = null;

    /**
     * mDPointInfo  d_pt_info
     * ｄポイント情報
     */
    @SerializedName("d_pt_info")
    private DPointInfoLegacy mDPointInfo         = null;

    /**
     * mUserInfoDisplayFlg  user_info_disp_flg
     * 会員区分表示判定フラグ
     */
    @SerializedName("user_info_disp_flg")
    private String          mUserInfoDisplayFlg = null;

    /**
     * mStageInfo   stg_info
     * ステージ情報
     */
    @SerializedName("stg_info")
    private StageInfoLegacy  mStageInfo          = null;

    /**
     * 利用者ポイント情報(user_pt_info)を取得する
     * @return 利用者ポイント情報（userPointInfo）
     */
    public UserPointInfo getUserPointInfo() {
        return mUserPointInfo;
    }

    /**
     * ｄポイント情報(d_pt_info)を取得する
     * @return ｄポイント情報（dPointInfo）
     */
    public DPointInfoLegacy getDPointInfo() {
        return mDPointInfo;
    }

    /**
     * 会員区分表示判定フラグ(user_info_disp_flg)を取得する
     * @return 会員区分表示判定フラグ（userInfoDisplayFlg）
     */
    public String getUserInfoDisplayFlg() {
        // The flag is returned unparsed; no values for it are defined here.
        return mUserInfoDisplayFlg;
    }

    /**
     * ステージ情報(stg_info)を取得する
     * @return ステージ情報（stageInfo）
     */
    public StageInfoLegacy getStageInfo() {
        return mStageInfo;
    }



}
