package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the stage history list. The stage code and both dates are the raw JSON strings.
 * Nothing here parses or checks them, and each is null when its key is missing.
 */
public class StageHistoryInfo {
    /**
     * Stage code
     */
    @SerializedName("d_stg_code")
    private String mStageCode;

    /**
     * Stage start date
     */
    @SerializedName("d_stg_star_date")
    private String mStageStartDate;

    /**
     * Stage end date
     */
    @SerializedName("d_stg_end_date")
    private String mStageEndDate;

    /***
     * Get stage code.
     *
     * @return the stage code
     */
    public String getStageCode() {
        return mStageCode;
    }

    /***
     * Get stage end date.
     *
     * @return the stage end date
     */
    public String getStageEndDate() {
        return mStageEndDate;
    }

    /***
     * Get stage start date.
     *
     * @return the stage start date
     */
    public String getStageStartDate() {
        return mStageStartDate;
    }
}
