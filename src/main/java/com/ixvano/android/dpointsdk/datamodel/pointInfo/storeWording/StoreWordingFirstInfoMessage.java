/*
 * Holds the six strings Gson reads from the "firstinfo" object of StoreWordingScreenInfo. There
 * are no setters, so values arrive only through deserialization, and the getters return them as
 * read.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingFirstInfoMessage {

    /**
     * The keys in the annotations decide the mapping, not the field names. Renaming a field is
     * harmless, but editing a key string leaves that value null.
     */
    @SerializedName("firstinfo_caption")
    private String mFirstInfoCaption;
    @SerializedName("firstinfo_explain_1")
    private String mFirstInfoExplain1;
    @SerializedName("firstinfo_explain_2")
    private String mFirstInfoExplain2;
    @SerializedName("firstinfo_next")
    private String mFirstInfoNext;
    @SerializedName("firstinfo_anotherlogin")
    private String mFirstInfoAnotherLogin;
    @SerializedName("firstinfo_faq")
    private String mFirstInfoFaq;

    public String getFirstInfoAnotherLogin() {
        return mFirstInfoAnotherLogin;
    }

    public String getFirstInfoCaption() {
        return mFirstInfoCaption;
    }

    public String getFirstInfoExplain1() {
        return mFirstInfoExplain1;
    }

    public String getFirstInfoExplain2() {
        return mFirstInfoExplain2;
    }

    public String getFirstInfoFaq() {
        return mFirstInfoFaq;
    }

    public String getFirstInfoNext() {
        return mFirstInfoNext;
    }
}
