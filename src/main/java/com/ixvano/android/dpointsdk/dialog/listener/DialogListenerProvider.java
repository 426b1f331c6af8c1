package com.ixvano.android.dpointsdk.dialog.listener;

/**
 * A screen that gives its AlertDialogFragments their listener, by the dialog's tag.
 */
public interface DialogListenerProvider {
    /** @return the listener, or null for none */
    DialogListener createDialogListener(String tag);
}
