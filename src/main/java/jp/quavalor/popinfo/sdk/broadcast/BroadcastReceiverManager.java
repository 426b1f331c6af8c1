/*
 * Process-wide singleton that keeps at most one app receiver registered for message-updated
 * broadcasts, always on the application context.
 */
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.Context;
import android.content.IntentFilter;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;

/**
 * Holds the one app receiver of the SDK's events.
 */
public class BroadcastReceiverManager {

	private static final BroadcastReceiverManager INSTANCE = new BroadcastReceiverManager();
	private PopinfoLocalBroadcastReceiver receiver;

	public static BroadcastReceiverManager getInstance() {
		return INSTANCE;
	}

	public void register(Context context, PopinfoLocalBroadcastReceiver receiver) {
		// Registering again first removes the previous receiver, so only the newest one hears
		// events.
		unregister(context);
		this.receiver = receiver;
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(PopinfoLocalBroadcastReceiver.ACTION_MESSAGE_UPDATED));
	}

	public void unregister(Context context) {
		if (receiver != null) {
			// The application context is used both times, so register and unregister may come from
			// different activities.
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
