/*
 * Callbacks through which the login check reports its outcome to the screen running it: success,
 * an API error, a needed re-login, an unsupported member or an invalid temporary card. isActive
 * tells whether the screen can show an outcome now.
 */
package com.ixvano.android.dpointsdk.activity.contract;

import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.error.ApiError;

/**
 * The outcomes of the login check (HttpTaskFragment) for the screen that runs it.
 */
public interface CardSettingListener {
    /** @return true while the screen can show an outcome */
    boolean isActive();

    /** The member must log in as another kind of member (business premium, no member). */
    void onRequestAnotherLogin(ApiResultCode apiResultCode);

    void onApiError(ApiError apiError);

    void onLoginSucceed();

    /** The member lives outside Japan. */
    void onUnSupportedUserLogin();

    void onTempCardInvalid();
}
