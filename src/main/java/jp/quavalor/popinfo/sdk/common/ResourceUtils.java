/*
 * Static helpers that reach the host app's resources, label, permissions and alarms for the SDK.
 * Resources are found by name in the host app's package, so the app can supply strings the SDK
 * asks for. Intents go to PopinfoJobService, and icons are loaded on a background thread and then
 * posted back to their view. The version checks compare the running platform level with Q and R.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import jp.quavalor.popinfo.sdk.PopinfoJobService;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * Resources looked up by name in the host app's package, version checks, alarm cancelling and
 * intent routing.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * @return 0 when the resource does not exist
	 */
	public static int getResourceId(Context context, String name, String type) {
		// getIdentifier searches the host app's own package, not the SDK's, so the names must be
		// defined in the app.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return null when the string does not exist
	 */
	public static String getStringResource(Context context, String name) {
		int id = getResourceId(context, name, "string");
		// The id 0 check turns a missing string into null; passing 0 to getString would throw
		// Resources.NotFoundException instead.
		return id == 0 ? null : context.getString(id);
	}

	public static String getString(Context context, String name) {
		// There is no existence check here: the string must exist, or the getString call throws.
		return context.getString(getResourceId(context, name, "string"));
	}

	public static String getFormattedString(Context context, String name, Object[] args) {
		return context.getString(getResourceId(context, name, "string"), args);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static void cancelAlarm(Context context, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is built again with AlarmUtils.alarmIntent for the same action, and
		// AlarmManager cancels the alarm whose intent matches it.
		am.cancel(AlarmUtils.alarmIntent(context, action));
	}

	/**
	 * Hands an intent to the SDK's job service, which does its work off the main thread.
	 */
	public static void dispatchIntent(Context context, Intent intent) {
		PopinfoJobService.enqueueWorkStart(context, intent);
	}

	/**
	 * Downloads the image off the main thread and shows it in the view.
	 */
	public static void loadIcon(Context context, final ImageView imageView, final String url) {
		SdkManagerHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The stream is closed by try-with-resources. A bad URL, a network error or any
				// other failure is only logged, and the view keeps its current image.
				try (InputStream in = new URL(url).openStream()) {
					// decodeStream returns null for data it cannot decode, so the view can be
					// given a null bitmap.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// setImageBitmap has to run on the view's UI thread, and post queues it there
					// from the background thread.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					PLog.d("[ResourceUtils] icon not loaded: " + e);
				}
			}
		});
	}

	public static int targetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	public static boolean isAndroidQOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean isAndroidROrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * Below Android 10 fine location covers the background as well.
	 */
	public static boolean isBackgroundLocationAllowed(Context context) {
		// On Android 10 and up, background access needs its own permission. Below that, fine
		// location is the one checked.
		String permission = isAndroidQOrHigher() ? Manifest.permission.ACCESS_BACKGROUND_LOCATION
				: Manifest.permission.ACCESS_FINE_LOCATION;
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
