package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;

/**
 * PopinfoBaseCallback under its obfuscated name, as the older app callback
 * jp.co.norvania.app.PopinfoCallback extends it: a(Context, String) hears the popinfo id and
 * a(Context, boolean, boolean) the opt-in answers. The WebView and setting hooks are declared for
 * that subclass; the SDK calls neither.
 */
public abstract class p extends PopinfoBaseCallback {

	public abstract void a(Context context, String popinfoId);

	public abstract void a(Context context, boolean isPushEnabled, boolean isLocationEnabled);

	public abstract boolean a(Activity activity, WebView webView, String url);

	public abstract void a(Context context, String key, Object value);

	@Override
	public void onGotPopinfoId(Context context, String popinfoId) {
		a(context, popinfoId);
	}

	@Override
	public void onOptInEnded(Context context, boolean allowReceiveNews, boolean allowAcquireLocation) {
		a(context, allowReceiveNews, allowAcquireLocation);
	}
}
