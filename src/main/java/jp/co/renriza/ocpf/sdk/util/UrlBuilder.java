/*
 * Joins an API base URL to a resource path and reads string settings from the application's
 * manifest meta-data.
 */
package jp.co.renriza.ocpf.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's URLs and settings. The settings OCPF_API_BASE_URL, OCPF_COMPANY_ID and
 * OCPF_AUTH_TOKEN are application meta-data in the app's manifest.
 */
public class UrlBuilder {

	/** The base URL ends with "/"; the resource is appended as it is ("couponUsers?select=display"). */
	public static String buildUrl(String apiBaseUrl, String resourceUrl) {
		// A slash is added only when neither side has one. If both have one, it stays doubled, so
		// "a/" + "/b" gives "a//b".
		if (apiBaseUrl.endsWith("/") || resourceUrl.startsWith("/")) {
			return apiBaseUrl + resourceUrl;
		}
		return apiBaseUrl + "/" + resourceUrl;
	}

	/** The setting's value, or null when it is not set. */
	public static String getConfigValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// metaData is null when the manifest declares none. Bundle.getString also gives null
			// when the value is not a String, such as a number.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
