/*
 * Shows a Bundle from AlertDialogBuilder as an alert and forwards its two buttons and its
 * dismissal to a DialogListener. The listener is not kept: each event asks the current activity
 * for one by this dialog's tag, so the screen decides per tag, and after recreation the new
 * activity is the one asked. When there is no listener, or the activity is not a provider, the
 * event is ignored.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.dialog.listener.DialogListener;
import com.ixvano.android.dpointsdk.dialog.listener.DialogListenerProvider;

/**
 * An alert built by AlertDialogBuilder. Its buttons and its dismissal go to the listener that
 * its screen, a DialogListenerProvider, gives for the dialog's tag.
 */
public class AlertDialogFragment extends DialogFragment {
    public static AlertDialogFragment newInstance(Bundle args) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getActivity is null once the fragment is detached; instanceof then fails, so this returns
     * null instead of throwing.
     */
    private DialogListener getListener() {
        return getActivity() instanceof DialogListenerProvider
                ? ((DialogListenerProvider) getActivity()).createDialogListener(getTag()) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext()).setMessage(args.getString(AlertDialogBuilder.ARG_MESSAGE))
                .setPositiveButton(args.getString(AlertDialogBuilder.ARG_POSITIVE), (dialog, which) -> {
                    final DialogListener listener = getListener();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(args.getString(AlertDialogBuilder.ARG_NEGATIVE), (dialog, which) -> {
                    final DialogListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // An AlertDialog button also dismisses the dialog, so a click is followed by onDismiss on
        // the same listener.
        super.onDismiss(dialog);
        final DialogListener listener = getListener();
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
