/*
 * Wraps a guidance code and a LimitAvailPointInfo as Gson maps them. isInvalid hands the real
 * checking to the nested object, so a response is accepted only when that object is present and
 * passes its own checks. The guidance code is never checked.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.limitPoint;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

public class LimitPointInfo {
    private static final String TAG = LimitPointInfo.class.getSimpleName();

    /**
     * guidance_code
     * 案内コード
     */
    @SerializedName("guidance_code")
    private String             mGuidanceCode      = null;

    /**
     * limit_avail_d_pt_inf
     * 利用制限ｄポイント情報
     */
    @SerializedName("limit_avail_d_pt_inf")
    private LimitAvailPointInfo mLimitAvailPointInfo = null;

    /**
     * 案内コード(guidance_code)を取得する
     *
     * @return 案内コード（guidanceCode）
     */
    public String getGuidanceCode() {
        return mGuidanceCode;
    }

    /**
     * 利用制限ｄポイント情報(limit_avail_d_pt_inf)を取得する
     *
     * @return 利用制限ｄポイント情報（limitAvailPointInfo）
     */
    public LimitAvailPointInfo getLimitAvailPointInfo() {
        return mLimitAvailPointInfo;
    }

    /**
     * 受け取ったデータを検証する<br>
     * 利用制限ｄポイント情報（LimitAvailPointInfo）が無いか不正な場合は不正とする
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // A missing nested object and one that fails its checks take the same path, so the log
        // line cannot tell them apart.
        if (mLimitAvailPointInfo != null && !mLimitAvailPointInfo.isInvalid()) {
            return false;
        }

        AppLog.log(TAG, "does not contain limitAvailPointInfo or invalid data");
        return true;
    }
}
