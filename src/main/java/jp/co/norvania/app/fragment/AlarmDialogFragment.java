/*
 * Shows a two-button alert and reports its button clicks and its dismissal to the hosting
 * activity. onAttach casts the activity to AlarmDialogListener, so a host that does not implement
 * it fails at attach time with ClassCastException. onCreateDialog sends the positive and negative
 * buttons to onPositiveClick and onNegativeClick, and onDismiss reports onDismissed.
 */
package jp.co.norvania.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.norvania.app.R;

public class AlarmDialogFragment extends androidx.fragment.app.DialogFragment {
    private AlarmDialogListener listener;

    public interface AlarmDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onDismissed();
    }

    /**
     * The arguments Bundle is empty, because title, message, icon and button labels all come from
     * resources.
     */
    public static AlarmDialogFragment newInstance() {
        Bundle args = new Bundle();
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (AlarmDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getString(R.string.alarm_dialog_title);
        String message = getString(R.string.alarm_dialog_message);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setIcon(R.drawable.ic_launcher).setPositiveButton(getString(R.string.alarm_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Relies on onAttach having set the listener. AlertDialog closes itself after a
                // button click, so a tap gives onPositiveClick first and then onDismissed.
                AlarmDialogFragment.this.listener.onPositiveClick();
            }
        }).setNegativeButton(getString(R.string.alarm_dialog_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlarmDialogFragment.this.listener.onNegativeClick();
            }
        });
        return dialog.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismissed is sent only once a listener has been attached.
        if (this.listener != null) {
            this.listener.onDismissed();
        }
    }
}
