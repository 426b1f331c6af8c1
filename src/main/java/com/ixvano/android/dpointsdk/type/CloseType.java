/*
 * Maps stored integer codes to close behaviours and back. fromValue scans values() for an exact
 * code match, so 1 yields CLOSE while 5 or -1 fall back to BACK_TO_CARD through getDefault.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * Where closing an SDK screen leads: back to the card, or just closed.
 */
public enum CloseType {
    BACK_TO_CARD(0),
    CLOSE(1);

    private final int value;

    CloseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CloseType getDefault() {
        return BACK_TO_CARD;
    }

    /** @return the type for the value; an unknown value gives the default */
    public static CloseType fromValue(int value) {
        for (CloseType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return getDefault();
    }
}
