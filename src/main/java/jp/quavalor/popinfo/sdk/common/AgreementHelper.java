/*
 * Stores the opt-in completion flag under one preference key: prepare clears it, complete sets it,
 * and isCompleted reads it back.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;

/**
 * Marks the opt-in as under way (prepare, before the agreement) and as ended (complete).
 */
public final class AgreementHelper {

	private AgreementHelper() {
	}

	public static void prepare(Activity activity) {
		// Clearing the flag first means an opt-in that is cut short still reads as not completed.
		PopinfoPrefs.putBoolean(activity, "popinfo_optin_completed", false);
	}

	public static void complete(Activity activity) {
		PopinfoPrefs.putBoolean(activity, "popinfo_optin_completed", true);
	}

	public static boolean isCompleted(android.content.Context context) {
		return PopinfoPrefs.getBoolean(context, "popinfo_optin_completed");
	}
}
