/*
 * Builds the message dialog with the unsupported-user text from resources; its OK finishes the
 * host activity instead of only closing, so the user leaves the screen.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells a member living outside Japan that the card is not offered there. OK closes the screen.
 */
public class UnsupportedUserDialogFragment extends MessageDialogFragment {
    public static UnsupportedUserDialogFragment newInstance(Context context) {
        return withMessage(new UnsupportedUserDialogFragment(), context.getString(R.string.dpoint_unsupported_user_message));
    }

    @Override
    void onPositiveClick() {
        requireActivity().finish();
    }
}
