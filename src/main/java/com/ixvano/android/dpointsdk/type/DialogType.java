/*
 * Converts between the integer codes 0 to 3 and the dialog kinds. fromValue walks values() looking
 * for an equal code, so 2 gives NO_MEMBER_EXPLAIN, while any code outside 0 to 3 returns
 * DEFAULT_LOGIN, which is also the entry for 3.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * The dialog LoginActivity shows.
 */
public enum DialogType {
    NO_EXPLAIN_DIALOG(0),
    BUSINESS_PREMIUM_MEMBER_EXPLAIN(1),
    NO_MEMBER_EXPLAIN(2),
    DEFAULT_LOGIN(3);

    private final int value;

    DialogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DialogType getDefault() {
        return DEFAULT_LOGIN;
    }

    /** @return the type for the value; an unknown value gives the default */
    public static DialogType fromValue(int value) {
        for (DialogType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return getDefault();
    }
}
