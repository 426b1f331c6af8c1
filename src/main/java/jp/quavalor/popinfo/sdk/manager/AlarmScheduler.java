/*
 * Sets each periodic SDK alarm through AlarmUtils. The daily, alive and complete checks store
 * their next due time in PopinfoPrefs, so a second call while one is pending does nothing.
 * JobWorkHandler does the work when an alarm fires, resets the stored time to 0 and calls back
 * here to set the next one. Location and Wi-Fi alarms depend on the config and on the user's
 * location answer.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import jp.quavalor.popinfo.sdk.common.AlarmUtils;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

/**
 * Sets the SDK's periodic alarms. JobWorkHandler does their work and sets each one again.
 */
public class AlarmScheduler {

	public static final String ACTION_DAILY_ALARM = "jp.quavalor.popinfo.sdk.action.DAILY_ALARM";
	public static final String ACTION_CHECK_APP_ALIVE = "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE";
	public static final String ACTION_WIFI_SCAN_RESULTS = "jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS";
	public static final String ACTION_LOCATION_UPDATE = "jp.quavalor.popinfo.sdk.action.LOCATION_UPDATE";
	public static final String ACTION_BLUETOOTH_STATE_CHANGED = "jp.quavalor.popinfo.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED";
	public static final String ACTION_COMPLETE_CHECK = "jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK";

	/**
	 * Safe to call repeatedly only for the three stored-time alarms. Wi-Fi starts a new scan and
	 * location sets its alarm again on every call.
	 */
	static void scheduleAll(Context context) {
		scheduleDailyAlarm(context);
		scheduleWifiScan(context);
		scheduleLocationUpdate(context);
		scheduleBluetoothScan(context);
		scheduleAliveCheck(context);
		scheduleCompleteCheck(context);
	}

	/**
	 * Sets the alarm unless one is pending, that is unless the stored time of the next run is
	 * still ahead.
	 */
	private static void schedule(Context context, String timeKey, long interval, String action) {
		long now = System.currentTimeMillis();
		// Example: the stored daily time is 0 after JobWorkHandler's reset, so 0 > now is false
		// and a new alarm is set. A call one hour later finds the time still 23 hours ahead and
		// returns.
		if (PopinfoPrefs.getLong(context, timeKey) > now) {
			return;
		}
		// The stored time uses the wall clock so it can be compared across process restarts.
		PopinfoPrefs.putLong(context, timeKey, now + interval);
		// The alarm itself counts from elapsedRealtime, so it is not affected by changes to the
		// wall clock.
		AlarmUtils.setAlarm(context, SystemClock.elapsedRealtime() + interval, action);
	}

	public static void scheduleDailyAlarm(Context context) {
		schedule(context, "popinfo_daily_alarm_time", AlarmManager.INTERVAL_DAY, ACTION_DAILY_ALARM);
	}

	public static void scheduleAliveCheck(Context context) {
		schedule(context, "popinfo_alive_check_time", AlarmManager.INTERVAL_HALF_DAY, ACTION_CHECK_APP_ALIVE);
	}

	/**
	 * Until the device has its popinfo id, the registration is checked again after a minute.
	 */
	public static void scheduleCompleteCheck(Context context) {
		if (PopinfoPrefs.getPopinfoId(context) == null) {
			// Repeats every minute until the id is stored, after which no new alarm is set.
			schedule(context, "popinfo_complete_check_time", 60000L, ACTION_COMPLETE_CHECK);
		}
	}

	public static void scheduleLocationUpdate(Context context) {
		if (PopinfoConfig.usesGpsLocation(context) && PopinfoPrefs.isLocationEnabled(context)) {
			// There is no stored time here, so each call sets the alarm again.
			AlarmUtils.setAlarm(context, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, ACTION_LOCATION_UPDATE);
		}
	}

	/**
	 * Starts a Wi-Fi scan; PopinfoReceiver cancels the time-out alarm when the results arrive.
	 */
	@SuppressWarnings("deprecation")
	public static void scheduleWifiScan(Context context) {
		if (PopinfoConfig.usesWifiLocation(context) && PopinfoPrefs.isLocationEnabled(context)) {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// startScan is deprecated and can be refused by the platform, but the time-out alarm
			// is set either way.
			wm.startScan();
			// 30 seconds after the scan starts, JobWorkHandler logs a time-out unless
			// PopinfoReceiver has cancelled this alarm.
			AlarmUtils.setAlarm(context, SystemClock.elapsedRealtime() + 30000L, ACTION_WIFI_SCAN_RESULTS);
		}
	}

	/**
	 * iBeacon sources are not scanned by this build, so there is nothing to set.
	 */
	public static void scheduleBluetoothScan(Context context) {
		if (PopinfoConfig.usesBeaconLocation(context)) {
			PLog.i("[AlarmScheduler] iBeacon scanning is not part of this build");
		}
	}
}
