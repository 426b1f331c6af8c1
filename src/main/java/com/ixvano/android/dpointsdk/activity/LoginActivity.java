/*
 * Shows one login-related dialog chosen from the intent's dialog type. Only the plain login dialog
 * receives the login URL type, close type and error message type. The dialog is added under a
 * fixed tag on a fresh start only; on recreation the FragmentManager restores it. A new intent
 * carrying a non-empty relaunch message is forwarded to any LoginDialogFragment already present.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.dialog.BusinessPremiumDialogFragment;
import com.ixvano.android.dpointsdk.dialog.DefaultLoginDialogFragment;
import com.ixvano.android.dpointsdk.dialog.LoginDialogFragment;
import com.ixvano.android.dpointsdk.dialog.NoMemberDialogFragment;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.CloseType;
import com.ixvano.android.dpointsdk.type.DialogType;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;
import com.ixvano.android.dpointsdk.type.LoginUrlType;

import java.util.List;

/**
 * just displays Dialog.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Tag for the single dialog this activity adds in onCreate.
     */
    private static final String DIALOG_TAG = TAG + "_001";

    public static final String EXTRA_DIALOG_TYPE = TAG + "_002";

    public static final String EXTRA_LOGIN_URL_TYPE = TAG + "_003";

    public static final String EXTRA_CLOSE_TYPE =  TAG + "_004";

    public static final String EXTRA_ERROR_MESSAGE_TYPE  = TAG + "_005";

    public static final String EXTRA_RELAUNCH_MESSAGE = TAG + "_006";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sdk);

        // On recreation the FragmentManager restores the dialog fragment, so adding another here
        // would show a second dialog.
        if (savedInstanceState != null) {
            AppLog.info(TAG,"fragment dialog will resume");
            return;
        }

        DialogType dialogType = DialogType.getDefault();
        LoginUrlType loginUrlType = LoginUrlType.getDefault();
        CloseType closeType = CloseType.getDefault();
        ErrorMessageType errorMessageType = ErrorMessageType.getDefault();
        // Each type falls back to its default when there is no intent or its extra is missing.
        // Values arrive as ints and are turned back with fromValue.
        if (getIntent() != null) {
            dialogType = DialogType.fromValue(getIntent().getIntExtra(
                    EXTRA_DIALOG_TYPE, DialogType.getDefault().getValue()));
            loginUrlType = LoginUrlType.fromValue(getIntent().getIntExtra(
                    EXTRA_LOGIN_URL_TYPE, LoginUrlType.getDefault().getValue()));
            closeType = CloseType.fromValue(getIntent().getIntExtra(
                    EXTRA_CLOSE_TYPE, CloseType.getDefault().getValue()));
            errorMessageType = ErrorMessageType.fromValue(getIntent().getIntExtra(
                    EXTRA_ERROR_MESSAGE_TYPE, ErrorMessageType.getDefault().getValue()));
        }
        AppLog.info(TAG,"onCreate param dialogType:" + dialogType + " loginUrlType:" + loginUrlType
                + " closeType:" + closeType + " errorMessageType:" + errorMessageType);

        DialogFragment dialog;

        // Only NO_EXPLAIN_DIALOG uses the three other types. The two explain types take just the
        // application context, and any other dialog type gets DefaultLoginDialogFragment.
        switch (dialogType) {
            case NO_EXPLAIN_DIALOG:
                dialog = LoginDialogFragment.newInstance(loginUrlType, closeType , errorMessageType);//no explain
                break;
            case BUSINESS_PREMIUM_MEMBER_EXPLAIN:
                dialog = BusinessPremiumDialogFragment.newInstance(getApplicationContext());
                break;
            case NO_MEMBER_EXPLAIN:
                dialog = NoMemberDialogFragment.newInstance(getApplicationContext());
                break;
            default:
                dialog = DefaultLoginDialogFragment.newInstance();
                break;
        }

        dialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * relaunch LoginDialogFragment with the message, if exists.
     * @param intent new intent
     *
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String message = intent.getStringExtra(LoginActivity.EXTRA_RELAUNCH_MESSAGE);
        // A null or empty message leaves the dialogs untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final List<Fragment> list  = getSupportFragmentManager().getFragments();
        // Every LoginDialogFragment the manager holds receives the message, not only the one under
        // DIALOG_TAG.
        for (Fragment f : list) {
            if (f instanceof LoginDialogFragment) {
                AppLog.debug(TAG, "re launch LoginDialogFragment with " + message);
                ((LoginDialogFragment) f).relaunch(message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().onActivityDestroyed();
        }
        super.onDestroy();
    }
}
