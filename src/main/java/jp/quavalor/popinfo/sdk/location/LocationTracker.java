/*
 * Starts the repeating location upload and does one immediate send on a background thread. Each
 * send reads the stored popinfo id and the last known location and posts them to the server's
 * locations path. Each ACTION_LOCATION_UPDATE alarm calls sendLocation again through
 * JobWorkHandler.
 */
package jp.quavalor.popinfo.sdk.location;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.manager.AlarmScheduler;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * Sends the device's location to the Popinfo server, now and then with each location alarm.
 */
public class LocationTracker {

	public static void start(final Context context) {
		// The hourly alarm is set first. It only takes effect when GPS location is configured and
		// the user agreed.
		AlarmScheduler.scheduleLocationUpdate(context);
		SdkManagerHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				sendLocation(context);
			}
		});
	}

	/**
	 * Runs on a background thread.
	 */
	public static void sendLocation(Context context) {
		String popinfoId = PopinfoPrefs.getPopinfoId(context);
		Location location = LocationHelper.getLastLocation(context);
		// Nothing is sent before registration or without a known location, and no error is
		// reported.
		if (popinfoId == null || location == null) {
			return;
		}
		try {
			// accuracy is in metres and time is the fix's own time, which can be much older than
			// the send.
			SdkManagerHelper.request("POST", "users/android/" + popinfoId + "/locations/", new JSONObject()
					.put("lat", location.getLatitude())
					.put("lng", location.getLongitude())
					.put("accuracy", location.getAccuracy())
					.put("time", location.getTime()));
		} catch (IOException | JSONException e) {
			PLog.i("[LocationTracker] location not sent: " + e);
		}
	}
}
