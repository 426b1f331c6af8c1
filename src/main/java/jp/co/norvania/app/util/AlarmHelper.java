/*
 * Schedules and shows the in-app medicine reminder. The JSON saved from a URI's jsonstr parameter
 * holds a service state and a map of alarm entries. scheduleAlarm cancels any pending alarm and
 * parses that JSON. If the state is "1" and at least one entry is enabled, it sets a single
 * AlarmManager alarm for the next enabled time, which opens AlarmActivity. showAlarmNotification
 * and cancelAlarmNotification post and remove a notification under one fixed ID; tapping it opens
 * SplashScreen with a webview URI built from the login URL.
 */
package jp.co.norvania.app.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import jp.co.norvania.app.R;
import jp.co.norvania.app.SplashScreen;
import jp.co.norvania.app.activity.AlarmActivity;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.web.WebUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHelper {

	/**
	 *  保存したアラームのjsonを読み出す
	 */
	public static String readAlarmJson(Context context) {
		return AppPrefs.getDrugAlarm(context);
	}

	/**
	 *  「お薬(アプリ内)」のサービス状態とアラームをJSONから取り出す
	 */
	private static AlarmSchedule parseAlarmSchedule(String json) {
		// An empty schedule has state "" and no entries, which isAlarmEnabled treats as off.
		AlarmSchedule schedule = new AlarmSchedule();
		if (json == null || json.length() <= 0)
			return schedule;
		// A JSON error stops parsing but keeps what was read so far, so a bad later entry leaves
		// the earlier entries in place.
		try {
			JSONObject rootObj = new JSONObject(json);
			schedule.state = rootObj.getString("state");
			// time is an object keyed by names that are never read. Only each value's enabled and
			// time strings are used, and key order does not matter because the times are sorted
			// later.
			JSONObject alarms = rootObj.getJSONObject("time");
			Iterator<String> keys = alarms.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject wrapped = alarms.getJSONObject(key);
				AlarmEntry alarm = new AlarmEntry();
				alarm.enabled = wrapped.getString("enabled");
				alarm.time = wrapped.getString("time");
				schedule.alarms.add(alarm);
			}
		}
		catch (JSONException e) {
		}
		return schedule;
	}

	/**
	 *  URIのjsonstrパラメータのアラーム情報を保存する
	 */
	public static void saveAlarmFromUri(Context context, Uri uri) {
		String jsonStr = uri.getQueryParameter("jsonstr");
		// getQueryParameter returns null when jsonstr is absent, and that null is passed to
		// AppPrefs as it is.
		AppPrefs.setDrugAlarm(context, jsonStr);
	}

	/**
	 *  サービスが有効で、有効なアラームが一つ以上あるかを判定する
	 */
	private static boolean isAlarmEnabled(AlarmSchedule schedule) {
		// Only the exact string "1" counts as on, both for the service state and for each entry.
		boolean enabled = schedule.state.equals("1");
		if (enabled) {
			enabled = false;
			for (AlarmEntry alarm: schedule.alarms) {
				if (alarm.enabled.equals("1")) {
					enabled = true;
					break;
				}
			}
		}
		return enabled;
	}

	/**
	 * Picks the earliest enabled time after the current minute today, or else the earliest enabled
	 * time tomorrow. Times must be zero-padded "HH:mm" strings, because sorting is lexical and
	 * hour and minute are read from fixed positions. Example: at 14:30 with times 08:00 and 14:30,
	 * 14:30 is not later than now, so the alarm goes to 08:00 the next day.
	 */
	private static Calendar nextAlarmTime(AlarmSchedule schedule) {
		ArrayList<String> times = new ArrayList<String>();
		for (AlarmEntry alarm: schedule.alarms) {
			if (alarm.enabled.equals("1"))
				times.add(alarm.time);
		}
		// Lexical order matches clock order only because of the two-digit padding, so "09:00"
		// sorts before "10:00".
		Collections.sort(times);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.SECOND, 0);
		boolean hasTimeAfterCurrent = false;
		for (String time: times) {
			int h = Integer.valueOf(time.substring(0, 2));
			int m = Integer.valueOf(time.substring(3, 5));
			// A time equal to the current hour and minute is skipped, so the minute already in
			// progress is never chosen.
			if (h > cal.get(Calendar.HOUR_OF_DAY) ||
			    (h == cal.get(Calendar.HOUR_OF_DAY) && m > cal.get(Calendar.MINUTE))){
				hasTimeAfterCurrent = true;
				cal.set(Calendar.HOUR_OF_DAY, h);
				cal.set(Calendar.MINUTE, m);
				break;
			}
		}

		// When called from scheduleAlarm, times is never empty here, because isAlarmEnabled
		// already required an enabled entry.
		if (!hasTimeAfterCurrent && times.size() > 0) {
			int h = Integer.valueOf(times.get(0).substring(0, 2));
			int m = Integer.valueOf(times.get(0).substring(3, 5));
			// The day is added before hour and minute are set, so Calendar rolls over month and
			// year ends.
			cal.add(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
		}
		return cal;
	}
	
	/**
	 *  アラームをタイマーにセットする
	 */
	public static void scheduleAlarm(Context context) {
		// Every call uses the same activity Intent and request code 0, so this PendingIntent
		// matches the one from any earlier call.
		Intent alarmIntent = new Intent(context, AlarmActivity.class);
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first means that a disabled schedule leaves no alarm behind and an enabled
		// one never has two alarms pending.
		alarmManager.cancel(pendingIntent);

		String json = AlarmHelper.readAlarmJson(context);
		AlarmSchedule schedule = AlarmHelper.parseAlarmSchedule(json);
		if (!AlarmHelper.isAlarmEnabled(schedule))
			return;

		Calendar cal = AlarmHelper.nextAlarmTime(schedule);
		// On API 21 and later, setAlarmClock gives an exact, user-visible alarm and reuses the
		// same PendingIntent as its show intent. API 19 and 20 use setExact, because set may be
		// deferred there. Older versions use set, which is exact before API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntent), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

	/**
	 *  アラーム通知をトレイに表示する
	 */
	public static void showAlarmNotification(Context context) {
		/*
		 * notificationを作成する
		 */
		final int NOTIFICATION_ID = 1000;

		Uri uri = AlarmHelper.buildWebViewUri(context);

		Intent notifyIntent = new Intent(context, SplashScreen.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notifyIntent.setData(uri);
		final PendingIntent previousPendingIntent = PendingIntent.getActivity(  context.getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent pIntent = new Intent(context, SplashScreen.class);
		pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		pIntent.setData(uri);

		// Both intents have the same component and data and request code 0, so with
		// FLAG_UPDATE_CURRENT they resolve to one PendingIntent. A tap on the body and a tap on
		// the action button open the same screen with the same URI.
		PendingIntent pendingIntent = PendingIntent.getActivity(  context.getApplicationContext(), 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_notification_alarm);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		builder.setContentTitle(context.getString(R.string.alarm_notification_title));
		builder.setContentText(context.getString(R.string.alarm_notification_message));
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(previousPendingIntent);
		// Auto-cancel removes the notification when its body is tapped.
		builder.setAutoCancel(true);
		builder.addAction(R.drawable.ic_notification_okusuri, context.getString(R.string.alarm_notification_action), pendingIntent);


		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
		// Posting under the fixed ID replaces any earlier alarm notification instead of stacking a
		// new one.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 *  通知をキャンセルする
	 */
	public static void cancelAlarmNotification(Context context) {
		/*
		 * 通知をキャンセルする
		 */
		final int NOTIFICATION_ID = 1000;
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same ID as showAlarmNotification, so this removes that notification.
		manager.cancel(NOTIFICATION_ID);
	}
	

	/**
	 * WebView表示用のUriを構成する
	 */
	public static Uri buildWebViewUri(Context context) {

		// The login URL is the encoded value of the url parameter.
		String pushUri = "exampleshop-private://webview?url=" + Uri.encode(WebUrls.getOtLoginUrl(context));

		// Encoding keeps the login URL's own ? and & characters from splitting the outer url
		// parameter.
		return Uri.parse(pushUri);
	}

	/**
	 * Parsed form of the saved JSON; a state of "1" means the service is on.
	 */
	private static class AlarmSchedule {
		String state = "";
		ArrayList<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
	}

	/**
	 * Until parseAlarmSchedule fills in both fields from JSON, the defaults mark an entry as off
	 * at midnight.
	 */
	private static class AlarmEntry {
		String enabled = "0";
		String time = "00:00:00";
	};
}
