/*
 * Keeps the device's registration with the Popinfo server in PopinfoPrefs and sends it over HTTP
 * through request. start attaches the opt-in fragment and, while no popinfo id is stored, posts
 * register to one background thread. setToken and onInitComplete post updateDevice to that same
 * thread, so server calls run one at a time and in posting order, off the main thread. getCallback
 * builds the app's callback afresh on each use. The popinfo_id_reported flag carries an id
 * registered without an activity over to a later start that has one.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.OptInFragment;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

/**
 * SDK state: the application it was initialised for, the device registration with the Popinfo
 * server (popinfo id, user id, token, opt-in answers), the app's callback and the opt-in start.
 *
 * The app names its PopinfoBaseCallback subclass in the manifest meta-data
 * POPINFO_CALLBACK_CLASS.
 */
public class SdkManagerHelper {

	/**
	 * request appends relative paths to this base, such as "users/android/".
	 */
	static final String API_BASE_URL = "https://users.popinfo.jp/api/3.0/";

	/**
	 * A single thread, so a register followed by an updateDevice reach the server in that order. A
	 * blocked request holds up every later task until its timeouts pass.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * Set by init. isEnabled compares the context's application against it by identity, not by
	 * equality.
	 */
	private static Application sApplication;

	public static void init(Application app) {
		sApplication = app;
	}

	/**
	 * True once init has run for this application.
	 */
	public static boolean isEnabled(Context context) {
		return sApplication != null && sApplication == context.getApplicationContext();
	}

	public static String getUserId(Context context) {
		return PopinfoPrefs.getString(context, "popinfo_user_id");
	}

	/**
	 * The token is stored first, so later requests read it. Only a device that already has a
	 * popinfo id is updated here; before that, nothing is sent.
	 */
	public static void setToken(final Context context, String token) {
		PopinfoPrefs.putString(context, "popinfo_token", token);
		if (PopinfoPrefs.getPopinfoId(context) != null) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					updateDevice(context);
				}
			});
		}
	}

	/**
	 * Runs the opt-in over the given activity and registers the device when it has no popinfo id
	 * yet. An id that was registered away from an activity (by the complete check) is reported here.
	 */
	public static void start(final Context context) {
		// Only an activity can host the opt-in fragment; other contexts go straight to the
		// registration check.
		if (context instanceof Activity) {
			new OptInFragment().attachToActivity((Activity) context);
		}
		// Registration is attempted on every start until a popinfo id is stored, so a failed
		// attempt is retried on the next start.
		if (PopinfoPrefs.getPopinfoId(context) == null) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					register(context);
				}
			});
		} else if (context instanceof Activity && !PopinfoPrefs.getBoolean(context, "popinfo_id_reported")) {
			// Reached only when the id came from a register that had no activity to report to,
			// because that register left the flag unset.
			reportPopinfoId(context);
		}
	}

	/**
	 * Registers the device. Runs on a background thread. The app's callback hears the popinfo id on
	 * the main thread when the context is an activity, which the app's callback needs.
	 */
	static void register(final Context context) {
		try {
			JSONObject body = new JSONObject()
					.put("package", context.getPackageName())
					.put("token", PopinfoPrefs.getToken(context));
			// A non-2xx answer or a network error throws IOException before any pref is written,
			// which leaves the device unregistered for the next start.
			JSONObject result = request("POST", "users/android/", body);
			// user_id may be absent and is then stored as null. A missing popinfo_id throws
			// JSONException only after user_id has been written.
			PopinfoPrefs.putString(context, "popinfo_user_id", result.optString("user_id", null));
			PopinfoPrefs.putString(context, "popinfo_id", result.getString("popinfo_id"));
			if (context instanceof Activity) {
				// Posted to the main thread because register runs on the executor and the callback
				// must run on the main thread.
				runOnMain(new Runnable() {
					@Override
					public void run() {
						reportPopinfoId(context);
					}
				});
			}
		} catch (IOException | JSONException e) {
			PLog.i("[SdkManagerHelper] registration failed: " + e);
		}
	}

	private static void reportPopinfoId(Context context) {
		// The flag is set before the callback is looked up, so a missing or failing callback still
		// counts as reported.
		PopinfoPrefs.putBoolean(context, "popinfo_id_reported", true);
		PopinfoBaseCallback callback = getCallback(context);
		if (callback != null) {
			callback.onGotPopinfoId(context, PopinfoPrefs.getPopinfoId(context));
		}
	}

	/**
	 * Sends the token and the push and location choices of a registered device. Runs on a
	 * background thread.
	 */
	public static void updateDevice(Context context) {
		String popinfoId = PopinfoPrefs.getPopinfoId(context);
		// Without a popinfo id there is no device path to PUT to; a later register posts the token
		// instead.
		if (popinfoId == null) {
			return;
		}
		try {
			// The body is read from the prefs at send time, so the server sees whatever the prefs
			// hold when the task runs.
			request("PUT", "users/android/" + popinfoId + "/", new JSONObject()
					.put("token", PopinfoPrefs.getToken(context))
					.put("push", PopinfoPrefs.isPushEnabled(context))
					.put("location", PopinfoPrefs.isLocationEnabled(context)));
		} catch (IOException | JSONException e) {
			PLog.i("[SdkManagerHelper] device update failed: " + e);
		}
	}

	/**
	 * Opt-in has ended: its fragments leave the activity, the app's callback hears the answers with
	 * the activity, the server gets them, and the SDK's alarms are set.
	 */
	public static void onInitComplete(final Activity activity) {
		// Looks the opt-in fragment up by its tag. Anything else under that tag is left in place.
		Fragment optIn = activity.getFragmentManager().findFragmentByTag("DialogV23Fragment");
		if (optIn instanceof OptInFragment) {
			((OptInFragment) optIn).removeFragments();
		}
		// SdkInitializer.init sets the alarms again on later starts once SdkStateChecker.isReady
		// holds.
		AlarmScheduler.scheduleAll(activity);
		runInBackground(new Runnable() {
			@Override
			public void run() {
				updateDevice(activity);
			}
		});
		PopinfoBaseCallback callback = getCallback(activity);
		if (callback != null) {
			// Called on the caller's thread, right after the update is posted, so the server may
			// not have the answers yet.
			callback.onOptInEnded(activity, PopinfoPrefs.isPushEnabled(activity),
					PopinfoPrefs.isLocationEnabled(activity));
		}
	}

	private static PopinfoBaseCallback getCallback(Context context) {
		// Reads the class name from the manifest meta-data on every call and instantiates it
		// through its no-argument constructor, so the callback holds no state between calls.
		String name = PopinfoConfig.getStringMeta(context, "POPINFO_CALLBACK_CLASS");
		if (name == null) {
			return null;
		}
		try {
			return (PopinfoBaseCallback) Class.forName(name).newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			PLog.i("[SdkManagerHelper] no callback " + name + ": " + e);
			return null;
		}
	}

	public static void runInBackground(Runnable task) {
		EXECUTOR.execute(task);
	}

	public static void runOnMain(Runnable task) {
		// Creates a new main-looper Handler per call; posted tasks run after the current
		// main-thread work, in posting order.
		new Handler(Looper.getMainLooper()).post(task);
	}

	/**
	 * One JSON call to the Popinfo server. Must not run on the main thread.
	 *
	 * @return the JSON object answered, empty when the answer has no body
	 */
	public static JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
		// path is relative to API_BASE_URL; for example, updateDevice passes "users/android/" + id
		// + "/".
		HttpURLConnection connection = (HttpURLConnection) new URL(API_BASE_URL + path).openConnection();
		try {
			connection.setRequestMethod(method);
			// Ten seconds to connect and ten per read; a timeout reaches the caller as an
			// IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// A null body sends no payload and no content type.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			// Integer division keeps the first digit: 200 to 299 pass, while 304 gives 3 and
			// throws.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + method + " " + path);
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0; ) {
					buffer.write(chunk, 0, n);
				}
			}
			// An empty or whitespace-only body becomes an empty object. Callers' optString then
			// falls back to its default, while getString throws.
			String text = buffer.toString("UTF-8").trim();
			return text.isEmpty() ? new JSONObject() : new JSONObject(text);
		} finally {
			// Runs on every path, including the throw for a non-2xx code.
			connection.disconnect();
		}
	}
}
