/*
 * Holds the "tos_title" and "tos_agree" strings Gson reads from the "tos" object of
 * StoreWordingScreenInfo, and either one stays null if its key is missing.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingTosMessage {
    @SerializedName("tos_title")
    private String mTosTitle;
    @SerializedName("tos_agree")
    private String mTosAgree;

    public String getTosAgree() {
        return mTosAgree;
    }

    public String getTosTitle() {
        return mTosTitle;
    }
}
