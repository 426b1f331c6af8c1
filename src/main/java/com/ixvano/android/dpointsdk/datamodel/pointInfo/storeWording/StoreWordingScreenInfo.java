package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

/**
 * Screen wording read from screen_list, with one object per screen key. A screen missing from the
 * JSON yields a null getter. A screen that is present can still have null fields.
 */
public class StoreWordingScreenInfo {
    @SerializedName("firstinfo")
    private StoreWordingFirstInfoMessage mStoreWordingFirstInfoMessage;
    @SerializedName("tos")
    private StoreWordingTosMessage mStoreWordingTosMessage;
    @SerializedName("login")
    private StoreWordingLoginMessage mStoreWordingLoginMessage;
    @SerializedName("constraintinfo")
    private StoreWordingConstraintInfoMessage mStoreWordingConstraintInfoMessage;
    @SerializedName("constraintreminder")
    private StoreWordingConstraintReminderMessage mStoreWordingConstraintReminderMessage;
    @SerializedName("welcome")
    private StoreWordingWelcomeMessage mStoreWordingWelcomeMessage;
    @SerializedName("pointcard")
    private StoreWordingPointCardMessage mStoreWordingPointCardMessage;

    /***
     * Get FIRST INFO SCREEN wording.
     *
     * @return the FIRST INFO SCREEN wording
     */
    public StoreWordingFirstInfoMessage getStoreWordingFirstInfoMessage() {
        return mStoreWordingFirstInfoMessage;
    }

    /***
     * Get LOGIN SCREEN wording.
     *
     * @return the LOGIN SCREEN wording
     */
    public StoreWordingLoginMessage getStoreWordingLoginMessage() {
        return mStoreWordingLoginMessage;
    }

    /***
     * Get POINT CARD wording.
     *
     * @return the POINT CARD wording
     */
    public StoreWordingPointCardMessage getStoreWordingPointCard() {
        // This getter name drops Message. It reads the pointcard key.
        return mStoreWordingPointCardMessage;
    }

    /***
     * Get TERM OF SERVICE SCREEN wording.
     *
     * @return the TERM OF SERVICE SCREEN wording
     */
    public StoreWordingTosMessage getStoreWordingTosMessage() {
        return mStoreWordingTosMessage;
    }

    /***
     * Get WELCOME SCREEN wording.
     *
     * @return the WELCOME SCREEN wording
     */
    public StoreWordingWelcomeMessage getStoreWordingWelcome() {
        // This getter name drops Message. It reads the welcome key.
        return mStoreWordingWelcomeMessage;
    }

    /***
     * Get CONSTRAINT INFO wording.
     *
     * @return the CONSTRAINT INFO MESSAGE
     */
    public StoreWordingConstraintInfoMessage getStoreWordingConstraintInfoMessage() {
        return mStoreWordingConstraintInfoMessage;
    }

    /***
     * Get CONSTRAINT REMINDER wording.
     *
     * @return the CONSTRAINT REMINDER wording
     */
    public StoreWordingConstraintReminderMessage getStoreWordingConstraintReminder() {
        // This getter name drops Message. It reads the constraintreminder key.
        return mStoreWordingConstraintReminderMessage;
    }
}
