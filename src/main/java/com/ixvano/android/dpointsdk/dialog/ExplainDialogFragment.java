/*
 * A non-cancelable explanation whose only button records that the member has been shown the
 * explanation, then reopens the card screen before finishing the current one.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.manager.SdkManager;

/**
 * Explains the point card to a member who logged in for the first time. OK marks it explained
 * and opens the card in place of the current screen.
 */
public class ExplainDialogFragment extends DialogFragment {
    public static ExplainDialogFragment newInstance() {
        return new ExplainDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps are ignored, so OK is the only way out, and OK is what
        // moves the cert level forward.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.dpoint_explain_title)
                .setMessage(R.string.dpoint_explain_message)
                .setPositiveButton(R.string.dpoint_ok, (dialog, which) -> {
                    final SdkManager manager = SdkManager.getInstance();
                    // Without an SdkManager, the level is not saved and no card opens, but the
                    // screen still closes.
                    if (manager != null) {
                        manager.getMemberInfo().onExplained();
                        manager.startCard(requireContext().getApplicationContext(), false);
                    }
                    requireActivity().finish();
                }).create();
    }
}
