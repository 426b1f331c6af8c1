/*
 * Picks the enabled or disabled text from the flag and hands it to MessageDialogFragment. It
 * overrides nothing, so it keeps that class's button behaviour.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * Tells that a card design was set on or taken off the card.
 */
public class CardDesignDialogFragment extends MessageDialogFragment {
    public static CardDesignDialogFragment newInstance(Context context, boolean enabled) {
        return withMessage(new CardDesignDialogFragment(), context.getString(
                enabled ? R.string.dpoint_card_design_enabled : R.string.dpoint_card_design_disabled));
    }
}
