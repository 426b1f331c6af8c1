/*
 * A MessageDialogFragment with the business premium text. Its positive button finishes the
 * activity, so the member leaves the screen instead of returning to it.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells a business premium member that the card is not for this member kind. OK closes the screen.
 */
public class BusinessPremiumDialogFragment extends MessageDialogFragment {
    public static BusinessPremiumDialogFragment newInstance(Context context) {
        return withMessage(new BusinessPremiumDialogFragment(), context.getString(R.string.dpoint_business_premium_message));
    }

    @Override
    void onPositiveClick() {
        requireActivity().finish();
    }
}
