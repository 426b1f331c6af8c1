/*
 * Shows one message in a platform AlertDialog with a single OK button. The message travels in the
 * fragment's arguments, set by withMessage, so it is still there when the system recreates the
 * fragment. onCreateDialog reads the message back and wires OK to onPositiveClick, which
 * subclasses override to act.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;

/**
 * A message with an OK button. The SDK's other message dialogs extend it and act on OK.
 */
public class MessageDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static MessageDialogFragment newInstance(Context context, String message) {
        return withMessage(new MessageDialogFragment(), message);
    }

    /**
     * Generic so that each subclass factory gets its own type back without a cast.
     */
    static <T extends MessageDialogFragment> T withMessage(T fragment, String message) {
        final Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws when no arguments were set, so instances must be built through
     * withMessage.
     */
    String getMessage() {
        return requireArguments().getString(ARG_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(getMessage())
                .setPositiveButton(R.string.dpoint_ok, (dialog, which) -> onPositiveClick()).create();
    }

    /** OK was tapped; the dialog closes. */
    void onPositiveClick() {
    }
}
