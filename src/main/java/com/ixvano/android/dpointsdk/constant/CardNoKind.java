/*
 * Card registration state as a two-value enum whose getValue gives its string form, "0" or "1".
 */
package com.ixvano.android.dpointsdk.constant;

/**
 * Whether the member has registered a plastic point card ("1") or uses only the online card ("0").
 */
public enum CardNoKind {
    NON_REGISTERED("0"),
    REGISTERED("1");

    private final String value;

    CardNoKind(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
