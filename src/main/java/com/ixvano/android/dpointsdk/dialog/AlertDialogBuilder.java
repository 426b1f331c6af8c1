/*
 * Collects an alert's message and its yes/no button texts into a Bundle, under keys that
 * AlertDialogFragment reads back. The keys are package-private, so only these two classes share
 * them.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.type.RegistrationCancelType;

/**
 * Builds the texts of an AlertDialogFragment: a message with "yes" and "no" buttons.
 */
public class AlertDialogBuilder {
    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE = "positive";
    static final String ARG_NEGATIVE = "negative";
    private final Context context;
    private final Bundle args = new Bundle();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /** A confirmation that the registration is cancelled. */
    public AlertDialogBuilder setRegistrationCancelType(RegistrationCancelType type) {
        // The texts are resolved to strings here, so the Bundle holds plain strings. Until this is
        // called the Bundle is empty, and the dialog shows no message.
        args.putString(ARG_MESSAGE, context.getString(type.getMessageId()));
        args.putString(ARG_POSITIVE, context.getString(R.string.dpoint_yes));
        args.putString(ARG_NEGATIVE, context.getString(R.string.dpoint_no));
        return this;
    }

    public Bundle build() {
        return args;
    }
}
