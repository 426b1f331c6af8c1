/*
 * Static facade for navigation and notification clearing. Each method forwards to
 * ChannelSettingsNavigator, NotificationCleaner or ScreenAndSegmentManager. The deprecated
 * overloads pass an explicit target class, and the others leave the choice to the manager.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.content.Context;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.manager.ChannelSettingsNavigator;
import jp.quavalor.popinfo.sdk.manager.NotificationCleaner;
import jp.quavalor.popinfo.sdk.manager.ScreenAndSegmentManager;

public final class PopinfoUiUtils {

	/**
	 * The private constructor blocks instances.
	 */
	private PopinfoUiUtils() {
	}

	/**
	 * Clears every notification. The overload below clears only the one for msgId.
	 */
	public static void clearNotification(Context context) {
		NotificationCleaner.clearAll(context);
	}

	public static void clearNotification(Context context, long msgId) {
		NotificationCleaner.clear(context, msgId);
	}

	/**
	 * Used by PopinfoList's back button.
	 */
	public static void goToMainActivity(Activity activity) {
		ScreenAndSegmentManager.openMain(activity);
	}

	/**
	 * The manager's checked InvalidArgumentException propagates to the caller unchanged.
	 */
	public static void openUrl(Context context, String url, long msgId) throws InvalidArgumentException {
		ScreenAndSegmentManager.openUrl(context, url, msgId);
	}

	public static void showChannelNotificationSettings(Context context) {
		ChannelSettingsNavigator.showSettings(context);
	}

	/**
	 * Opens a message by its id. The overloads below take a PopinfoMessage instead.
	 */
	public static void showMessageView(Context context, long msgId) {
		ScreenAndSegmentManager.showMessageView(context, msgId);
	}

	@Deprecated
	public static void showMessageView(Context context, long msgId, Class<?> targetClass) {
		ScreenAndSegmentManager.showMessageView(context, msgId, targetClass);
	}

	public static void showMessageView(Context context, PopinfoMessage message) {
		ScreenAndSegmentManager.showMessageView(context, message);
	}

	@Deprecated
	public static void showMessageView(Context context, PopinfoMessage message, Class<?> targetClass) {
		ScreenAndSegmentManager.showMessageView(context, message, targetClass);
	}

	public static void showPopinfoList(Context context) {
		// Used where no target class is given. The deprecated overload passes one.
		ScreenAndSegmentManager.openList(context);
	}

	@Deprecated
	public static void showPopinfoList(Context context, Class<?> targetClass) {
		ScreenAndSegmentManager.openList(context, targetClass);
	}

	public static void showPopinfoSettings(Context context) {
		// Used by PopinfoList's settings button.
		ScreenAndSegmentManager.openSettings(context);
	}

	@Deprecated
	public static void showPopinfoSettings(Context context, Class<?> targetClass) {
		ScreenAndSegmentManager.openSettings(context, targetClass);
	}

	public static boolean showSegmentSettings(Context context) {
		// The manager's boolean result is returned unchanged.
		return ScreenAndSegmentManager.showSegmentSettings(context);
	}

	@Deprecated
	public static boolean showSegmentSettings(Context context, Class<?> targetClass) {
		return ScreenAndSegmentManager.showSegmentSettings(context, targetClass);
	}
}
