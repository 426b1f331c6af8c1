/*
 * Opens the SDK's activities and keeps the segment choices. Each screen class comes from the
 * manifest meta-data and is loaded by name. A missing or unloadable name falls back to the SDK
 * class where there is one, else to null, and opening a null target does nothing but return false.
 * Message screens get the message id as an extra, and any start from a non-Activity context gets a
 * new task. Segments are saved per campaign in the local database and then posted to the server
 * when the device is registered.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.quavalor.popinfo.sdk.PopinfoList;
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseSettings;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;

/**
 * Opens the SDK's screens and keeps the segments.
 *
 * The app names its screens in the manifest meta-data POPINFO_LIST_CLASS,
 * POPINFO_MESSAGE_VIEW_CLASS, POPINFO_SETTINGS_CLASS and POPINFO_SEGMENT_CLASS. Without them the
 * list is PopinfoList and the settings PopinfoBaseSettings; the message view and the segment
 * settings have no SDK default.
 */
public class ScreenAndSegmentManager {

	public static final String EXTRA_MESSAGE_ID = "popinfo_msg_id";

	/**
	 * Returns the fallback when the meta-data is absent or the named class cannot be loaded. The
	 * failure is only logged.
	 */
	private static Class<?> configured(Context context, String key, Class<?> fallback) {
		String name = PopinfoConfig.getStringMeta(context, key);
		if (name == null) {
			return fallback;
		}
		try {
			// The name must be fully qualified for forName to find it.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			PLog.i("[ScreenAndSegmentManager] " + key + " not found: " + name);
			return fallback;
		}
	}

	private static Intent intent(Context context, Class<?> target, long msgId) {
		Intent intent = new Intent(context, target);
		// A negative id means no message, so the list and settings screens get no extra.
		if (msgId >= 0) {
			intent.putExtra(EXTRA_MESSAGE_ID, msgId);
		}
		// Notification intents and non-Activity callers need a new task to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * A null target returns false without starting anything. This is how an absent message view or
	 * segment screen shows up to callers.
	 */
	private static boolean open(Context context, Class<?> target, long msgId) {
		if (target == null) {
			return false;
		}
		context.startActivity(intent(context, target, msgId));
		return true;
	}

	/**
	 * The intent that shows a message: the message view, or the list when the app names none.
	 */
	public static Intent messageIntent(Context context, long msgId) {
		// Example: with no POPINFO_MESSAGE_VIEW_CLASS, a notification opens the list (PopinfoList
		// unless configured) with no message id.
		Class<?> target = configured(context, "POPINFO_MESSAGE_VIEW_CLASS", null);
		return target != null ? intent(context, target, msgId)
				: intent(context, configured(context, "POPINFO_LIST_CLASS", PopinfoList.class), -1);
	}

	/**
	 * Back to the app's launcher screen, closing this one.
	 */
	public static void openMain(Activity activity) {
		// The launch intent is null when the app has no launcher activity, and then only the
		// current screen closes.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch != null) {
			// CLEAR_TOP finishes the screens above the launcher activity when it is already in the
			// task.
			activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// Finishes the caller whether or not a launch intent was found.
		activity.finish();
	}

	public static void openUrl(Context context, String url, long msgId) throws InvalidArgumentException {
		// Both a message id and a non-empty url are required; the id is used only for the error
		// text.
		if (msgId < 0 || TextUtils.isEmpty(url)) {
			throw new InvalidArgumentException("message " + msgId + " has no url to open");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showMessageView(Context context, long msgId) {
		// With no configured message view, the target is null and only a log line results.
		showMessageView(context, msgId, configured(context, "POPINFO_MESSAGE_VIEW_CLASS", null));
	}

	public static void showMessageView(Context context, long msgId, Class<?> target) {
		if (!open(context, target, msgId)) {
			PLog.i("[ScreenAndSegmentManager] no message view");
		}
	}

	public static void showMessageView(Context context, PopinfoMessage message) {
		showMessageView(context, message.getId());
	}

	public static void showMessageView(Context context, PopinfoMessage message, Class<?> target) {
		showMessageView(context, message.getId(), target);
	}

	public static void openList(Context context) {
		// Falls back to PopinfoList when no list class is configured or it cannot be loaded.
		open(context, configured(context, "POPINFO_LIST_CLASS", PopinfoList.class), -1);
	}

	public static void openList(Context context, Class<?> target) {
		open(context, target, -1);
	}

	public static void openSettings(Context context) {
		// Falls back to PopinfoBaseSettings in the same way.
		open(context, configured(context, "POPINFO_SETTINGS_CLASS", PopinfoBaseSettings.class), -1);
	}

	public static void openSettings(Context context, Class<?> target) {
		open(context, target, -1);
	}

	/**
	 * @return false when the app names no segment screen
	 */
	public static boolean showSegmentSettings(Context context) {
		return open(context, configured(context, "POPINFO_SEGMENT_CLASS", null), -1);
	}

	public static boolean showSegmentSettings(Context context, Class<?> target) {
		return open(context, target, -1);
	}

	/**
	 * The saved segments as maps of "key_id" (the campaign) and "value_id" (the segment key):
	 * with all, those of every campaign, else those of the campaign saved last.
	 */
	public static ArrayList<HashMap<String, String>> loadSegments(Context context, boolean all) {
		// The subquery picks the campaign of the newest row by rowid, so all is false returns only
		// the campaign saved last.
		String where = all ? null : "campaign_id = (SELECT campaign_id FROM segments ORDER BY rowid DESC LIMIT 1)";
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try (Cursor cursor = MessageRepository.db(context).query("segments",
				new String[] { "campaign_id", "segment" }, where, null, null, null, "rowid")) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key_id", cursor.getString(0));
				map.put("value_id", cursor.getString(1));
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Replaces the campaign's segments and sends them to the Popinfo server.
	 */
	public static boolean saveSegments(final Context context, final String campaignId, final String[] segKeys) {
		// A null campaign or key array saves nothing and returns false. An empty array clears the
		// campaign's segments.
		if (campaignId == null || segKeys == null) {
			return false;
		}
		SQLiteDatabase db = MessageRepository.db(context);
		// The delete and the inserts are one transaction, so a failure leaves the old segments in
		// place.
		db.beginTransaction();
		try {
			// Deleting first makes the save a full replacement, since the table has no key.
			db.delete("segments", "campaign_id = ?", new String[] { campaignId });
			for (String key : segKeys) {
				ContentValues values = new ContentValues();
				values.put("campaign_id", campaignId);
				values.put("segment", key);
				db.insert("segments", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Without an id, the segments are kept locally only, and the result is still true.
		final String popinfoId = PopinfoPrefs.getPopinfoId(context);
		if (popinfoId != null) {
			SdkManagerHelper.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						// The server gets the same campaign and keys. A failure is only logged,
						// and the local save stays.
						SdkManagerHelper.request("POST", "users/android/" + popinfoId + "/segments/", new JSONObject()
								.put("campaign_id", campaignId)
								.put("segments", new JSONArray(Arrays.asList(segKeys))));
					} catch (IOException | JSONException e) {
						PLog.i("[ScreenAndSegmentManager] segments not sent: " + e);
					}
				}
			});
		}
		return true;
	}
}
