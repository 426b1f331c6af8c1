/*
 * A login prompt with fixed texts: "log in" starts CardSettingActivity in login request mode and
 * closes the current screen, while cancel only closes it. startLogin is shared with
 * LoginDialogFragment, which passes its own message type.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.CardSettingActivity;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;
import com.ixvano.android.dpointsdk.type.RequestMode;

/**
 * Asks the member to log in: "log in" runs the login check with a new token, cancel closes.
 */
public class DefaultLoginDialogFragment extends DialogFragment {
    public static DefaultLoginDialogFragment newInstance() {
        return new DefaultLoginDialogFragment();
    }

    /** Runs the login check with a new one-time token, in place of this screen. */
    static void startLogin(DialogFragment dialog, int errorMessageType) {
        // The request mode is sent as its int value and the message type as given, so
        // CardSettingActivity reads both from the extras.
        dialog.startActivity(new Intent(dialog.requireContext(), CardSettingActivity.class)
                .putExtra(CardSettingActivity.EXTRA_MESSAGE_TYPE, errorMessageType)
                .putExtra(CardSettingActivity.EXTRA_REQUEST_MODE, RequestMode.LOGIN.getValue()));
        dialog.requireActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes 0 as the message type value, unlike LoginDialogFragment, which forwards the type
        // it was created with.
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.dpoint_login_message)
                .setPositiveButton(R.string.dpoint_login, (dialog, which) -> startLogin(this, 0))
                .setNegativeButton(R.string.dpoint_cancel, (dialog, which) -> requireActivity().finish())
                .create();
    }
}
