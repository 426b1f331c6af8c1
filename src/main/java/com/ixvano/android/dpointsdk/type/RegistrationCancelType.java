/*
 * Binds each cancel confirmation to a string resource id, which callers resolve through a Context
 * to get the message text.
 */
package com.ixvano.android.dpointsdk.type;

import com.ixvano.android.dpointsdk.R;

/**
 * What a registration-cancel confirmation is about: its message.
 */
public enum RegistrationCancelType {
    CANCEL_REGISTRATION_D_POINT_CARD(R.string.dpoint_cancel_registration_message);

    private final int messageId;

    RegistrationCancelType(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }
}
