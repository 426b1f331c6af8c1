/*
 * Reads and writes the user id in a private SharedPreferences file, and reads the API base URL,
 * company id and auth token through UrlBuilder.getConfigValue.
 */
package jp.co.renriza.ocpf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static String getUserId(final Context ctx) {
        final SharedPreferences pref = getPreferences(ctx);
        // A null context yields an empty id instead of an exception.
        if (pref == null) {
            return "";
        }
        // A missing key also yields the empty default.
        String userId = pref.getString("ocpf_user_id", "");

        if (userId == null || userId.length() == 0) {
            // A missing user id is not treated as an error.
        }
        return userId;
    }

    public static boolean saveUserId(final Context ctx, final String userId) {
        final SharedPreferences pref = getPreferences(ctx);
        // Refuses a null context and a null or empty id, returning false without writing anything.
        if (pref == null || StringUtils.isEmpty(userId)) {
            return false;
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("ocpf_user_id", userId);
        // commit writes synchronously on the calling thread.
        editor.commit();
        return true;
    }

    public static String getApiBaseUrl(final Context ctx) {
        return UrlBuilder.getConfigValue(ctx, "OCPF_API_BASE_URL");
    }

    public static String getCompanyId(final Context ctx) {
        return UrlBuilder.getConfigValue(ctx, "OCPF_COMPANY_ID");
    }

    public static String getAuthToken(final Context ctx) {
        return UrlBuilder.getConfigValue(ctx, "OCPF_AUTH_TOKEN");
    }

    private static SharedPreferences getPreferences(final Context ctx) {
        // Callers treat this null as meaning there are no preferences.
        if (ctx == null) {
            return null;
        }
        final String ocpf_pref_file = "jp.co.renriza.ocpf.sdk";
        return ctx.getSharedPreferences(ocpf_pref_file,
                Context.MODE_PRIVATE);
    }

}
