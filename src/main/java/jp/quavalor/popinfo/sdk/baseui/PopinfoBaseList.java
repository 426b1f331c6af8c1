/*
 * Base activity for message lists. On create it tells the subclass whether any unread messages
 * exist. While resumed it listens for the message-updated broadcast and forwards each one.
 * Registration happens in onResume and removal in onPause, so updates sent while paused are not
 * delivered.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;
import jp.quavalor.popinfo.sdk.manager.MessageRepository;

/**
 * Base of the message list screens: onInitialized once created, onMessageUpdated whenever a
 * message arrives while the screen is in front.
 */
public abstract class PopinfoBaseList extends Activity {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onMessageUpdated();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onInitialized runs inside super.onCreate, so a subclass that sets its content view after
		// calling super has no views yet at that point.
		onInitialized(MessageRepository.countUnread(this) > 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mReceiver, new IntentFilter(PopinfoLocalBroadcastReceiver.ACTION_MESSAGE_UPDATED));
	}

	@Override
	protected void onPause() {
		// Every unregister matches the register made in onResume. Unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	/**
	 * @param isUpdated whether there are unread messages
	 */
	protected abstract void onInitialized(boolean isUpdated);

	protected abstract void onMessageUpdated();
}
