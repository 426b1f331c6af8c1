/*
 * Maps the result_code strings of API responses to constants. fromValue scans the constants in
 * declaration order and compares strings exactly, so a null, unknown or differently padded code
 * yields null, which callers must handle.
 */
package com.ixvano.android.dpointsdk.constant;

/**
 * The API's result_code values (the "common" block of each response).
 */
public enum ApiResultCode {
    API_RESULT_OK("0000"),
    API_RESULT_OK_BUSINESS_PREMIUM("0001"),
    ERR_NO_MEMBER("1001"),
    ERR_BUSINESS_PREMIUM("1002"),
    ERR_NO_ONLINE_CARD("1003"),
    ERR_MIXED_CARD_NUMBER("1004"),
    ERR_TEMP_CARD_INVALID("1005");

    private final String value;

    ApiResultCode(String value) {
        this.value = value;
    }

    /** @return the code for the value, or null for an unknown or missing value */
    public static ApiResultCode fromValue(String value) {
        for (ApiResultCode code : values()) {
            if (code.value.equals(value)) {
                return code;
            }
        }
        return null;
    }
}
