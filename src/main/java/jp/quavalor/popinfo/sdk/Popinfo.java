/*
 * Static entry point for the SDK. Each method forwards to one internal helper: message handling,
 * stored ids and tokens, startup, receiver registration or event tracking. init calls
 * SdkManagerHelper before SdkInitializer. The version is fixed in code as code 700 and name 7.0.0.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.quavalor.popinfo.sdk.broadcast.BroadcastReceiverManager;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.fcm.FcmMessageHandler;
import jp.quavalor.popinfo.sdk.manager.SdkInitializer;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

public final class Popinfo {

	/**
	 * The private constructor blocks instances, so only the static methods are used.
	 */
	private Popinfo() {
	}

	public static void fcmMessageHandler(Context context, RemoteMessage message) {
		FcmMessageHandler.handleMessage(context, message);
	}

	public static String getPopinfoId(Context context) {
		return PopinfoPrefs.getPopinfoId(context);
	}

	public static String getToken(Context context) {
		return PopinfoPrefs.getToken(context);
	}

	public static String getUserId(Context context) {
		return SdkManagerHelper.getUserId(context);
	}

	public static int getVersionCode() {
		// Matches the digits formatted by getVersionName.
		return 700;
	}

	public static String getVersionName() {
		// Formats to "7.0.0".
		return String.format("%d.%d.%d", 7, 0, 0);
	}

	public static void init(Application app) {
		// SdkManagerHelper is set up before SdkInitializer runs.
		SdkManagerHelper.init(app);
		SdkInitializer.init(app);
	}

	public static void registerReceiver(Context context, PopinfoLocalBroadcastReceiver receiver) {
		BroadcastReceiverManager.getInstance().register(context, receiver);
	}

	public static void setToken(Context context, String token) {
		SdkManagerHelper.setToken(context, token);
	}

	public static void start(Context context) {
		SdkManagerHelper.start(context);
	}

	public static boolean trackEvent(Context context, String eventType, List<PopinfoEventItem> items) {
		return EventTracker.track(context, eventType, items);
	}

	public static boolean trackEventUnsafe(Context context, String eventType, List<PopinfoEventItem> items) {
		// Same as trackEvent, except that a trailing true is passed to EventTracker.track.
		return EventTracker.track(context, eventType, items, true);
	}

	public static void unregisterReceiver(Context context) {
		BroadcastReceiverManager.getInstance().unregister(context);
	}
}
