/*
 * Runs the work of each SDK alarm action on the job service's thread. For the three stored-time
 * alarms, it does the work, resets the stored time to 0 and schedules again. The reset is needed
 * because AlarmScheduler skips an alarm whose stored time is still ahead.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.location.LocationTracker;

/**
 * The work of PopinfoJobService, by intent action. It runs on the service's worker thread.
 */
public class JobWorkHandler {

	public static void handleJobWork(Context context, Class<?> serviceClass, Intent intent) {
		String action = intent.getAction();
		if (AlarmScheduler.ACTION_DAILY_ALARM.equals(action)) {
			// The device data is sent before the next alarm is set, so the day counts from this
			// run.
			SdkManagerHelper.updateDevice(context);
			PopinfoPrefs.setDailyAlarmTime(context, 0L);
			AlarmScheduler.scheduleDailyAlarm(context);
		} else if (AlarmScheduler.ACTION_CHECK_APP_ALIVE.equals(action)) {
			EventTracker.track(context, "_app.alive", new ArrayList<PopinfoEventItem>());
			PopinfoPrefs.setAliveCheckTime(context, 0L);
			AlarmScheduler.scheduleAliveCheck(context);
		} else if (AlarmScheduler.ACTION_COMPLETE_CHECK.equals(action)) {
			if (PopinfoPrefs.getPopinfoId(context) == null) {
				// Registration is tried again only while there is no id. The scheduling that
				// follows stops the minute loop once an id is stored.
				SdkManagerHelper.register(context);
			}
			PopinfoPrefs.setCompleteCheckTime(context, 0L);
			AlarmScheduler.scheduleCompleteCheck(context);
		} else if (AlarmScheduler.ACTION_LOCATION_UPDATE.equals(action)) {
			LocationTracker.sendLocation(context);
			// Location has no stored time, so it is simply set again for the next hour.
			AlarmScheduler.scheduleLocationUpdate(context);
		} else if (AlarmScheduler.ACTION_WIFI_SCAN_RESULTS.equals(action)) {
			// The scan brought no results in time.
			PLog.i("[JobWorkHandler] Wi-Fi scan timed out");
		} else if (AlarmScheduler.ACTION_BLUETOOTH_STATE_CHANGED.equals(action)) {
			AlarmScheduler.scheduleBluetoothScan(context);
		} else {
			// Unknown actions are logged with the service class and otherwise ignored.
			PLog.i("[JobWorkHandler] no work for " + action + " in " + serviceClass.getSimpleName());
		}
	}
}
