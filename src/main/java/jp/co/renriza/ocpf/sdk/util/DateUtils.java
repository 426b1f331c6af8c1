/*
 * Formats the current time in the device's default time zone, with a numeric offset.
 */
package jp.co.renriza.ocpf.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date stamp for the SDK's own errors.
 */
public class DateUtils {

	public static String currentDate() {
		// Locale.US keeps the digits and separators ASCII whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
	}
}
