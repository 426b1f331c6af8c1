package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the wording response. Both message_list and screen_list map to single JSON objects, not
 * arrays. Either one may be null when its key is absent.
 */
public class StoreWordingInfo {
    @SerializedName("message_list")
    private StoreWordingDialogInfo mStoreWordingDialogInfo;

    @SerializedName("screen_list")
    private StoreWordingScreenInfo mStoreWordingScreenInfo;

    /***
     * Get dialog component wording.
     *
     * @return the dialog component wording
     */
    public StoreWordingDialogInfo getStoreWordingDialogInfo() {
        return mStoreWordingDialogInfo;
    }

    /***
     * Get StoreWordingScreenInfo
     *
     * @return the screen information
     */
    public StoreWordingScreenInfo getStoreWordingScreenInfo() {
        return mStoreWordingScreenInfo;
    }
}
