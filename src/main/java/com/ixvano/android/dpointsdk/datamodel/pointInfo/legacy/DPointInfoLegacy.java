/*
 * Holds one d-point summary object as Gson fills it from a JSON response, with each field bound to
 * its snake_case key through @SerializedName. Every value stays a raw String or a list of nested
 * objects, and nothing here parses or validates it. PointInfoUnitLegacy reaches this object
 * through its d_pt_info field, and the two list fields hold InvalidDpointInfoLegacy and
 * LimitedDpointInfo entries. A key missing from the JSON leaves its field at the null initializer,
 * so any getter may return null.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * d_pt_info
 */
public class DPointInfoLegacy {
    /**
     * mDPointClubNo d_pt_club_no
     * 広告ｄポイントクラブ番号
     */
    @SerializedName("d_pt_club_no")
    private String mDPointClubNo = null;

    /**
     * mAvailDPoint avail_d_pt
     * 有効ｄポイント
     */
    @SerializedName("avail_d_pt")
    private String mAvailDPoint = null;

    /**
     * mTotalLmtDPoint total_lmt_d_pt
     * 期間限定ポイント　合計
     */
    @SerializedName("total_lmt_d_pt")
    private String mTotalLmtDPoint = null;

    /**
     * mInvalidDpointList invalid_d_pt_info_list
     * 無効ｄポイント情報
     */
    @SerializedName("invalid_d_pt_info_list")
    private List<InvalidDpointInfoLegacy> mInvalidDpointList = null;

    /**
     * mLimitedDpointList lmt_d_pt_info_list
     * 期間限定ポイント情報
     */
    @SerializedName("lmt_d_pt_info_list")
    private List<LimitedDpointInfo> mLimitedDpointList = null;

    /**
     * 広告ｄポイントクラブ番号(d_pt_club_no)を取得する
     *
     * @return 広告ｄポイントクラブ番号（dPointClubNo）
     */
    public String getDPointClubNo() {
        return mDPointClubNo;
    }

    /**
     * 広告ｄポイントクラブ番号(d_pt_club_no)を設定する
     *
     * @param dPointClubNo 広告ｄポイントクラブ番号（dPointClubNo）
     */
    public void setDPointClubNo(final String dPointClubNo) {
        // The club number is the only field with a setter, so it is the only value that can be
        // changed after Gson builds the object.
        mDPointClubNo = dPointClubNo;
    }

    /**
     * 有効ｄポイント(avail_d_pt)を取得する
     *
     * @return 有効ｄポイント（availDPoint）
     */
    public String getAvailDPoint() {
        return mAvailDPoint;
    }

    /**
     * 期間限定ポイント　合計(total_lmt_d_pt)を取得する
     *
     * @return 期間限定ポイント　合計（totalLmtDPoint）
     */
    public String getTotalLmtDPoint() {
        return mTotalLmtDPoint;
    }

    /**
     * 無効ｄポイント情報(invalid_d_pt_info_list)を取得する
     *
     * @return 無効ｄポイント情報（invalidDpointList）
     */
    public List<InvalidDpointInfoLegacy> getInvalidDpointList() {
        // Returns the list this object holds, not a copy, so changes a caller makes to it are seen
        // by later calls.
        return mInvalidDpointList;
    }

    /**
     * 期間限定ポイント情報(lmt_d_pt_info_list)を取得する
     *
     * @return 期間限定ポイント情報（limitedDpointList）
     */
    public List<LimitedDpointInfo> getLimitedDpointList() {
        return mLimitedDpointList;
    }


}
