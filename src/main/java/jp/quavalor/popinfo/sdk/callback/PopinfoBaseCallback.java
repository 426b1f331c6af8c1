/*
 * Abstract hooks the app implements. One receives the Popinfo id, and the other receives the
 * user's news and location consent once opt-in ends.
 */
package jp.quavalor.popinfo.sdk.callback;

import android.content.Context;

/**
 * The app's callback, named in the manifest meta-data POPINFO_CALLBACK_CLASS. The context is the
 * activity that started the SDK.
 */
public abstract class PopinfoBaseCallback {

	public abstract void onGotPopinfoId(Context context, String popinfoId);

	public abstract void onOptInEnded(Context context, boolean allowReceiveNews, boolean allowAcquireLocation);
}
