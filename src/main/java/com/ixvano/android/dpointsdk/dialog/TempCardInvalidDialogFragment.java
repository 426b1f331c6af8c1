/*
 * Builds the message dialog with the temporary-card text from resources; its OK finishes the host
 * activity instead of only closing, so the user leaves the screen.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells the member that a temporary card can not be used. OK closes the screen.
 */
public class TempCardInvalidDialogFragment extends MessageDialogFragment {
    public static TempCardInvalidDialogFragment newInstance(Context context) {
        return withMessage(new TempCardInvalidDialogFragment(), context.getString(R.string.dpoint_temp_card_invalid_message));
    }

    @Override
    void onPositiveClick() {
        requireActivity().finish();
    }
}
