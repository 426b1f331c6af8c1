/*
 * Maps the integer code for the login page to a constant and back. fromValue checks each
 * constant's code in turn, so 1 gives TOS, while 0 and any unmatched code such as 7 give
 * DPOINT_INDEX, and the result is never null.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * Which page the login dialog opens: the d-point index or the terms of use of the store config.
 */
public enum LoginUrlType {
    DPOINT_INDEX(0),
    TOS(1);

    private final int value;

    LoginUrlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LoginUrlType getDefault() {
        return DPOINT_INDEX;
    }

    /** @return the type for the value; an unknown value gives the default */
    public static LoginUrlType fromValue(int value) {
        for (LoginUrlType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return getDefault();
    }
}
