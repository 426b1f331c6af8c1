/*
 * Builds an event as JSON and posts it to the server's events path for the stored popinfo id.
 * Events are dropped when the device has no id yet, or when tracking is off in config and the
 * caller has not set unsafe. The request runs on a background thread, so track returns as soon as
 * the body is built.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * Sends tracked events of a registered device to the Popinfo server.
 */
public class EventTracker {

	public static boolean track(Context context, String eventType, List<PopinfoEventItem> items) {
		// Keeps the configured tracking switch in force.
		return track(context, eventType, items, false);
	}

	/**
	 * @param unsafe true sends even when POPINFO_USES_EVENT_TRACKING is false
	 * @return whether the event is being sent
	 */
	public static boolean track(final Context context, String eventType, List<PopinfoEventItem> items, boolean unsafe) {
		final String popinfoId = PopinfoPrefs.getPopinfoId(context);
		// Both conditions return false before anything is built. An unregistered device never
		// sends, even when unsafe is true.
		if ((!unsafe && !PopinfoConfig.usesEventTracking(context)) || popinfoId == null) {
			return false;
		}
		final JSONObject body = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// An empty list is allowed and gives an empty items array, as the alive check sends.
			for (PopinfoEventItem item : items) {
				array.put(new JSONObject().put("key", item.getKey()).put("value", item.getValue()));
			}
			// time is the device clock at the moment of the call, not at sending.
			body.put("type", eventType).put("items", array).put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			return false;
		}
		// true only means the request was queued. A network or server failure is logged on the
		// background thread and never reaches the caller.
		SdkManagerHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					SdkManagerHelper.request("POST", "users/android/" + popinfoId + "/events/", body);
				} catch (IOException | JSONException e) {
					PLog.i("[EventTracker] event not sent: " + e);
				}
			}
		});
		return true;
	}

	/**
	 * A mutable one-element list, so callers can add more items.
	 */
	public static List<PopinfoEventItem> createEventList(String key, String value) {
		List<PopinfoEventItem> list = new ArrayList<PopinfoEventItem>();
		list.add(new PopinfoEventItem(key, value));
		return list;
	}
}
