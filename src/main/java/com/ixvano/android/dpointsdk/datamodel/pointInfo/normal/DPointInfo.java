/*
 * Top of the normal d-point data: Gson fills the totals, the expiry and the share flag as strings,
 * plus a list of CommonDPointInfo entries. isInvalid starts a validation chain that runs down
 * through each CommonDPointInfo to its InvalidDPointInfo entries, so one bad leaf makes this whole
 * object invalid.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DPointInfo {
    /**
     * mPointShareFlag    pt_share_flag
     * ポイント共有先判定コード
     */
    @SerializedName("pt_share_flag")
    private String              mPointShareFlag         = null;

    /**
     * mTotalDPoint    total_d_pt
     * ｄポイント保有数合計
     */
    @SerializedName("total_d_pt")
    private String              mTotalDPoint            = null;

    /**
     * mInvalidatePointPeriod    invalidate_pt_period
     * ポイントの有効期限
     */
    @SerializedName("invalidate_pt_period")
    private String              mInvalidatePointPeriod  = null;

    /**
     * mCommonDPointInfoList    com_d_pt_info_list
     * 共通ｄポイント情報リスト
     */
    @SerializedName("com_d_pt_info_list")
    private List<CommonDPointInfo>              mCommonDPointInfoList   = null;

    /**
     * ポイント共有先判定コード(pt_share_flag)を取得する
     * @return ポイント共有先判定コード（pointShareFlag）
     */
    public String getPointShareFlag() {
        return mPointShareFlag;
    }

    /**
     * ｄポイント保有数合計(total_d_pt)を取得する
     * @return ｄポイント保有数合計（totalDPoint）
     */
    public String getTotalDPoint() {
        return mTotalDPoint;
    }

    /**
     * ポイントの有効期限(invalidate_pt_period)を取得する
     * @return ポイントの有効期限（invalidatePointPeriod）
     */
    public String getInvalidatePointPeriod() {
        return mInvalidatePointPeriod;
    }

    /**
     * 共通ｄポイント情報(com_d_pt_info_list)を取得する
     * @return 共通ｄポイント情報（commonDPointInfoList）
     */
    public List<CommonDPointInfo> getCommonDPointInfoList() {
        return mCommonDPointInfoList;
    }

    /**
     * 受け取ったデータを検証する
     *
     * mTotalDPoint, mCommonDPointInfoListは本フィールドにて必須
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // Only the total and the list are required; the share flag and the expiry period may be
        // null on a valid object.
        if (mTotalDPoint == null || mCommonDPointInfoList == null) {
            return true;
        }

        // At least one entry is required. An empty list is invalid.
        if (mCommonDPointInfoList.isEmpty()) {
            return true;
        }

        // Returns on the first failing entry, so later entries are not checked. With two entries
        // where the first lacks total_value_d_pt, the result is true without the second being
        // looked at.
        for (CommonDPointInfo commonDPointInfo : mCommonDPointInfoList) {
            if (commonDPointInfo.isInvalid()) {
                return true;
            }
        }
        return false;
    }


}
