package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the raw pt_use_reject string. It stays null when the key is absent from the response.
 */
public class PointUseRejectInfo {

    /**
     * Point use reject
     */
    @SerializedName("pt_use_reject")
    private String mPointUseReject;

    /***
     * Get Point Use Reject.
     *
     * @return the point use reject
     */
    public String getPointUseReject() {
        return mPointUseReject;
    }
}
