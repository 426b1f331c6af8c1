/*
 * Prompts for login with three buttons whose behaviour comes from int arguments. The login URL
 * type chooses the page "details" opens, the close type decides whether cancel reopens the card,
 * and the message type is forwarded to the login check. relaunch can replace the message later; it
 * stores the new text in the arguments, so the text survives recreation.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.CloseType;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;
import com.ixvano.android.dpointsdk.type.LoginUrlType;

/**
 * The login prompt: "log in" runs the login check with a new token (its API errors told per the
 * message type), "details" opens the page of the login URL type from the store config, cancel
 * closes per the close type (back to the card, or just closed). relaunch shows a new message.
 */
public class LoginDialogFragment extends DialogFragment {
    private static final String ARG_URL_TYPE = "url_type";
    private static final String ARG_CLOSE_TYPE = "close_type";
    private static final String ARG_ERROR_TYPE = "error_type";
    private static final String ARG_MESSAGE = "message";

    public static LoginDialogFragment newInstance(LoginUrlType urlType, CloseType closeType,
                                                  ErrorMessageType errorMessageType) {
        final LoginDialogFragment fragment = new LoginDialogFragment();
        final Bundle args = new Bundle();
        // Each enum is stored by getValue and read back with fromValue, so the Bundle holds only
        // ints.
        args.putInt(ARG_URL_TYPE, urlType.getValue());
        args.putInt(ARG_CLOSE_TYPE, closeType.getValue());
        args.putInt(ARG_ERROR_TYPE, errorMessageType.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    private String getMessage() {
        // A message set by relaunch takes priority; otherwise the default login text is used.
        final String message = requireArguments().getString(ARG_MESSAGE);
        return message != null ? message : getString(R.string.dpoint_login_message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext()).setMessage(getMessage())
                .setPositiveButton(R.string.dpoint_login, (dialog, which) ->
                        DefaultLoginDialogFragment.startLogin(this, args.getInt(ARG_ERROR_TYPE)))
                .setNeutralButton(R.string.dpoint_details, null)
                .setNegativeButton(R.string.dpoint_cancel, (dialog, which) -> {
                    final SdkManager manager = SdkManager.getInstance();
                    // Only BACK_TO_CARD with a live SdkManager reopens the card; every path
                    // finishes the current screen.
                    if (CloseType.fromValue(args.getInt(ARG_CLOSE_TYPE)) == CloseType.BACK_TO_CARD && manager != null) {
                        manager.startCard(requireContext().getApplicationContext(), false);
                    }
                    requireActivity().finish();
                }).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // "details" keeps the dialog open, for the member to come back to it.
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> openPage());
    }

    private void openPage() {
        // A fresh MemberInfo reads the stored common config, so nothing from the screen is needed.
        // With no config saved, nothing opens.
        final StoreData config = new MemberInfo(requireContext()).getCommonConfig();
        if (config == null) {
            return;
        }
        // TOS selects the terms URL and any other type selects the index URL; an empty or null URL
        // opens nothing.
        final String url = LoginUrlType.fromValue(requireArguments().getInt(ARG_URL_TYPE)) == LoginUrlType.TOS
                ? config.getTosUrl() : config.getDpointIndexUrl();
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Shows the dialog again with the message. */
    public void relaunch(String message) {
        // Because the text is written to the arguments Bundle, getMessage returns it when the
        // dialog is built again after recreation.
        requireArguments().putString(ARG_MESSAGE, message);
        final Dialog dialog = getDialog();
        // While the alert is shown, its text is changed in place; with no dialog yet, only the
        // argument is updated.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(message);
        }
    }
}
