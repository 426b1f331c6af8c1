/*
 * One nested entry under CommonDPointInfo, holding a point count and a year-month-day period as
 * Gson-bound strings, with the two fields exposed under two pairs of getters. isInvalid requires
 * both fields and a calendar-valid period. CommonDPointInfo rejects its whole entry when any of
 * these checks fails.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class InvalidDPointInfo {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * d_pt
     * 無効ｄポイント数
     */
    @SerializedName("d_pt")
    private String          mInvalidDPoint         = null;

    /**
     * limit_d_pt
     * 無効ｄポイント数の有効期間
     */
    @SerializedName("limit_d_pt")
    private String          mInvalidDpointPeriod        = null;

    /**
     * 無効ｄポイント数(d_pt)を取得する
     * @return 無効ｄポイント数（invalidDpoint）
     */
    public String getInvalidDpoint() {
        return mInvalidDPoint;
    }

    /**
     * 無効ｄポイント数の有効期間(limit_d_pt)を取得する
     * @return 無効ｄポイント数の有効期間（invalidDpointPeriod）
     */
    public String getInvalidDpointPeriod() {
        return mInvalidDpointPeriod;
    }

    /**
     * 期間限定ｄポイントとして参照する場合のラッパーメソッド
     *
     * @return 期間限定ｄポイント数
     */
    public String getLimitedDpoint() {
        // Returns the same field as getInvalidDpoint, so the two getters always agree.
        return mInvalidDPoint;
    }

    /**
     * 期間限定ｄポイントとして参照する場合のラッパーメソッド
     *
     * @return 期間限定ｄポイント数の有効期間
     */
    public String getLimitedDpointPeriod() {
        return mInvalidDpointPeriod;
    }

    /**
     * 不正判定処理。mInvalidDPointとmInvalidDpointPeriodの
     * 値は必須。
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        if (mInvalidDPoint == null || mInvalidDpointPeriod == null) {
            return true;
        }
        try {
            final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
            // Non-lenient parsing rejects an impossible day, such as day 31 in a 30-day month,
            // rather than rolling it over. The point count is only checked for presence, not for
            // being numeric.
            format.setLenient(false);
            return format.parse(mInvalidDpointPeriod) == null;
        } catch (ParseException e) {
            return true;
        }
    }

}
