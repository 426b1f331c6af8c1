/*
 * Translates an integer code into an error presentation style and back. fromValue compares the
 * code with each constant in declaration order, so 1 yields WITH_CODE and every other value ends
 * at GENERAL, and callers never receive null.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * How an API error is told: a general message, or one with the error's codes.
 */
public enum ErrorMessageType {
    GENERAL(0),
    WITH_CODE(1);

    private final int value;

    ErrorMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ErrorMessageType getDefault() {
        return GENERAL;
    }

    /** @return the type for the value; an unknown value gives the default */
    public static ErrorMessageType fromValue(int value) {
        for (ErrorMessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return getDefault();
    }
}
