/*
 * Holds the three strings Gson reads from the "constraintreminder" object of
 * StoreWordingScreenInfo, binding each field by its @SerializedName key rather than by its Java
 * name.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

public class StoreWordingConstraintReminderMessage {

    /**
     * Caption 1 and caption 2 are separate keys, so if one is missing it stays null without
     * affecting the other.
     */
    @SerializedName("constraintreminder_caption_1")
    private String mConstraintReminderCaption1;
    @SerializedName("constraintreminder_caption_2")
    private String mConstraintReminderCaption2;
    @SerializedName("constraintreminder_register")
    private String mConstraintReminderRegister;

    public String getConstraintReminderCaption1() {
        return mConstraintReminderCaption1;
    }

    public String getConstraintReminderCaption2() {
        return mConstraintReminderCaption2;
    }

    public String getConstraintReminderRegister() {
        return mConstraintReminderRegister;
    }
}
