/*
 * Schedules one-shot wakeup alarms, each of which broadcasts its given action to PopinfoReceiver.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.PopinfoReceiver;

/**
 * The SDK's alarms: each one is a broadcast of its action to PopinfoReceiver, which hands it on to
 * PopinfoJobService.
 */
public final class AlarmUtils {

	private AlarmUtils() {
	}

	static PendingIntent alarmIntent(Context context, String action) {
		Intent intent = new Intent(action).setClass(context, PopinfoReceiver.class);
		// Request code 0 is used for every action. Intents that differ by action are still
		// distinct, and the same action reuses one PendingIntent. Setting an alarm again therefore
		// replaces the earlier alarm for that action only.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * @param elapsedRealtimeMillis the time on the elapsed-realtime clock
	 */
	public static void setAlarm(Context context, long elapsedRealtimeMillis, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. set may
		// deliver later than the time asked for on newer Android versions.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtimeMillis, alarmIntent(context, action));
	}
}
