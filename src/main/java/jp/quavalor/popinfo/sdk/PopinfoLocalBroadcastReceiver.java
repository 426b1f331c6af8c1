/*
 * Abstract receiver base that defines the action and extra key of the message-updated broadcast.
 * Subclasses supply onReceive.
 */
package jp.quavalor.popinfo.sdk;

import android.content.BroadcastReceiver;

/**
 * The app's receiver of the SDK's events, registered with Popinfo.registerReceiver. It hears
 * ACTION_MESSAGE_UPDATED, with the message id in EXTRA_MESSAGE_ID, whenever a message arrives.
 */
public abstract class PopinfoLocalBroadcastReceiver extends BroadcastReceiver {

	/**
	 * PopinfoBaseList and BroadcastReceiverManager both filter on this action.
	 */
	public static final String ACTION_MESSAGE_UPDATED = "jp.quavalor.popinfo.sdk.action.MESSAGE_UPDATED";
	public static final String EXTRA_MESSAGE_ID = "popinfo_msg_id";
}
