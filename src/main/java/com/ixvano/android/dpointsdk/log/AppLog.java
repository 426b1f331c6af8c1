/*
 * Thin static wrappers over android.util.Log that put the prefix before each tag, so the tag
 * "BaseTask" logs as "dpointsdk.BaseTask". The trace, enter and exit calls log at verbose level
 * with a leading word. exitWithError and the warning calls log at warn level. debug, log, info and
 * error log at their matching levels, and the overloads taking a Throwable also log its stack
 * trace.
 */
package com.ixvano.android.dpointsdk.log;

import android.util.Log;

/**
 * The SDK's log: every call writes one line to the Android log under the SDK's tag prefix.
 */
public final class AppLog {
    private static final String PREFIX = "dpointsdk.";

    /**
     * Private so the class is used only through its static methods.
     */
    private AppLog() {
    }

    public static void traceStart(String tag, String msg) { Log.v(PREFIX + tag, "start " + msg); }
    public static void traceEnd(String tag, String msg) { Log.v(PREFIX + tag, "end " + msg); }
    public static void enter(String tag, String msg) { Log.v(PREFIX + tag, "enter " + msg); }
    public static void exit(String tag, String msg) { Log.v(PREFIX + tag, "exit " + msg); }
    public static void exitWithError(String tag, String msg) { Log.w(PREFIX + tag, "exit with error " + msg); }
    public static void debug(String tag, String msg) { Log.d(PREFIX + tag, msg); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(PREFIX + tag, msg, t); }
    public static void info(String tag, String msg) { Log.i(PREFIX + tag, msg); }
    public static void warn(String tag, String msg) { Log.w(PREFIX + tag, msg); }
    public static void error(String tag, String msg) { Log.e(PREFIX + tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(PREFIX + tag, msg, t); }
    public static void log(String tag, String msg) { Log.d(PREFIX + tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(PREFIX + tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(PREFIX + tag, msg); }
    public static void logWarning(String tag, String msg) { Log.w(PREFIX + tag, msg); }
    public static void logError(String tag, String msg) { Log.e(PREFIX + tag, msg); }
}
