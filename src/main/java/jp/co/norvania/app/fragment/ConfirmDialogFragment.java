/*
 * Shows a modal yes/no AlertDialog and reports the choice to a ConfirmListener. The caller sets
 * title, message and listener on the instance before it is shown. onSaveInstanceState and onCreate
 * carry title and message across recreation. The listener field starts null in a recreated
 * fragment, so there the buttons only dismiss the dialog.
 */
package jp.co.norvania.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Yes/no confirmation dialog. Title, message and listener come from the setters and must be set
 * before the dialog is created. Title and message are kept when the fragment is made again; the
 * listener is not.
 */
public class ConfirmDialogFragment extends DialogFragment {
    
    
    /**
     * Receives the button choice: onConfirm for the positive button, onCancel for the negative
     * one. Neither is called when listener is null.
     */
    public interface ConfirmListener {
        
        public void onConfirm();
        
        public void onCancel();
    }
    
    
    private String title;
    private String message;
    private ConfirmListener listener;
    
    
    public ConfirmDialogFragment() {
        super();
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the fragment, so the saved title and
        // message replace the still-null fields of the new instance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                
                if(listener != null) {
                    listener.onConfirm();
                }
                // The listener runs before dismiss is called, so the fragment is still showing
                // while the callback runs.
                ConfirmDialogFragment.this.dismiss();
            }
        });
        builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                
                if(listener != null) {
                    listener.onCancel();
                }
                ConfirmDialogFragment.this.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // Both settings are needed. The dialog flag blocks taps outside it, and setCancelable on
        // the fragment blocks the back key, so only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
        
    }
}
