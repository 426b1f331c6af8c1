/*
 * Gson-bound element of DPointInfoLegacy's limited-point list, holding a point count and its
 * period as raw strings. Neither value is parsed, so a caller that needs a number or a date must
 * convert it.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

/**
 * lmt_d_pt_info
 */
public class LimitedDpointInfo {
    /**
     * mLimitedDpoint lmt_d_pt_num
     * 期間限定ポイント数
     */
    @SerializedName("lmt_d_pt_num")
    private String  mLimitedDpoint          = null;
    /**
     * mLimitedDpointPeriod lmt_d_pt_period
     * 期間限定ポイント数の有効期間
     */
    @SerializedName("lmt_d_pt_period")
    private String  mLimitedDpointPeriod    = null;

    /**
     * 期間限定ポイント数(lmt_d_pt_num)を取得する
     * @return 期間限定ポイント数（limitedDpoint）
     */
    public String getLimitedDpoint() {
        return mLimitedDpoint;
    }

    /**
     * 期間限定ポイント数の有効期間(lmt_d_pt_period)を取得する
     * @return 期間限定ポイント数の有効期間（limitedDpointPeriod）
     */
    public String getLimitedDpointPeriod() {
        // Null when lmt_d_pt_period is missing from the entry.
        return mLimitedDpointPeriod;
    }


}
