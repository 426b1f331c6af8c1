/*
 * Writes the SDK's debug, info and verbose log lines under one fixed tag, and reads the
 * application flags to tell whether the host app was built debuggable.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper with the tag "Popinfo".
 */
public final class PLog {

	private static final String TAG = "Popinfo";

	private PLog() {
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void v(String message) {
		Log.v(TAG, message);
	}

	/**
	 * True when the host app is a debug build.
	 */
	public static boolean isDebugSdk(Context context) {
		// A bit test on the flags, which is nonzero only when FLAG_DEBUGGABLE is set, so a release
		// build of the host app gives false.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
