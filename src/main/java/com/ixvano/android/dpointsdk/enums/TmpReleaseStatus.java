/*
 * Maps the wire value of the temporary limit release, "0" or "1", to a constant.
 */
package com.ixvano.android.dpointsdk.enums;

/**
 * Temporary release of the point use limit (rem_limit_avail_state, general response G003).
 */
public enum TmpReleaseStatus {
    OFF("0"),
    ON("1");

    private final String value;

    TmpReleaseStatus(String value) {
        this.value = value;
    }

    /** @return the state, or null for an unknown or missing value */
    public static TmpReleaseStatus fromValue(String value) {
        // Linear scan over the constants; null or any other string matches none, so callers must
        // handle a null result.
        for (TmpReleaseStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
