/*
 * Static helpers for the runtime permission flow. A permission counts as granted on any device
 * below Android 6.0; from 6.0 on, the check goes to ContextCompat. For each permission, a flag in
 * the default SharedPreferences records whether its first request has finished, and that flag
 * combined with the rationale flag detects "never ask again". Other helpers start a request
 * through a new PermissionFragment, turn a PermissionRationale list into a String array, map
 * permission names to display labels and open the app's system settings page.
 */
package jp.co.norvania.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;

public final class PermissionHelper {
	static int getRequestCode() {
		return 0x45;
	}

	/**
	 * Regex replacement over the whole string, so text holding several names works. For example,
	 * "android.permission.CAMERA,android.permission.SEND_SMS" becomes the camera label, a comma
	 * and "SMS". Every name in an alternation maps to the same group label, and unmatched text is
	 * left as it is.
	 */
	public static String translatePermissionNames(String str) {
		return str.replaceAll("android.permission.READ_CALENDAR|android.permission.WRITE_CALENDAR", "カレンダー")
				.replaceAll("android.permission.CAMERA", "カメラ")
				.replaceAll("android.permission.READ_CONTACTS|android.permission.WRITE_CONTACTS|android.permission.GET_ACCOUNTS", "連絡先")
				.replaceAll("android.permission.ACCESS_COARSE_LOCATION|android.permission.ACCESS_FINE_LOCATION", "位置情報")
				.replaceAll("android.permission.RECORD_AUDIO", "マイク")
				.replaceAll("android.permission.READ_PHONE_STATE|android.permission.CALL_PHONE|android.permission.READ_CALL_LOG|android.permission.WRITE_CALL_LOG|com.android.voicemail.permission.ADD_VOICEMAIL|android.permission.USE_SIP|android.permission.PROCESS_OUTGOING_CALLS", "電話")
				.replaceAll("android.permission.BODY_SENSORS", "ボディーセンサー")
				.replaceAll("android.permission.SEND_SMS|android.permission.RECEIVE_SMS|android.permission.READ_SMS|android.permission.RECEIVE_WAP_PUSH|android.permission.RECEIVE_MMS", "SMS")
				.replaceAll("android.permission.WRITE_EXTERNAL_STORAGE|android.permission.READ_EXTERNAL_STORAGE", "ストレージ");
	}

	/**
	 * Does nothing for a null activity. The settings screen's result comes back to the activity
	 * under requestCode.
	 */
	public static void openAppSettings(Activity activity, int requestCode) {
		if (activity == null) {
			return;
		}
		// Opens the system details page for this app's own package, passed as a "package:" URI.
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		// A destroyed activity starts nothing, so no result comes back for requestCode.
		if (!activity.isDestroyed()) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	static void requestPermissions(Activity activity, PermissionRequest.Callback callback, PermissionRequest.Listener listener, String... permissions) {
		// Each request gets its own new fragment.
		PermissionFragment permissionFragment = new PermissionFragment();
		permissionFragment.startRequest(activity, callback, listener, permissions);
	}

	public static void requestAll(PermissionFragment permissionFragment, List<PermissionRationale> list) {
		permissionFragment.requestPermissionList(list);
	}

	static boolean isGrantedResult(int grantResult) {
		return grantResult == PackageManager.PERMISSION_GRANTED;
	}

	static boolean isPermissionGranted(Context context, String permission) {
		// Returns true below API 23 without checking.
		if (!isMarshmallowOrLater() || androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the first run was already marked finished for this permission and no
	 * rationale is to be shown: the user chose not to be asked again.
	 */
	static boolean isNeverAskAgain(Context context, String permission, boolean showRationale) {
		return isFirstFinished(context, permission) && !showRationale;
	}

	/**
	 * Keeps the list order. An empty list gives an empty array.
	 */
	static String[] toStringArray(List<PermissionRationale> list) {
		String[] permissions = new String[list.size()];
		int i = 0;
		Iterator<PermissionRationale> it = list.iterator();
		while (it.hasNext()) {
			permissions[i] = it.next().getPermission();
			i++;
		}
		return permissions;
	}

	static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	static boolean markFirstFinished(Context context, String permission) {
		// The key is the permission name plus "_first_finished", for example
		// "android.permission.CAMERA_first_finished". commit writes synchronously and returns
		// whether the write succeeded.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(permission + "_first_finished", true).commit();
	}

	static boolean isFirstFinished(Context context, String permission) {
		// Returns false until markFirstFinished has stored true for this permission.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(permission + "_first_finished", false);
	}
}
