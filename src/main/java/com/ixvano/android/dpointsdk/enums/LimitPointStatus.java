/*
 * Maps the wire value of the point use limit setting, "0" or "1", to a constant.
 */
package com.ixvano.android.dpointsdk.enums;

/**
 * Point use limit setting state (limit_avail_d_pt_state, general response G001).
 */
public enum LimitPointStatus {
    NOT_USE("0"),
    SET("1");

    private final String value;

    LimitPointStatus(String value) {
        this.value = value;
    }

    /** @return the state, or null for an unknown or missing value */
    public static LimitPointStatus fromValue(String value) {
        // Linear scan over the constants; null or any other string matches none, so callers must
        // handle a null result.
        for (LimitPointStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
