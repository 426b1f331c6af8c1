/*
 * Holds what a failed call left to report, for the screens' error handling.
 */
package com.ixvano.android.dpointsdk.error;

import com.ixvano.android.dpointsdk.constant.ApiResultCode;

/**
 * A failed API call: its HTTP status (-1 when no answer came) and the result code it carried.
 */
public class ApiError {
    /**
     * HttpTaskFragment passes -1 when the token fetch fails; the result code is null when no code
     * was parsed from a response.
     */
    private final int httpStatus;
    private final ApiResultCode resultCode;

    public ApiError(int httpStatus, ApiResultCode resultCode) {
        this.httpStatus = httpStatus;
        this.resultCode = resultCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public ApiResultCode getResultCode() {
        return resultCode;
    }
}
