/*
 * Keeps the SDK's persistent values in one private SharedPreferences file. Typed get and put
 * helpers return false, null and 0 when a key is absent. Named accessors cover the popinfo id, the
 * token, the alarm times and the push and location opt-in state. Writes use apply, so they are
 * queued to disk without blocking the caller. The two agreement checks combine stored values with
 * PopinfoConfig's manifest switches.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 *
 * needsPushAgreement and needsLocationAgreement tell whether that opt-in question is still to
 * be asked: the feature is in use, not skipped, and not yet answered (popinfo_agreement_push /
 * popinfo_agreement_location). Both opt-in flows ask while they are true, and the answers
 * themselves are kept by setPushAgreed / setLocationAgreed and read with isPushEnabled /
 * isLocationEnabled.
 */
public final class PopinfoPrefs {

	private static final String PREFS_NAME = "jp.quavalor.popinfo.sdk";

	private PopinfoPrefs() {
	}

	/**
	 * Looked up on every call and never cached here; any Context of the app reaches the same named
	 * file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		// An absent key reads as false, which the agreement checks depend on: an unset agreement
		// key means the question is still open.
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static String getPopinfoId(Context context) {
		return getString(context, "popinfo_id");
	}

	public static String getToken(Context context) {
		return getString(context, "popinfo_token");
	}

	/**
	 * AlarmScheduler reads these times as the wall-clock time of the next due run. JobWorkHandler
	 * writes 0 after the work is done, so the following schedule call is not skipped as already
	 * pending.
	 */
	public static void setAliveCheckTime(Context context, long time) {
		putLong(context, "popinfo_alive_check_time", time);
	}

	public static void setCompleteCheckTime(Context context, long time) {
		putLong(context, "popinfo_complete_check_time", time);
	}

	public static void setDailyAlarmTime(Context context, long time) {
		putLong(context, "popinfo_daily_alarm_time", time);
	}

	/**
	 * All three must hold: push is in use, the question is not skipped in config, and
	 * popinfo_agreement_push is unset. That key is a different one from push_enabled, which
	 * setPushAgreed writes.
	 */
	public static boolean needsPushAgreement(Context context) {
		return PopinfoConfig.usesPush(context) && !PopinfoConfig.isSkipPushAgreement(context)
				&& !getBoolean(context, "popinfo_agreement_push");
	}

	public static void setPushAgreed(Context context, boolean agreed) {
		putBoolean(context, "push_enabled", agreed);
	}

	public static boolean isPushEnabled(Context context) {
		return getBoolean(context, "push_enabled");
	}

	/**
	 * Unlike push, there is no skip switch here; any configured location source makes the question
	 * apply while popinfo_agreement_location is unset.
	 */
	public static boolean needsLocationAgreement(Context context) {
		return PopinfoConfig.usesAnyLocation(context) && !getBoolean(context, "popinfo_agreement_location");
	}

	public static void setLocationAgreed(Context context, boolean agreed) {
		putBoolean(context, "location_enabled", agreed);
	}

	public static boolean isLocationEnabled(Context context) {
		return getBoolean(context, "location_enabled");
	}
}
