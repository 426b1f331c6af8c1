/*
 * Reads the usage-limit settings out of a list of generic id and value pairs. The constructor
 * copies the pairs into a map once, and each getter looks up a fixed id and parses its value. The
 * getters are gated in a chain: status first, then the point value and release status, then the
 * release start time and duration. isInvalid checks the same chain on the raw map values, and
 * results use the same enums and types as LimitAvailPointInfo.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import android.text.TextUtils;

import com.ixvano.android.dpointsdk.enums.LimitPointStatus;
import com.ixvano.android.dpointsdk.enums.TmpReleaseStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 汎用のGeneralResponseInfoをパースするクラス
 */
public class GeneralResponseInfoParser {
    // 情報ID
    private static final String ID_LIMIT_SETTING_STATUS         = "G001";
    private static final String ID_LIMIT_POINT_VALUE            = "G002";
    private static final String ID_LIMIT_TMP_RELEASE_STATUS     = "G003";
    private static final String ID_LIMIT_TMP_RELEASE_START_TIME = "G004";
    private static final String ID_LIMIT_TMP_RELEASE_DURATION   = "G005";

    private static final String TIME_ZONE                      = "Asia/Tokyo";
    private static final String LIMIT_TMP_RELEASE_START_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * Filled only in the constructor and not changed afterwards. An id that appears twice keeps
     * the later value, since put replaces the earlier one.
     */
    private final HashMap<String, String> mData = new HashMap<>();

    public GeneralResponseInfoParser(final List<GeneralResponseInfo> list) {
        // The list must not be null, because the loop reads it directly.
        for (GeneralResponseInfo item : list) {
            if (TextUtils.isEmpty(item.getGeneralId())) {
                // An entry with a null or empty id ends the loop, so the entries after it are not
                // stored, and any id that appears only after that point reads as missing.
                break;
            }

            mData.put(item.getGeneralId(), item.getGeneralValue());
        }
    }

    private Date parseStringToDate(final String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        // TimeZone.getTimeZone falls back to GMT for an unknown id, so this check returns null
        // instead of reading the time in another zone.
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(TIME_ZONE)) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat(LIMIT_TMP_RELEASE_START_TIME_FORMAT, Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

        try {
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    private Integer parseStringToInteger(final String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public LimitPointStatus getLimitPointStatus() {
        return LimitPointStatus.fromValue(mData.get(ID_LIMIT_SETTING_STATUS));
    }

    public Integer getLimitPointValue() {
        // Only NOT_USE blocks the lookup; a null status still parses the stored value.
        if (getLimitPointStatus() == LimitPointStatus.NOT_USE) {
            return null;
        }

        return parseStringToInteger(mData.get(ID_LIMIT_POINT_VALUE));
    }

    public TmpReleaseStatus getLimitSettingTmpReleaseStatus() {
        // Unlike the point value, the release status needs the status to be exactly SET; null or
        // any other status gives null.
        if (getLimitPointStatus() != LimitPointStatus.SET) {
            return null;
        }

        return TmpReleaseStatus.fromValue(mData.get(ID_LIMIT_TMP_RELEASE_STATUS));
    }

    public Date getLimitSettingTmpReleaseStartTime() {
        // Gated through getLimitSettingTmpReleaseStatus, so both SET and ON are needed before the
        // start time is read.
        if (getLimitSettingTmpReleaseStatus() != TmpReleaseStatus.ON) {
            return null;
        }

        return parseStringToDate(mData.get(ID_LIMIT_TMP_RELEASE_START_TIME));
    }

    public Integer getLimitSettingTmpReleaseDuration() {
        if (getLimitSettingTmpReleaseStatus() != TmpReleaseStatus.ON) {
            return null;
        }

        return parseStringToInteger(mData.get(ID_LIMIT_TMP_RELEASE_DURATION));
    }

    /**
     * 受け取ったデータを検証する<br>
     * 必要な情報が無いか不正な場合は不正とする
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // Example: status SET, point value "1000", release status ON, duration "60" and an
        // unreadable start time give true. With release status OFF the same data gives false,
        // because the duration and start time are checked only when the release status is not OFF.
        final LimitPointStatus limitPointState = getLimitPointStatus();
        if (limitPointState == null) {
            return true;
        }
        if (limitPointState != LimitPointStatus.SET) {
            return false;
        }
        if (parseStringToInteger(mData.get(ID_LIMIT_POINT_VALUE)) == null) {
            return true;
        }

        final TmpReleaseStatus tmpReleaseState = TmpReleaseStatus.fromValue(mData.get(ID_LIMIT_TMP_RELEASE_STATUS));
        if (tmpReleaseState == null) {
            return true;
        }
        if (tmpReleaseState == TmpReleaseStatus.OFF) {
            return false;
        }
        if (parseStringToInteger(mData.get(ID_LIMIT_TMP_RELEASE_DURATION)) == null) {
            return true;
        }
        if (parseStringToDate(mData.get(ID_LIMIT_TMP_RELEASE_START_TIME)) == null) {
            return true;
        }

        return false;
    }
}
