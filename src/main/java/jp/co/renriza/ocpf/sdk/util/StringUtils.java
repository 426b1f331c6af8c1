/*
 * Treats null and the zero-length string as empty; whitespace counts as content.
 */
package jp.co.renriza.ocpf.sdk.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		
		if (value == null || "".equals(value)) {
			return true;
		}
		
		return false;
	}
}
