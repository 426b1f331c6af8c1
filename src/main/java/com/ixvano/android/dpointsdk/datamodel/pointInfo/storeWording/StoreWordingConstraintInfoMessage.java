/*
 * Holds the strings Gson reads from the "constraintinfo" object of StoreWordingScreenInfo. Each
 * private field is filled by reflection from the JSON key in its @SerializedName, and the getters
 * return the values unchanged.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingConstraintInfoMessage {

    /**
     * A key missing from the JSON leaves its field null. Nothing here rejects that, so callers
     * must handle null text from any getter.
     */
    @SerializedName("constraintinfo_caption")
    private String mConstraintInfoCaption;

    @SerializedName("constraintinfo_pointcard")
    private String mConstraintInfoPointCard;
    @SerializedName("constraintinfo_explain")
    private String mConstraintInfoExplain;
    @SerializedName("constraintinfo_register")
    private String mConstraintInfoRegister;
    @SerializedName("constraintinfo_issue")
    private String mConstraintInfoIssue;


    public String getConstraintInfoCaption() {
        return mConstraintInfoCaption;
    }

    public String getConstraintInfoExplain() {
        return mConstraintInfoExplain;
    }

    public String getConstraintInfoIssue() {
        return mConstraintInfoIssue;
    }

    public String getConstraintInfoPointCard() {
        return mConstraintInfoPointCard;
    }

    public String getConstraintInfoRegister() {
        return mConstraintInfoRegister;
    }
}
