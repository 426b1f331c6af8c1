/*
 * Holds one stage record of the point response as Gson-bound strings and offers typed views of it.
 * The stage and upper-stage codes map through the StageCode enum to StageCodeValue, and the
 * division maps to StageInfoDivision. isInvalid checks that the stage code is one of the five
 * known codes, that the points and duration are present, and that the three date fields are real
 * year-month values. Other fields, including the division and the upper stage, pass through
 * without checks.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.stage.StageCodeValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonStageInfo {
    /**
     * Pattern the start and judge dates must match: a year, a hyphen and a month, with no day
     * part.
     */
    private static final String DATE_FORMAT = "yyyy-MM";
    /**
     * mStageDivision
     * ステージ区分
     * 0: 継続中 対象期間中の前月以前ステージ情報
     * 1: 次期ステージ 次廻のステージ情報
     * 2: 次次期ステージ
     */
    @SerializedName("stg_div")
    private String mStageDivision           = null;

    /**
     * mStageCode
     * ステージコード
     * 001: ファースト
     * 002: セカンド
     * 003: サード
     * 004: フォース
     * 005: プラチナ
     */
    @SerializedName("stg_code")
    private String mStageCode               = null;

    /**
     * mStageGetPoint
     * ステージ獲得ポイント数
     * ステージ区分ごとのd
     * ポイント獲得数
     */
    @SerializedName("stg_get_pt")
    private String mStageGetPoint           = null;

    /**
     * mStageDurationMonth
     * ステージ有効月数
     * ステージごとの有効月数
     */
    @SerializedName("stg_duration_month")
    private String mStageDurationMonth      = null;

    /**
     * mStageStartDate
     * ステージ有効期間開始日
     * YYYY-MM形式のステ
     * ージの有効期間開始日
     */
    @SerializedName("stg_start_date")
    private String mStageStartDate          = null;

    /**
     * mStageJudgeStartDate
     * ステージ判定開始日
     * YYYY-MM形式のステ
     * ージを判定する際の 判定開始日
     */
    @SerializedName("stg_start_judge")
    private String mStageJudgeStartDate     = null;

    /**
     * mStageJudgeEndDate
     * ステージ判定終了日
     * YYYY-MM形式のステ
     * ージを判定する際の 判定終了日
     */
    @SerializedName("stg_end_judge")
    private String mStageJudgeEndDate       = null;

    /**
     * mUpStageCode
     * 上位ステージコード
     * 001: ファースト
     * 002: セカンド
     * 003: サード
     * 004: フォース
     * 005: プラチナ
     */
    @SerializedName("up_stg_code")
    private String mUpStageCode             = null;

    /**
     * mUpStagePoint
     * 上位ステージ到達ポイント
     * 上位ステージ到達ポ イント(必要ポイント数)
     */
    @SerializedName("up_stg_pt")
    private String mUpStagePoint            = null;

    /**
     * ステージコードのenum
     */
    public enum StageCode {
        FIRST("001"),
        SECOND("002"),
        THIRD("003"),
        FORTH("004"),
        PLATINUM("005");
        // mValue : ステージコード表す値
        private final String    mValue;
        // Private Constructor(All instance variables)
        StageCode(final String value) {
            this.mValue    = value;
        }

        /**
         * Exact TextUtils.equals match on the three-digit code, so "001" gives FIRST, while "1", "
         * 001" or a null input give null. Callers in this class treat null as an unknown code.
         */
        static StageCode toEnum(final String value) {
            for (StageCode stageCode : values()) {
                if (TextUtils.equals(stageCode.mValue, value)) {
                    return stageCode;
                }
            }
            return null;
        }

        /**
         * Gives back the three-digit code string, in the same form the JSON carries.
         */
        public String getValue() {
            return mValue;
        }
    }

    /**
     * ステージ区分のenum
     */
    public enum StageInfoDivision {
        CURRENT_TERM("0"),
        NEXT_TERM("1"),
        TERM_AFTER_NEXT_TERM("2");
        // mValue : ステージ区分表す値
        private final String    mValue;
        // Private Constructor(All instance variables)
        StageInfoDivision(final String value) {
            this.mValue    = value;
        }

        /**
         * Same exact-match lookup for the division: "0", "1" and "2" map to the three terms, and
         * anything else, null included, gives null.
         */
        static StageInfoDivision toEnum(final String value) {
            for (StageInfoDivision stageInfoDivision : values()) {
                if (TextUtils.equals(stageInfoDivision.mValue, value)) {
                    return stageInfoDivision;
                }
            }
            return null;
        }

    }

    /**
     * Null counts as a format failure, so a missing date field makes the record invalid.
     */
    private boolean isDateFormatInvalid(final String date) {
        if (date == null) {
            return true;
        }

        try {
            final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
            // Non-lenient parsing rejects an out-of-range month such as 13 instead of rolling it
            // into the next year.
            format.setLenient(false);
            // DateFormat.parse(String) throws on failure, so a successful parse makes this false.
            // It also stops reading after the pattern, so trailing text after a valid year-month
            // is still accepted.
            return format.parse(date) == null;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * ステージ区分(stg_div)をenum型で取得する
     * @return ステージ区分（stageDivision）enum型
     */
    public StageInfoDivision getStageDivision() {
        return StageInfoDivision.toEnum(mStageDivision);
    }

    /**
     * ステージコード(stg_code)を取得する
     * @return ステージコード（stageCode）
     */
    public StageCodeValue getStageCode() {
        // An unknown code stops here as null, so StageCodeValue.fromStageCode is called only with
        // a real constant.
        final StageCode enumStageCode = StageCode.toEnum(mStageCode);
        return (enumStageCode == null) ? null : StageCodeValue.fromStageCode(enumStageCode);
    }

    /**
     * ステージ獲得ポイント数(stg_get_pt)を取得する
     * @return ステージ獲得ポイント数（stageGetPoint）
     */
    public String getStageGetPoint() {
        return mStageGetPoint;
    }

    /**
     * ステージ有効月数(stg_duration_month)を取得する
     * @return ステージ有効月数（stageDurationMonth）
     */
    public String getStageDurationMonth() {
        return  mStageDurationMonth;
    }

    /**
     * ステージ有効期間開始日(stg_start_date)を取得する
     * @return ステージ有効期間開始日（stageStartDate）
     */
    public String getStageStartDate() {
        return mStageStartDate;
    }

    /**
     * ステージ判定開始日(stg_start_judge)を取得する
     * @return ステージ判定開始日（stageJudgeStartDate）
     */
    public String getStageJudgeStartDate() {
        return mStageJudgeStartDate;
    }

    /**
     * ステージ判定終了日(stg_end_judge)を取得する
     * @return ステージ判定終了日（stageJudgeEndDate）
     */
    public String getStageJudgeEndDate() {
        return mStageJudgeEndDate;
    }

    /**
     * 上位ステージコード(up_stg_code)を取得する
     * @return 上位ステージコード（upStageCode）
     */
    public StageCodeValue getUpStageCode() {
        // Same conversion for the upper stage. Because isInvalid never checks up_stg_code, this
        // may return null even on a valid record.
        final StageCode enumStageCode = StageCode.toEnum(mUpStageCode);
        return (enumStageCode == null) ? null : StageCodeValue.fromStageCode(enumStageCode);
    }

    /**
     * 上位ステージ到達ポイント(up_stg_pt)を取得する
     * @return 上位ステージ到達ポイント（upStagePoint）
     */
    public String getUpStagePoint() {
        return mUpStagePoint;
    }

    /**
     * 受け取ったデータを検証する
     *
     * mStageCode, mStageGetPoint, mStageDurationMonth, mStageStartDate, mStageJudgeStartDate, mStageJudgeEndDateは本
     * フィールドにて必須
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // A stage code outside "001" to "005" fails first, before the required fields are looked
        // at.
        final StageCode stageCode = StageCode.toEnum(mStageCode);
        if (stageCode == null) {
            return true;
        }

        // 必須項目チェック
        if (mStageGetPoint == null || mStageDurationMonth == null || isDateFormatInvalid(mStageStartDate)
                || isDateFormatInvalid(mStageJudgeStartDate) || isDateFormatInvalid(mStageJudgeEndDate)) {
            // The points and duration need only be present, not numeric; "abc" as the point count
            // still passes.
            return true;
        }

        return false;
    }
}
