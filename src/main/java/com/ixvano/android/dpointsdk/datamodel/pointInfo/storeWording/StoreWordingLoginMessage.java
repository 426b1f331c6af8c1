/*
 * Holds the single "login_title" string Gson reads from the "login" object, which is null when the
 * key is absent.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingLoginMessage {
    @SerializedName("login_title")
    private String mLoginTitle;


    public String getLoginTitle() {
        return mLoginTitle;
    }
}
