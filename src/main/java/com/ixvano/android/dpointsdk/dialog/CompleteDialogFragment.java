/*
 * A one-button alert whose OK finishes the hosting activity. The message is given as a resource id
 * and is resolved each time onCreateDialog runs, including after recreation, so no arguments are
 * needed.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells that the login is done; the card can be set up later. OK closes the screen.
 */
public class CompleteDialogFragment extends DialogFragment {
    public static CompleteDialogFragment newInstance() {
        return new CompleteDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.dpoint_complete_message)
                .setPositiveButton(R.string.dpoint_ok, (dialog, which) -> requireActivity().finish()).create();
    }
}
