/*
 * Gson-bound pair of strings for one invalid d-point entry, an amount and its period, kept exactly
 * as received. It is an element of the list in DPointInfoLegacy, and nothing here checks either
 * value.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

/**
 * invalid_d_pt_info
 */
public class InvalidDpointInfoLegacy {
    /**
     * mInvalidDpoint invalid_d_pt
     * 無効ｄポイント数
     */
    @SerializedName("invalid_d_pt")
    private String mInvalidDpoint = null;

    /**
     * mInvalidDpointPeriod invalid_d_pt_period
     * 無効ｄポイント数の有効期間
     */
    @SerializedName("invalid_d_pt_period")
    private String mInvalidDpointPeriod = null;

    /**
     * 無効ｄポイント数(invalid_d_pt)を取得する
     *
     * @return 無効ｄポイント数（invalidDpoint）
     */
    public String getInvalidDpoint() {
        // Null when invalid_d_pt is absent from the JSON entry.
        return mInvalidDpoint;
    }

    /**
     * 無効ｄポイント数の有効期間(invalid_d_pt_period)を取得する
     *
     * @return 無効ｄポイント数の有効期間（invalidDpointPeriod）
     */
    public String getInvalidDpointPeriod() {
        return mInvalidDpointPeriod;
    }


}
