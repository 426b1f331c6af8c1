/*
 * Reads and writes the app's flags, IDs, URLs, counters and text values as separate keys in the
 * default SharedPreferences file. Every getter goes through getPrefs, which loads that file once
 * and then reuses it. Every setter takes the single Editor from getEditor, puts one value and
 * commits at once. Missing-key defaults differ by key: integers give 0, and booleans give false
 * except app_first_start, which gives true. The popinfo, ocpf, member barcode, product barcode and
 * mk auth token strings give null, and the other strings give an empty string.
 */
package jp.co.norvania.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static accessors for the app's values in the default SharedPreferences.
 */
public final class AppPrefs {
    
    /**
     * Cached on first use by getPrefs. After that, calls ignore the Context they are given and
     * return this same instance for the rest of the process.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * One Editor shared by every setter. Anything a caller puts through getEditor without
     * committing is written by the next setter's commit, together with that setter's own value.
     */
    private static SharedPreferences.Editor editor;
    
    
    /**
     * Returns 0 when the key was never written, so a stored 0 and an absent value read the same.
     */
    public static int getSegmentBirthMonth(final Context context) {
        return getPrefs(context).getInt("norvania_segment_birthmonth", 0);
    }
    
    
    public static boolean isSegmentRegistered(final Context context) {
        return getPrefs(context).getBoolean("norvania_segment_registered", false);
    }
    
    
    public static boolean isSegmentSent(final Context context) {
        return getPrefs(context).getBoolean("norvania_segment_sent", false);
    }
    
    
    public static boolean isUsableVersion(final Context context) {
        return getPrefs(context).getBoolean("usable_version", false);
    }
    

    public static boolean isBarcodeDialogDisabled(final Context context) {
        return getPrefs(context).getBoolean("barcode_dialog_disable", false);
    }

    /**
     * Empty string when nothing is stored. Passing null to setDrugAlarm removes the key under the
     * SharedPreferences contract, so this then returns the empty string again.
     */
    public static String getDrugAlarm(Context context) {
        return getPrefs(context).getString("norvania_drug_alarm", "");
    }

    public static String getPointMemberUrl(final Context context) {
        return getPrefs(context).getString("point_member_url", "");
    }


    public static String getAdsDayDate(final Context context) {
        return getPrefs(context).getString("norvania_ads_day_date", "");
    }


    /**
     * 0 when absent, so a fresh install reads as having no coupons.
     */
    public static int getCouponCount(final Context context) {
        return getPrefs(context).getInt("norvania_coupon_count", 0);
    }
    
    private static SharedPreferences getPrefs(final Context context) {
        // The null check makes the load lazy, and the first Context passed in decides which
        // instance is cached.
        if(sharedPrefs == null) {
            sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
        }
        
        return sharedPrefs;
    }
    
    /**
     * Public so callers can batch several puts themselves. The returned object is the same Editor
     * every setter uses, so its pending changes are shared with them.
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        if(editor == null) {
            editor = getPrefs(context).edit();
        }
        
        return editor;
    }
    
    
    public static void setCouponCount(final Context context, final int value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("norvania_coupon_count", value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. That result is dropped here and in every other setter.
        editor.commit();
    }
    
    /**
     * A null value removes the key, which getPopinfoId then reports as null, the same as never
     * set.
     */
    public static void setPopinfoId(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_popinfo_id", value);
        editor.commit();
    }
    
    
    public static void setPushEnabled(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_push_enabled", value);
        editor.commit();
    }
    
    /**
     * Null rather than empty when absent, so callers can tell a never-set ID apart from an empty
     * one.
     */
    public static String getPopinfoId(final Context context) {
        return getPrefs(context).getString("norvania_popinfo_id", null);
    }
    

    public static void setOcpfId(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_ocpf_id", value);
        editor.commit();
    }
    
    
    public static void setLocationEnabled(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_location_enabled", value);
        editor.commit();
    }
    
    /**
     * Uses the same null default as getPopinfoId, so an absent ocpf ID is null.
     */
    public static String getOcpfId(final Context context) {
        return getPrefs(context).getString("norvania_ocpf_id", null);
    }
    
    
    public static void setAdvertisingId(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_advertising_id", value);
        editor.commit();
    }
    
    
    public static void setBtEnabled(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_bt_enabled", value);
        editor.commit();
    }
    
    /**
     * Unlike the popinfo and ocpf getters, this one defaults to an empty string, so callers cannot
     * tell absent from empty.
     */
    public static String getAdvertisingId(final Context context) {
        return getPrefs(context).getString("norvania_advertising_id", "");
    }
    
    
    public static void setMemberBarcodeUrl(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_member_barcode_url", value);
        editor.commit();
    }
    
    public static void setOptinEnded(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_optin_ended", value);
        editor.commit();
    }
    
    public static String getMemberBarcodeUrl(final Context context) {
        // Null until setMemberBarcodeUrl stores a non-null value.
        return getPrefs(context).getString("norvania_member_barcode_url", null);
    }
    
    
    public static void setProductBarcode(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_product_barcode", value);
        editor.commit();
    }
    
    
    public static void setWelcomeCoupon(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_welcome_coupon", value);
        editor.commit();
    }
    
    public static String getProductBarcode(final Context context) {
        return getPrefs(context).getString("norvania_product_barcode", null);
    }
    
    
    /**
     * getMkAuthToken returns null until this is called with a non-null value. Passing null clears
     * the key again.
     */
    public static void setMkAuthToken(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_mk_auth_token", value);
        editor.commit();
    }

    public static void setAppInstalled(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("app_installed", value);
        editor.commit();
    }
    
    public static String getMkAuthToken(final Context context) {
        return getPrefs(context).getString("norvania_mk_auth_token", null);
    }
    

    public static void setMenusData(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_menus_data", value);
        editor.commit();
    }

    /**
     * Storing false here is the only way isAppFirstStart turns false, because that getter defaults
     * to true.
     */
    public static void setAppFirstStart(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("app_first_start", value);
        editor.commit();
    }

    /**
     * Each numbered message setter writes its own key, so the six messages never overwrite one
     * another.
     */
    public static void setVariableMessage1(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message1", value);
        editor.commit();
    }

    public static void setProductScanGuideNotAgain(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("product_scan_guide_not_again", value);
        editor.commit();
    }

    public static boolean isPushEnabled(final Context context) {
        return getPrefs(context).getBoolean("norvania_push_enabled", false);
    }

    public static void setVariableMessage2(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message2", value);
        editor.commit();
    }

    public static void setFavoriteProductGuideNotAgain(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("favorite_product_guide_not_again", value);
        editor.commit();
    }

    public static boolean isLocationEnabled(final Context context) {
        return getPrefs(context).getBoolean("norvania_location_enabled", false);
    }

    public static void setVariableMessage3(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message3", value);
        editor.commit();
    }

    /**
     * Storing either value makes hasOcpfUpdateSuccess true from then on, because that method only
     * checks that the key exists.
     */
    public static void setOcpfUpdateSuccess(final Context context,
                                            final boolean value) {

        final SharedPreferences.Editor editor
                = getEditor(context);
        editor.putBoolean("norvania_ocpf_update_success", value);
        editor.commit();
    }


    public static boolean isBtEnabled(final Context context) {
        return getPrefs(context).getBoolean("norvania_bt_enabled", false);
    }

    public static void setVariableMessage4(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message4", value);
        editor.commit();
    }

    public static void setSegmentRegistered(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_segment_registered", value);
        editor.commit();
    }

    public static boolean isOptinEnded(final Context context) {
        return getPrefs(context).getBoolean("norvania_optin_ended", false);
    }

    public static int getSegmentGender(final Context context) {
        return getPrefs(context).getInt("norvania_segment_gender", 0);
    }

    public static void setVariableMessage5(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message5", value);
        editor.commit();
    }
    
    
    public static void setSegmentSent(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("norvania_segment_sent", value);
        editor.commit();
    }

    /**
     * 0 both when absent and when stored as 0, like the other segment integers.
     */
    public static int getSegmentAge(final Context context) {
        return getPrefs(context).getInt("norvania_segment_age", 0);
    }

    public static void setVariableMessage6(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_variable_message6", value);
        editor.commit();
    }

    /**
     * Read back by isUsableVersion, which returns false until true is stored here.
     */
    public static void setUsableVersion(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("usable_version", value);
        editor.commit();
    }
    
    public static int getSegmentArea(final Context context) {
        return getPrefs(context).getInt("norvania_segment_area", 0);
    }

    public static void setDrugAlarm(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_drug_alarm", value);
        editor.commit();
    }

    public static void setBarcodeDialogDisabled(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("barcode_dialog_disable", value);
        editor.commit();
    }

    public static void setPointMemberUrl(final Context context, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("point_member_url", value);
        editor.commit();
    }

    public static boolean isWelcomeCoupon(final Context context) {
        return getPrefs(context).getBoolean("norvania_welcome_coupon", false);
    }

    /**
     * Stores the date string exactly as given. getAdsDayDate returns an empty string when the key
     * is absent.
     */
    public static void setAdsDayDate(final Context context, final String date) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("norvania_ads_day_date", date);
        editor.commit();
    }

    public static boolean isAppInstalled(final Context context) {
        return getPrefs(context).getBoolean("app_installed", false);
    }


    /**
     * The only boolean here that defaults to true, so a fresh install reads as first start until
     * setAppFirstStart(false) is committed.
     */
    public static boolean isAppFirstStart(final Context context) {
        return getPrefs(context).getBoolean("app_first_start", true);
    }


    public static boolean isProductScanGuideNotAgain(final Context context) {
        return getPrefs(context).getBoolean("product_scan_guide_not_again", false);
    }

    public static boolean isFavoriteProductGuideNotAgain(final Context context) {
        return getPrefs(context).getBoolean("favorite_product_guide_not_again", false);
    }

    /**
     * Empty string when absent, so callers parsing the menus data must handle an empty input.
     */
    public static String getMenusData(final Context context) {
        return getPrefs(context).getString("norvania_menus_data", "");
    }

    /**
     * A stored false and a missing key both return false. Use hasOcpfUpdateSuccess to tell them
     * apart.
     */
    public static boolean isOcpfUpdateSuccess(final Context context) {
        return getPrefs(context).getBoolean("norvania_ocpf_update_success", false);
    }

    /**
     * True once setOcpfUpdateSuccess has run with either true or false, since only the key's
     * presence is checked.
     */
    public static boolean hasOcpfUpdateSuccess(final Context context) {
        return getPrefs(context).contains("norvania_ocpf_update_success");
    }

    /**
     * Empty string when absent, like the other numbered message getters.
     */
    public static String getVariableMessage1(final Context context) {
        return getPrefs(context).getString("norvania_variable_message1", "");
    }

    public static String getVariableMessage2(final Context context) {
        return getPrefs(context).getString("norvania_variable_message2", "");
    }

    public static String getVariableMessage3(final Context context) {
        return getPrefs(context).getString("norvania_variable_message3", "");
    }

    /**
     * Reads the key written by setVariableMessage4, with an empty string as the default.
     */
    public static String getVariableMessage4(final Context context) {
        return getPrefs(context).getString("norvania_variable_message4", "");
    }
    
}
