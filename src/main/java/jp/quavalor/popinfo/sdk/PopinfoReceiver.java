/*
 * Receiver that acts only on intents with an action, and only while the SDK is enabled. On boot,
 * if the SDK is ready, it resets stored check times and alarms and reschedules every periodic
 * task. Wi-Fi scan results cancel a pending alarm. Bluetooth state changes are renamed to an
 * internal action and dispatched. An install referrer is recorded as an event. Every other action
 * is dispatched unchanged.
 */
package jp.quavalor.popinfo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import jp.quavalor.popinfo.sdk.common.AlarmUtils;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.ResourceUtils;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.manager.AlarmScheduler;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;
import jp.quavalor.popinfo.sdk.manager.SdkStateChecker;

public final class PopinfoReceiver extends BroadcastReceiver {

	/**
	 * Matched against the incoming action in handleAction to pick the referrer branch.
	 */
	public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private void handleAction(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received BOOT_COMPLETED");

			// When the SDK is not ready, a boot leaves the stored times and the alarms untouched.
			if (SdkStateChecker.isReady(context)) {
				// The stored times are zeroed and the daily and alive-check alarms cancelled
				// before the schedule calls below run.
				PopinfoPrefs.setAliveCheckTime(context, 0L);
				PopinfoPrefs.setCompleteCheckTime(context, 0L);

				PopinfoPrefs.setDailyAlarmTime(context, 0L);
				ResourceUtils.cancelAlarm(context, AlarmScheduler.ACTION_DAILY_ALARM);
				ResourceUtils.cancelAlarm(context, AlarmScheduler.ACTION_CHECK_APP_ALIVE);

				AlarmScheduler.scheduleDailyAlarm(context);
				AlarmScheduler.scheduleWifiScan(context);
				AlarmScheduler.scheduleLocationUpdate(context);
				AlarmScheduler.scheduleBluetoothScan(context);
				AlarmScheduler.scheduleAliveCheck(context);

				// Sets a one-off alarm 60000 ms (one minute) ahead on the elapsedRealtime clock.
				// scheduleCompleteCheck is also called right after it.
				AlarmUtils.setAlarm(context, SystemClock.elapsedRealtime() + 60000L, AlarmScheduler.ACTION_COMPLETE_CHECK);
				AlarmScheduler.scheduleCompleteCheck(context);
			}

		} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// スィープの結果が取得できた場合

			PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received WiFi SCAN_RESULTS");

			ResourceUtils.cancelAlarm(context, AlarmScheduler.ACTION_WIFI_SCAN_RESULTS);

		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

			PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Device Bluetooth STATE_CHANGED");

			// The received intent is changed in place: its extras stay and only the action is
			// replaced.
			intent.setAction(AlarmScheduler.ACTION_BLUETOOTH_STATE_CHANGED);
			ResourceUtils.dispatchIntent(context, intent);

		} else if (intent.getAction().equals(ACTION_INSTALL_REFERRER)) {

			PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received INSTALL_REFERRER");
			// This is null when the extra is missing, and it is passed to the event list
			// unchanged.
			String referrer = intent.getStringExtra("referrer");
			EventTracker.track(context, "_install.referrer",
					EventTracker.createEventList("referrer", referrer));

		} else {

			PLog.i("[PopinfoReceiver] Received Other Intent Action! " + intent.getAction());
			// Forwarded with its original action.
			ResourceUtils.dispatchIntent(context, intent);
		} // end of if
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		PLog.d("<BROADCAST_DBG> [PopinfoReceiver] onReceive()");

		// Intentのnull検査
		if (intent == null || intent.getAction() == null) {
			// Without this return, the getAction().equals calls in handleAction would throw on a
			// null action.
			return;
		} // end of if

		PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Broadcast: " + intent.getAction());

		// ポファンが停止しているときは何もしない
		if (!SdkManagerHelper.isEnabled(context)) {
			return;
		} // end of if

		handleAction(context, intent);
	}
}
