/*
 * Shows a message dialog that the user can close only with its OK button. Callers set the title,
 * message and listener before it is shown, and onCreateDialog reads them into an AlertDialog. The
 * instance-state methods carry the title and message across recreation.
 */
package jp.co.norvania.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single OK-button message dialog. Title, message and listener are plain fields, read when the
 * dialog is built. Title and message are kept when the fragment is made again; the listener is not.
 */
public class MessageDialogFragment extends DialogFragment {
    MessageDialogListener listener;
    String message;
    String title;

    public interface MessageDialogListener {
        void onConfirm();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null Bundle means a first creation, so the setter values are kept. Otherwise the
        // values saved in onSaveInstanceState replace them.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate.
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing to the superclass behaviour.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A listener lost on recreation is simply skipped, and the dialog still closes.
                if (MessageDialogFragment.this.listener != null) {
                    MessageDialogFragment.this.listener.onConfirm();
                }
                MessageDialogFragment.this.dismiss();
            }
        });
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), this blocks both outside taps and the back key, so
        // OK is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
