/*
 * Reschedules the alarm from the saved JSON for any broadcast it receives; the intent and its
 * action are never checked.
 */
package jp.co.norvania.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.norvania.app.util.AlarmHelper;

public class StartupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// アラームを再設定する
		AlarmHelper.scheduleAlarm(context);
	}
}
