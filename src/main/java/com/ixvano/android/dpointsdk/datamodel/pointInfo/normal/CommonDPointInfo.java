/*
 * One entry of DPointInfo's common point list, holding a division code, point totals and an
 * optional list of InvalidDPointInfo entries as Gson binds them. The division string is mapped to
 * DPointInfoDivision on each call. isInvalid requires the total value and passes the nested list
 * down to each entry's own check, so one bad nested entry rejects this whole entry.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * com_d_pt_info
 */
public class CommonDPointInfo {
    /**
     * d_pt_div
     * ｄポイント種別
     */
    @SerializedName("d_pt_div")
    private String  mDPointDivision = null;

    /**
     * total_value_d_pt
     * ｄポイント価値合計
     */
    @SerializedName("total_value_d_pt")
    private String  mTotalValueDPoint   = null;

    /**
     * d_pt_num
     * ｄポイント数
     */
    @SerializedName("d_pt_num")
    private String mDPointNum = null;

    /**
     * rep_d_pt_info_type_list
     * 無効ｄポイント情報
     */
    @SerializedName("rep_d_pt_info_type_list")
    private List<InvalidDPointInfo> mInvalidDPointInfoList    = null;

    /**
     * ｄポイント種別のenum
     */
    public enum DPointInfoDivision {
        NORMAL("0"),
        LIMITED("1");
        // mValue : ｄポイント種別表す値
        private final String    mValue;
        // Private Constructor(All instance variables)
        DPointInfoDivision(final String value) {
            this.mValue    = value;
        }

        /**
         * Matches by exact string with TextUtils.equals, which accepts null: "0" gives NORMAL, "1"
         * gives LIMITED, and null, "01" or any other text gives null.
         */
        static DPointInfoDivision toEnum(final String value) {
            for (DPointInfoDivision division : values()) {
                if (TextUtils.equals(division.mValue, value)) {
                    return division;
                }
            }
            return null;
        }

    }

    /**
     * ｄポイント種別(d_pt_div)をenum型で取得する
     * @return ｄポイント種別（dPointDivision）enum型
     */
    public DPointInfoDivision getDPointDivision() {
        // Parsed afresh on every call; null means the received code matched no constant.
        return DPointInfoDivision.toEnum(mDPointDivision);
    }

    /**
     * ｄポイント数(d_pt_num)を取得する
     * @return ｄポイント（dPointNum）
     */
    public String getDPointNum() {
        return mDPointNum;
    }

    /**
     * ｄポイント価値合計(total_value_d_pt)を取得する
     * @return ｄポイント価値合計（totalValueDPoint）
     */
    public String getTotalValueDPoint() {
        return mTotalValueDPoint;
    }

    /**
     * 無効ｄポイント情報(rep_d_pt_info_type_list)を取得する
     * @return 無効ｄポイント情報（invalidDPointInfoList）
     */
    public List<InvalidDPointInfo> getInvalidDPointInfoList() {
        return mInvalidDPointInfoList;
    }

    /**
     * 受け取ったデータを検証する<br>
     * mTotalValueDPointは本フィールドにて必須
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // Only total_value_d_pt is required. The division and the point count are not checked, so
        // getDPointDivision and getDPointNum may still return null on a valid entry.
        if (mTotalValueDPoint == null) {
            return true;
        }
        // The nested list is optional: when it is absent there is nothing more to check, and an
        // empty list also passes the loop below.
        if (mInvalidDPointInfoList == null) {
            return false;
        }

        for (InvalidDPointInfo invalidDPointInfo : mInvalidDPointInfoList) {
            if (invalidDPointInfo.isInvalid()) {
                return true;
            }
        }
        return false;
    }
}
