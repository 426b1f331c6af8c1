package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

/**
 * Dialog wording read from message_list. Every key maps to a StoreWordingCommon, and a key missing
 * from the JSON leaves its getter returning null. Read texts and labels through
 * StoreWordingCommonType, whose parseValue already returns null for a null info. The getters
 * return the deserialized objects themselves, so changes made through them are seen by every
 * holder of this instance.
 */
public class StoreWordingDialogInfo {
    /**
     * The Web API error and local timeout cases use separate keys, so each can show its own
     * wording.
     */
    @SerializedName("webapi_error")
    private StoreWordingCommon mWebApiErrorMessage;
    @SerializedName("webapi_localtimeout")
    private StoreWordingCommon mWebApiLocalTimeoutMessage;
    @SerializedName("capture")
    private StoreWordingCommon mCaptureMessage;

    @SerializedName("webview_error")
    private StoreWordingCommon mWebViewErrorMessage;

    @SerializedName("network_error")
    private StoreWordingCommon mNetworkErrorMessage;

    /**
     * launcher_browser_error and launcher_dpcapp_error hold the failure wording. Their launch
     * counterparts are launcher_browser and launcher_dpcapp further below.
     */
    @SerializedName("launcher_browser_error")
    private StoreWordingCommon mLauncherBrowserErrorMessage;
    @SerializedName("launcher_dpcapp_error")
    private StoreWordingCommon mLauncherDpointAppErrorMessage;

    /**
     * Card design wording: one changed message and five failure cases, each under its own key.
     * Field names differ from the keys: carddesign_uncontract maps to NotContracted and
     * carddesign_uncertified maps to NotCertified.
     */
    @SerializedName("carddesign_change_error")
    private StoreWordingCommon mCardDesignChangeErrorMessage;
    @SerializedName("carddesign_changed")
    private StoreWordingCommon mCardDesignChangedMessage;
    @SerializedName("carddesign_uncontract")
    private StoreWordingCommon mCardDesignNotContractedErrorMessage;
    @SerializedName("carddesign_invalid")
    private StoreWordingCommon mCardDesignInvalidErrorMessage;
    @SerializedName("carddesign_contractchange")
    private StoreWordingCommon mCardDesignContractChangeErrorMessage;
    @SerializedName("carddesign_uncertified")
    private StoreWordingCommon mCardDesignNotCertifiedErrorMessage;

    /**
     * The nonmember and bpmember wordings are separate objects. Either may be null on its own.
     */
    @SerializedName("nonmember")
    private StoreWordingCommon mNonMemberMessage;

    @SerializedName("bpmember")
    private StoreWordingCommon mBpMemberMessage;

    @SerializedName("launcher_browser")
    private StoreWordingCommon mLauncherBrowserMessage;

    /**
     * This field reads launcher_dpcapp, not launcher_dpcapp_error. Keep it apart from
     * mLauncherDpointAppErrorMessage when renaming or editing keys.
     */
    @SerializedName("launcher_dpcapp")
    private StoreWordingCommon mLaunchDpointAppMessage;

    @SerializedName("relogin")
    private StoreWordingCommon mReLoginMessage;

    @SerializedName("launcher_store")
    private StoreWordingCommon mLauncherStoreMessage;

    @SerializedName("update_cardnumber")
    private StoreWordingCommon mUpdateCardNumberMessage;

    /**
     * Account state wording under three separate keys. A response may carry any subset of them.
     */
    @SerializedName("suspend_userinfo_reg")
    private StoreWordingCommon mSuspendUserInfoRegMessage;
    @SerializedName("unusable_account")
    private StoreWordingCommon mUnusableAccountMessage;
    @SerializedName("unregistered_userinfo")
    private StoreWordingCommon mUnregisteredUserInfoMessage;

    /**
     * The confirm_limit_release and limit_not_reach wordings are independent. Both may be missing.
     */
    @SerializedName("confirm_limit_release")
    private StoreWordingCommon mConfirmLimitReleaseMessage;
    @SerializedName("limit_not_reach")
    private StoreWordingCommon mLimitNotReachMessage;

    /***
     * Get bp member message.
     *
     * @return the bp member message
     */
    public StoreWordingCommon getBpMemberMessage() {
        return mBpMemberMessage;
    }

    /***
     * Get card design change error message.
     *
     * @return the card design change error message
     */
    public StoreWordingCommon getCardDesignChangeErrorMessage() {
        return mCardDesignChangeErrorMessage;
    }

    /***
     * Get card design changed message.
     *
     * @return the card design changed message
     */
    public StoreWordingCommon getCardDesignChangedMessage() {
        return mCardDesignChangedMessage;
    }

    /***
     * Get card design contract change error message.
     *
     * @return the card design contract change error message
     */
    public StoreWordingCommon getCardDesignContractChangeErrorMessage() {
        return mCardDesignContractChangeErrorMessage;
    }

    /***
     * Get card design invalid error message.
     *
     * @return the card design invalid error message
     */
    public StoreWordingCommon getCardDesignInvalidErrorMessage() {
        return mCardDesignInvalidErrorMessage;
    }

    /***
     * Get card design not certified error message.
     *
     * @return the card design not certified error message
     */
    public StoreWordingCommon getCardDesignNotCertifiedErrorMessage() {
        return mCardDesignNotCertifiedErrorMessage;
    }

    /***
     * Get card design not contracted error message.
     *
     * @return the card design not contracted error message
     */
    public StoreWordingCommon getCardDesignNotContractedErrorMessage() {
        return mCardDesignNotContractedErrorMessage;
    }

    /***
     * Get confirm limit release message.
     *
     * @return the confirm limit release message
     */
    public StoreWordingCommon getConfirmLimitReleaseMessage() {
        return mConfirmLimitReleaseMessage;
    }

    /***
     * Get launch d point app message.
     *
     * @return the launch d point app message
     */
    public StoreWordingCommon getLaunchDpointAppMessage() {
        // Reads the launcher_dpcapp key, even though the getter name says Launch rather than
        // Launcher.
        return mLaunchDpointAppMessage;
    }

    /***
     * Get launcher browser error message.
     *
     * @return the launcher browser error message
     */
    public StoreWordingCommon getLauncherBrowserErrorMessage() {
        return mLauncherBrowserErrorMessage;
    }

    /***
     * Get launcher browser message.
     *
     * @return the launcher browser message
     */
    public StoreWordingCommon getLauncherBrowserMessage() {
        return mLauncherBrowserMessage;
    }

    /***
     * Get launcher d point app error message.
     *
     * @return the launcher d point app error message
     */
    public StoreWordingCommon getLauncherDpointAppErrorMessage() {
        // Reads the launcher_dpcapp_error key. This is not the same wording as
        // getLaunchDpointAppMessage.
        return mLauncherDpointAppErrorMessage;
    }

    /***
     * Get launcher store message.
     *
     * @return the launcher store message
     */
    public StoreWordingCommon getLauncherStoreMessage() {
        return mLauncherStoreMessage;
    }

    /***
     * Get limit not reach message.
     *
     * @return the limit not reach message
     */
    public StoreWordingCommon getLimitNotReachMessage() {
        return mLimitNotReachMessage;
    }

    /***
     * Get network error message.
     *
     * @return the network error message
     */
    public StoreWordingCommon getNetworkErrorMessage() {
        return mNetworkErrorMessage;
    }

    /***
     * Get non member message.
     *
     * @return the non member message
     */
    public StoreWordingCommon getNonMemberMessage() {
        return mNonMemberMessage;
    }

    /***
     * Get re login message.
     *
     * @return the re login message
     */
    public StoreWordingCommon getReLoginMessage() {
        return mReLoginMessage;
    }

    /***
     * Get suspend user info reg message.
     *
     * @return the suspend user info reg message
     */
    public StoreWordingCommon getSuspendUserInfoRegMessage() {
        return mSuspendUserInfoRegMessage;
    }

    /***
     * Get unregistered user info message.
     *
     * @return the unregistered user info message
     */
    public StoreWordingCommon getUnregisteredUserInfoMessage() {
        return mUnregisteredUserInfoMessage;
    }

    /***
     * Get UNUSABLE ACCOUNT MESSAGE.
     *
     * @return the UNUSABLE ACCOUNT MESSAGE
     */
    public StoreWordingCommon getUnusableAccountMessage() {
        return mUnusableAccountMessage;
    }

    /***
     * Get update card number message.
     *
     * @return the update card number message
     */
    public StoreWordingCommon getUpdateCardNumberMessage() {
        return mUpdateCardNumberMessage;
    }

    /***
     * Get web api error message.
     *
     * @return the web api error message
     */
    public StoreWordingCommon getWebApiErrorMessage() {
        return mWebApiErrorMessage;
    }

    /***
     * Get WEB API LOCAL TIMEOUT MESSAGE.
     *
     * @return the WEB API LOCAL TIMEOUT MESSAGE
     */
    public StoreWordingCommon getWebApiLocalTimeoutMessage() {
        return mWebApiLocalTimeoutMessage;
    }

    /***
     * Get web view error message.
     *
     * @return the web view error message
     */
    public StoreWordingCommon getWebViewErrorMessage() {
        return mWebViewErrorMessage;
    }
}
