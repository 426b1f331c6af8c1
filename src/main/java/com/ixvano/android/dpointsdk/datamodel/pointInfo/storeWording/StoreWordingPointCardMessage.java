/*
 * Holds six strings Gson reads from the "pointcard" object of StoreWordingScreenInfo. Each is
 * bound by its @SerializedName key and returned unchanged by its getter.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingPointCardMessage {

    @SerializedName("pointcard_register")
    private String mPointCardRegister;
    @SerializedName("pointcard_nondisplay")
    private String mPointCardNonDisplay;
    @SerializedName("pointcard_limited")
    private String mPointCardLimited;

    /**
     * The three limit-release keys are separate fields, so a response that sends only some of them
     * leaves the rest null.
     */
    @SerializedName("pointcard_icon_limit_release")
    private String mPointCardIconLimitRelease;

    @SerializedName("pointcard_limit_release_processing")
    private String mPointCardLimitReleaseProcessing;

    @SerializedName("pointcard_limit_release")
    private String mPointCardLimitRelease;

    /**
     * Unlike PointInfoUnit.isInvalid, these getters do no fallback or validation, so the caller
     * must handle a null.
     */
    public String getPointCardIconLimitRelease() {
        return mPointCardIconLimitRelease;
    }

    public String getPointCardLimitRelease() {
        return mPointCardLimitRelease;
    }

    public String getPointCardLimitReleaseProcessing() {
        return mPointCardLimitReleaseProcessing;
    }

    public String getPointCardLimited() {
        return mPointCardLimited;
    }

    public String getPointCardNonDisplay() {
        return mPointCardNonDisplay;
    }

    public String getPointCardRegister() {
        return mPointCardRegister;
    }

}
