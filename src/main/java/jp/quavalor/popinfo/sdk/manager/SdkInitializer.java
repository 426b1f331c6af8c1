/*
 * Creates the SDK's notification channel, named after the app, on Android O and later, where
 * channels exist. It then re-arms the SDK's alarms, but only when opt-in has already ended on this
 * device.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import jp.quavalor.popinfo.sdk.common.ResourceUtils;

/**
 * SDK start-up in the app's process: the notification channel of the SDK's messages, and the
 * alarms again once opt-in has ended.
 */
public class SdkInitializer {

	public static final String CHANNEL_ID = "popinfo";

	public static void init(Application app) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ResourceUtils.getAppName(app), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Before opt-in ends, SdkManagerHelper.onInitComplete sets the alarms itself.
		if (SdkStateChecker.isReady(app)) {
			AlarmScheduler.scheduleAll(app);
		}
	}
}
