/*
 * Builds the message dialog with the not-a-member text from resources; its OK finishes the host
 * activity instead of only closing, so the user leaves the screen.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells a d-account holder that is no d-point club member to join first. OK closes the screen.
 */
public class NoMemberDialogFragment extends MessageDialogFragment {
    public static NoMemberDialogFragment newInstance(Context context) {
        return withMessage(new NoMemberDialogFragment(), context.getString(R.string.dpoint_no_member_message));
    }

    @Override
    void onPositiveClick() {
        requireActivity().finish();
    }
}
