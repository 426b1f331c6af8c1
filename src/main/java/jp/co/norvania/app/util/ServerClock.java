/*
 * Estimates the current server time in seconds from one saved server timestamp plus the time
 * elapsed since it was saved. Elapsed time comes from SystemClock.elapsedRealtime, so changes to
 * the device clock do not affect the result.
 */
package jp.co.norvania.app.util;

import android.os.SystemClock;

public class ServerClock {

    private static long serverSeconds = 0;
    private static long bootSeconds = 0;

    public static long currentServerTime()
    {
        long currentSeconds = SystemClock.elapsedRealtime() / 1000;
        // Before setServerTime is first called, both fields are 0, so the result is seconds since
        // boot.
        return serverSeconds + (currentSeconds - bootSeconds);
    }

    public static void setServerTime(long seconds)
    {
        serverSeconds = seconds;
        bootSeconds = SystemClock.elapsedRealtime() / 1000;
    }
}
