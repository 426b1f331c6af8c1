/*
 * Gson-bound holder for a single club number string, returned as received with no validation, so a
 * missing d_pt_club_no key gives null.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

public class DPointClubInfo {
    /**
     * d_pt_club_no
     * 広告ｄポイントクラブ番号
     */
    @SerializedName("d_pt_club_no")
    private String          mDPointClubNo         = null;

    /**
     * 広告ｄポイントクラブ番号(d_pt_club_no)を取得する
     * @return 広告ｄポイントクラブ番号（dPointClubNo）
     */
    public String getDPointClubNo() {
        return mDPointClubNo;
    }

}
