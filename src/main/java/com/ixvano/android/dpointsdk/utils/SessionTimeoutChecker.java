/*
 * Compares the stored pause time with the current wall clock in milliseconds. TIMEOUT_MILLIS is
 * 600000 and the test is strictly greater, so a pause exactly 600000 ms ago is not yet a timeout
 * while 600001 ms is.
 */
package com.ixvano.android.dpointsdk.utils;

/**
 * Whether the card screen's session has run out: more than ten minutes since its last pause.
 * A last pause time of 0 means it was never paused, which is no timeout.
 */
public class SessionTimeoutChecker {
    static final long TIMEOUT_MILLIS = 10 * 60 * 1000L;
    private final long lastPauseTimeMillis;

    public SessionTimeoutChecker(long lastPauseTimeMillis) {
        this.lastPauseTimeMillis = lastPauseTimeMillis;
    }

    public boolean isTimeout() {
        return lastPauseTimeMillis != 0 && System.currentTimeMillis() - lastPauseTimeMillis > TIMEOUT_MILLIS;
    }
}
