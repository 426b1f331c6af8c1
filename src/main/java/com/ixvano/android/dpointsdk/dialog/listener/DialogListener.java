/*
 * Callbacks for an AlertDialogFragment's three buttons and its dismissal, one method each.
 */
package com.ixvano.android.dpointsdk.dialog.listener;

/**
 * The buttons and the dismissal of an AlertDialogFragment.
 */
public interface DialogListener {
    void onPositiveClick();

    void onNegativeClick();

    void onNeutralClick();

    void onDismiss();
}
