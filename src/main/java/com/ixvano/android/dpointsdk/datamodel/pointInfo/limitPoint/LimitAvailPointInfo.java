/*
 * Models the usage-limit block of a d-point response and turns its raw Gson strings into typed
 * values on demand. The state string becomes a LimitPointStatus, the release state a
 * TmpReleaseStatus, the start time a Date in Tokyo time, and the counts Integers. The getters are
 * gated in a chain: the point count and release state are returned only when the limit state is
 * known and not NOT_USE, and the start time and duration only when the release state is ON.
 * isInvalid walks the same chain on the raw fields, and LimitPointInfo calls it to decide whether
 * the whole response is usable.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.limitPoint;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.enums.LimitPointStatus;
import com.ixvano.android.dpointsdk.enums.TmpReleaseStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * limit_avail_d_pt_inf
 */
public class LimitAvailPointInfo {
    /**
     * Start times carry no zone of their own, so they are read as Tokyo wall-clock time whatever
     * the device's default zone is.
     */
    private static final String TIME_ZONE                      = "Asia/Tokyo";
    private static final String LIMIT_TMP_RELEASE_START_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * limit_avail_d_pt_state
     * 利用制限設定状態
     */
    @SerializedName("limit_avail_d_pt_state")
    private String mLimitAvailPointState = null;

    /**
     * limit_avail_d_pt
     * 利用制限ｄポイント数
     */
    @SerializedName("limit_avail_d_pt")
    private String mLimitAvailPoint      = null;

    /**
     * rem_limit_avail_state
     * 利用制限解除状態
     */
    @SerializedName("rem_limit_avail_state")
    private String mRemLimitAvailState = null;

    /**
     * rem_limit_start_time
     * 利用制限ｄポイント数一時解除開始日時
     */
    @SerializedName("rem_limit_start_time")
    private String mRemLimitStartTime  = null;

    /**
     * rem_limit_ext_time
     * 利用制限ｄポイント数一時解除継続時間
     */
    @SerializedName("rem_limit_ext_time")
    private String mRemLimitExtTime    = null;

    private Date parseStringToDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat(LIMIT_TMP_RELEASE_START_TIME_FORMAT, Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

        try {
            // A ParseException is swallowed, so callers see an unreadable time the same way as a
            // missing one: as null.
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shared by the point count and the duration. Empty or null text gives null, "300" gives 300,
     * and "3.5" or "2147483648" (past Integer.MAX_VALUE) make parseInt throw, which also gives
     * null.
     */
    private Integer parseStringToInteger(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 利用制限設定状態(limit_avail_d_pt_state)を取得する
     *
     * @return 利用制限設定状態（limitAvailPointState）
     */
    public LimitPointStatus getLimitAvailPointState() {
        return LimitPointStatus.fromValue(mLimitAvailPointState);
    }

    /**
     * 利用制限ｄポイント数(limit_avail_d_pt)を取得する
     *
     * @return 利用制限ｄポイント数（limitAvailPoint）. ポイント設定状態(limit_avail_d_pt_state)が未取得・未設定の場合はnull
     */
    public Integer getLimitAvailPoint() {
        // Each call to getLimitAvailPointState re-parses mLimitAvailPointState. A null state
        // (missing or unrecognised value) and NOT_USE both give null, while any other state goes
        // on to parse the count.
        if (getLimitAvailPointState() == null || getLimitAvailPointState() == LimitPointStatus.NOT_USE) {
            return null;
        }

        return parseStringToInteger(mLimitAvailPoint);
    }

    /**
     * 利用制限解除状態(rem_limit_avail_state)を取得する
     *
     * @return 利用制限解除状態（remLimitAvailState）. ポイント設定状態(limit_avail_d_pt_state)が未取得・未設定の場合はnull
     */
    public TmpReleaseStatus getRemLimitAvailState() {
        if (getLimitAvailPointState() == null || getLimitAvailPointState() == LimitPointStatus.NOT_USE) {
            return null;
        }

        // The release state is read only when a limit exists; otherwise null is returned even if
        // rem_limit_avail_state holds a value.
        return TmpReleaseStatus.fromValue(mRemLimitAvailState);
    }

    /**
     * 利用制限ｄポイント数一時解除開始日時(rem_limit_start_time)を取得する<br>
     *
     * @return 利用制限ｄポイント数一時解除開始日時（remLimitStartTime）.<br>
     *         未設定・一時解除状態(rem_limit_avail_state)が一時解除中でない場合はnull
     */
    public Date getRemLimitStartTime() {
        // Goes through getRemLimitAvailState, so a null or NOT_USE limit state also gives null
        // here before the start time is looked at.
        if (getRemLimitAvailState() != TmpReleaseStatus.ON) {
            return null;
        }

        return parseStringToDate(mRemLimitStartTime);
    }

    /**
     * 利用制限ｄポイント数一時解除継続時間(rem_limit_ext_time)を取得する
     *
     * @return 利用制限ｄポイント数一時解除継続時間（remLimitExtTime）. 未設定・一時解除状態(rem_limit_avail_state)が一時解除中でない場合はnull
     */
    public Integer getRemLimitExtTime() {
        if (getRemLimitAvailState() != TmpReleaseStatus.ON) {
            return null;
        }

        return parseStringToInteger(mRemLimitExtTime);
    }

    /**
     * 受け取ったデータを検証する<br>
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // Mirrors the getter gating on the raw fields. An unrecognised or missing state is
        // invalid, and any recognised state other than SET needs nothing more. SET requires a
        // numeric point count and a recognised release state, and only a release state other than
        // OFF also requires a readable start time and a numeric duration. For example, SET with
        // count "500" and release OFF is valid even with no start time.
        final LimitPointStatus limitPointState = LimitPointStatus.fromValue(mLimitAvailPointState);
        if (limitPointState == null) {
            return true;
        }
        if (limitPointState != LimitPointStatus.SET) {
            return false;
        }
        if (parseStringToInteger(mLimitAvailPoint) == null) {
            return true;
        }

        final TmpReleaseStatus tmpReleaseState = TmpReleaseStatus.fromValue(mRemLimitAvailState);
        if (tmpReleaseState == null) {
            return true;
        }
        if (tmpReleaseState == TmpReleaseStatus.OFF) {
            return false;
        }
        if (parseStringToDate(mRemLimitStartTime) == null) {
            return true;
        }
        if (parseStringToInteger(mRemLimitExtTime) == null) {
            return true;
        }

        return false;
    }
}
