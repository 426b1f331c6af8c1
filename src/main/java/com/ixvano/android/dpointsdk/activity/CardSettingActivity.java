/*
 * Starts a login check on creation: it shows the loading indicator and adds an HttpTaskFragment
 * built from the intent's error message type and request mode. The task reports back through the
 * CardSettingListener callbacks. These lead to LoginActivity with an explain dialog type, to the
 * card, or to one dialog kept unique by its tag. The error message type read at start is kept for
 * the API error dialog.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.contract.CardSettingListener;
import com.ixvano.android.dpointsdk.error.ApiError;
import com.ixvano.android.dpointsdk.dialog.ApiErrorDialogFragment;
import com.ixvano.android.dpointsdk.dialog.CompleteDialogFragment;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.dialog.TempCardInvalidDialogFragment;
import com.ixvano.android.dpointsdk.dialog.UnsupportedUserDialogFragment;
import com.ixvano.android.dpointsdk.fragment.HttpTaskFragment;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.type.DialogType;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;
import com.ixvano.android.dpointsdk.type.RequestMode;

import java.util.List;

/**
 * show indicator, and start the http task.
 */
public class CardSettingActivity extends LoadingActivity implements CardSettingListener {

    private static final String TAG = "CardSettingActivity";

    /**
     * arg1:ErrorMessageType
     */
    public static final String EXTRA_MESSAGE_TYPE = TAG + "_001";

    /**
     * arg2:RequestMode
     */
    public static final String EXTRA_REQUEST_MODE = TAG + "_002";

    /**
     * Read from the intent in onCreate and passed to ApiErrorDialogFragment when the task reports
     * an API error.
     */
    private ErrorMessageType errorMessageType;

    /**
     * start http task
     */
    private void startHttpTask(ErrorMessageType errorMessageType, RequestMode requestMode) {
        // The indicator is shown before the check below, so it stays visible even when no new task
        // is added.
        showLoading();//indicator

        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> list = fm.getFragments();

        final String tag = "TAG_HTTP_TASK_FRAGMENT";
        // Any fragment at all, not only a task fragment, blocks the start. After recreation,
        // fragments restored by super.onCreate keep a second task from being added.
        if (list.size() != 0) {
            AppLog.debug(TAG, "some fragment is already running");
            return;
        }
        final HttpTaskFragment fragment = HttpTaskFragment.newInstance(errorMessageType, requestMode);
        // Added without a container id under a fixed tag, so the task is not placed in any layout
        // container.
        fm.beginTransaction().add(fragment, tag).commit();
    }

    /**
     * At most one fragment per tag: if one already exists, newDialog is not shown and the
     * transaction is finished with commit() instead.
     */
    private void showTaggedDialog(String tag, DialogFragment newDialog) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(tag);
        final List<Fragment> list = fm.getFragments();

        final FragmentTransaction transaction = fm.beginTransaction();

        // With no fragment under the tag, the loop exits on its first pass and nothing is removed.
        // With one present, every fragment whose tag differs, such as the task fragment, is
        // removed before the commit.
        for (Fragment f : list) {
            if(fragment == null) {
                break;
            }
            if (!TextUtils.equals(f.getTag(),tag)) {
                transaction.remove(f);
            }
        }
        if (fragment == null) {
            // DialogFragment.show(transaction, tag) adds the dialog and commits this same
            // transaction.
            newDialog.show(transaction, tag);
        } else {
            AppLog.debug(TAG, tag + " already exits explain dialog fragment");
            transaction.commit();
        }
    }

    /**
     * @param bizFlg business premium
     */
    private void startLoginActivity(final boolean bizFlg) {
        hideLoading();

        final Intent intent = new Intent(this, LoginActivity.class);
        // true maps to the business premium explain dialog and false to the no member explain
        // dialog. The type travels as its int value, and LoginActivity turns it back with
        // fromValue.
        final DialogType dialogType = bizFlg
                ? DialogType.BUSINESS_PREMIUM_MEMBER_EXPLAIN
                : DialogType.NO_MEMBER_EXPLAIN;
        intent.putExtra(LoginActivity.EXTRA_DIALOG_TYPE, dialogType.getValue());
        startActivity(intent);
        // This screen closes right after LoginActivity is started.
        finish();
    }

    private void showCompleteDialog() {
        showTaggedDialog("TAG_COMPLETE_DIALOG", CompleteDialogFragment.newInstance());
    }

    private void showExplainDialog() {
        showTaggedDialog("TAG_EXPLAIN_DIALOG", ExplainDialogFragment.newInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.traceStart(TAG, "onCreate:" + savedInstanceState + " :");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_setting);
        // LoadingActivity's loadingView is set here, before startHttpTask shows the loading
        // indicator.
        loadingView = findViewById(R.id.progressBar);

        ErrorMessageType messageType = ErrorMessageType.getDefault();
        RequestMode requestMode = RequestMode.getDefault();
        // Without an intent both values keep their defaults; a missing extra also falls back to
        // the default value.
        if (getIntent() != null) {
            final Intent intent = getIntent();
            messageType = ErrorMessageType.fromValue(intent.getIntExtra(
                    EXTRA_MESSAGE_TYPE, ErrorMessageType.getDefault().getValue()));
            requestMode = RequestMode.fromValue(intent.getBooleanExtra(
                    EXTRA_REQUEST_MODE, RequestMode.getDefault().getValue()));
        }
        errorMessageType = messageType;
        AppLog.info(TAG, " messageType:" +  messageType);

        startHttpTask(messageType,requestMode);//main start task
        AppLog.traceEnd(TAG,"onCreate:");
    }

    @Override
    public boolean isActive() {
        // active is a field inherited from LoadingActivity.
        return active;
    }

    @Override
    public void onRequestAnotherLogin(ApiResultCode apiResultCode) {
        AppLog.traceStart(TAG,".onRequestAnotherLogin");
        if (apiResultCode == null) {
            AppLog.warn(TAG, ".onRequestAnotherLogin: apiResultCode is null.");
        } else {
            // The business premium error and the business premium OK result both go to the
            // business premium login. Any other code, and a null one, is only logged, and the
            // loading indicator is not hidden here.
            switch (apiResultCode) {
                case ERR_BUSINESS_PREMIUM:
                case API_RESULT_OK_BUSINESS_PREMIUM:
                    startLoginActivity(true);
                    break;
                case ERR_NO_MEMBER:
                    startLoginActivity(false);
                    break;
                default:
                    AppLog.warn(TAG,"onRequestAnotherLogin: invalid code:" + apiResultCode);
                    break;
            }
        }
        AppLog.traceEnd(TAG,".onRequestAnotherLogin");
    }

    @Override
    public void onApiError(ApiError apiError) {
        hideLoading();

        // The error dialog gets the error message type read from the intent in onCreate.
        showTaggedDialog("TAG_POINT_INFO_ERROR_DIALOG", ApiErrorDialogFragment.newInstance(this,apiError,errorMessageType));
    }

    @Override
    public void onLoginSucceed() {
        AppLog.traceStart(TAG,"onLoginSucceed");
        hideLoading();

        final MemberInfo memberInfo = SdkManager.getInstance().getMemberInfo();
        final boolean firstHaveCert = memberInfo.hasFirstCert();
        final boolean secondHaveCert = memberInfo.hasSecondCert();

        // The first cert takes precedence, so a member with both certs gets the explain dialog.
        // With only the second cert the card starts and this screen finishes; with neither, the
        // complete dialog is shown.
        if (firstHaveCert) {
            showExplainDialog();
        } else if (secondHaveCert) {
            SdkManager.getInstance().startCard(getApplicationContext(), false);
            finish();
        } else {
            showCompleteDialog();
        }
        AppLog.traceEnd(TAG,"onLoginSucceed");
    }

    @Override
    public void onUnSupportedUserLogin() {
        AppLog.traceStart(TAG,".onUnSupportedUserLogin");
        hideLoading();

        showTaggedDialog("TAG_UNSUPPORTED_USER_INVALID_DIALOG"
                , UnsupportedUserDialogFragment.newInstance(this));
        AppLog.traceEnd(TAG,".onUnSupportedUserLogin");
    }

    @Override
    public void onTempCardInvalid() {
        hideLoading();

        showTaggedDialog("TAG_TEMP_CARD_INVALID_DIALOG", TempCardInvalidDialogFragment.newInstance(this));
    }

    @Override
    protected void onDestroy() {
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().onActivityDestroyed();
        }
        super.onDestroy();
    }
}
