package jp.quavalor.popinfo.sdk.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * Test helpers: the app's callback and message screen played by test classes, the meta-data
 * cache, waiting for the SDK's background work, and whether the stand-in server answers.
 */
public final class TestSupport {

	public static class TestCallback extends PopinfoBaseCallback {
		public static Context optInContext;
		public static boolean push;
		public static boolean location;
		public static String popinfoId;

		@Override
		public void onGotPopinfoId(Context context, String id) {
			popinfoId = id;
		}

		@Override
		public void onOptInEnded(Context context, boolean allowReceiveNews, boolean allowAcquireLocation) {
			optInContext = context;
			push = allowReceiveNews;
			location = allowAcquireLocation;
		}
	}

	public static class TestMessageView extends PopinfoBaseMessageView {
		public PopinfoMessage message;
		public WebView html;

		@Override
		protected void onInitialized(PopinfoMessage message) {
			this.message = message;
			html = new WebView(this);
			html.setVisibility(android.view.View.GONE);
			setPopinfoMessageWebViewSettings(html, message.getContent());
		}
	}

	/**
	 * The app's classes named in the manifest are not in this build: the callback and the message
	 * view are the test classes, and the list, settings and segment screens the SDK's defaults.
	 */
	public static void useTestClasses(Context context) {
		TestCallback.optInContext = null;
		TestCallback.popinfoId = null;
		Bundle meta = PopinfoConfig.loadMetaData(context);
		meta.putString("POPINFO_CALLBACK_CLASS", TestCallback.class.getName());
		meta.putString("POPINFO_MESSAGE_VIEW_CLASS", TestMessageView.class.getName());
		meta.remove("POPINFO_LIST_CLASS");
		meta.remove("POPINFO_SETTINGS_CLASS");
		meta.remove("POPINFO_SEGMENT_CLASS");
	}

	/**
	 * Replaces the cached meta-data (null reads the manifest again).
	 */
	public static void setMetaData(Bundle bundle) throws ReflectiveOperationException {
		Field field = PopinfoConfig.class.getDeclaredField("metaData");
		field.setAccessible(true);
		field.set(null, bundle);
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 s.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * True when users.popinfo.jp is this machine and the stand-in server listens there.
	 */
}
