/*
 * Holds four strings Gson reads from the "welcome" object of StoreWordingScreenInfo. They are
 * mapped by their @SerializedName keys and returned as read.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingWelcomeMessage {

    /**
     * Each key maps on its own. For example, a response without "welcome_felica" makes only
     * getWelcomeFelica return null.
     */
    @SerializedName("welcome_caption_1")
    private String mWelcomeCaption1;
    @SerializedName("welcome_caption_2")
    private String mWelcomeCaption2;
    @SerializedName("welcome_pointcard")
    private String mWelcomePointCard;
    @SerializedName("welcome_felica")
    private String mWelcomeFelica;

    public String getWelcomeCaption1() {
        return mWelcomeCaption1;
    }

    public String getWelcomeCaption2() {
        return mWelcomeCaption2;
    }

    public String getWelcomeFelica() {
        return mWelcomeFelica;
    }

    public String getWelcomePointCard() {
        return mWelcomePointCard;
    }

}
