/*
 * Converts the integer marker to a banner kind. It has no getDefault: fromValue returns NONE
 * directly when no constant matches, so 1 yields INTERNAL, while 2 or -1 yield NONE.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * Marks a banner built by the SDK itself rather than read from the store config (0: none).
 */
public enum InternalBannerType {
    NONE(0),
    INTERNAL(1);

    private final int value;

    InternalBannerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the type for the value; an unknown value gives NONE */
    public static InternalBannerType fromValue(int value) {
        for (InternalBannerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
