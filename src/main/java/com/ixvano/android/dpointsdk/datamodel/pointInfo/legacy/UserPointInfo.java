/*
 * Gson-bound user point block of the legacy response, reached through PointInfoUnitLegacy's
 * user_pt_info key, holding available points, invalid points and their expiry as strings. No field
 * is parsed or validated, so a missing key gives null and a non-numeric value passes through
 * unchanged.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

/**
 * user_pt_info
 */
public class UserPointInfo {
    /**
     * mAvailPoint  avail_pt
     * ユーザが保有するマイル・ポイント
     */
    @SerializedName("avail_pt")
    private String mAvailPoint = null;

    /**
     * mInvalidPoint  invalid_pt
     * 無効ポイント数
     */
    @SerializedName("invalid_pt")
    private String  mInvalidPoint   = null;

    /**
     * mPointPeriod  pt_period
     * ポイントの有効期限
     */
    @SerializedName("pt_period")
    private String  mPointPeriod    = null;

    /**
     * ユーザが保有するマイル・ポイント(avail_pt)を取得する
     * @return ユーザが保有するマイル・ポイント（availPoint）
     */
    public String getAvailPoint() {
        return mAvailPoint;
    }

    /**
     * 無効ポイント数(invalid_pt)を取得する
     * @return 無効ポイント数（invalidPoint）
     */
    public String getInvalidPoint() {
        return mInvalidPoint;
    }

    /**
     * ポイントの有効期限(pt_period)を取得する
     * @return ポイントの有効期限（pointPeriod）
     */
    public String getPointPeriod() {
        return mPointPeriod;
    }



}
