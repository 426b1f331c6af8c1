package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Only the common stage list is validated. The history list and the stage code may stay null and
 * still pass.
 */
public class StageInfo {
    /**
     * Common stage info list
     */
    @SerializedName("com_stg_info_list")
    private List<CommonStageInfo> mCommonStageInfoList;

    /**
     * Current D stage code
     */
    @SerializedName("crnt_d_stg_code")
    private String mCurrentDStageCode;

    /**
     * Stage history info list
     */
    @SerializedName("d_stg_hist_info_list")
    private List<StageHistoryInfo> mStageHistoryInfoList;

    /***
     * Get common stage info list.
     *
     * @return the common stage info list
     */
    public List<CommonStageInfo> getCommonStageInfoList() {
        return mCommonStageInfoList;
    }

    /***
     * Get current D stage code.
     *
     * @return the current D stage code
     */
    public String getCurrentDStageCode() {
        return mCurrentDStageCode;
    }

    /***
     * Get stage history info list.
     *
     * @return the stage history info list
     */
    public List<StageHistoryInfo> getStageHistoryInfoList() {
        return mStageHistoryInfoList;
    }

    /***
     * Return CommonStageInfo is valid or not.
     *
     * @return false if valid, otherwise true.
     */
    public boolean isInvalid() {
        if (mCommonStageInfoList == null) {
            return true;
        }
        // A missing list and a list with fewer than three entries are both invalid. For example,
        // two entries fail even if each is valid.
        if (mCommonStageInfoList.size() < 3) {
            return true;
        }
        // Entries must be non-null. One invalid entry makes the whole stage info invalid.
        for (CommonStageInfo item : mCommonStageInfoList) {
            if (item.isInvalid()) {
                return true;
            }
        }
        return false;
    }

}
