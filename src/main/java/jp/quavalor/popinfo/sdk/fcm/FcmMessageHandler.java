/*
 * Receives an FCM data message and, when it carries a numeric msg_id, stores it as a row of the
 * messages table. When the user allowed push, it then shows a notification that opens the message.
 * Last, it broadcasts ACTION_MESSAGE_UPDATED with the id inside the app. The notification uses the
 * SDK's channel, NotificationCleaner's tag and an intent from ScreenAndSegmentManager, so the ids
 * line up across those classes.
 */
package jp.quavalor.popinfo.sdk.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.manager.MessageRepository;
import jp.quavalor.popinfo.sdk.manager.NotificationCleaner;
import jp.quavalor.popinfo.sdk.manager.ScreenAndSegmentManager;
import jp.quavalor.popinfo.sdk.manager.SdkInitializer;

/**
 * Turns a Popinfo push (an FCM data message) into a stored message, a notification that opens it
 * (when the user allowed push), and an ACTION_MESSAGE_UPDATED broadcast.
 *
 * Payload keys: msg_id (required, a number), title, content, content_type, url, sent_time and
 * expire_time (milliseconds; sent_time defaults to the arrival, expire_time to none), segment.
 */
public class FcmMessageHandler {

	public static void handleMessage(Context context, RemoteMessage message) {
		Map<String, String> data = message.getData();
		long msgId;
		try {
			// parseLong throws NumberFormatException for a missing key (null) as well as for
			// non-numeric text, so both cases end here with nothing stored.
			msgId = Long.parseLong(data.get("msg_id"));
		} catch (NumberFormatException e) {
			PLog.i("[FcmMessageHandler] not a Popinfo message");
			return;
		}
		ContentValues values = new ContentValues();
		// _id is the primary key, and saveMessage replaces on conflict, so a repeated msg_id
		// overwrites the earlier row and its read flag goes back to the column default of 0.
		values.put("_id", msgId);
		values.put("title", data.get("title"));
		values.put("content", data.get("content"));
		values.put("content_type", data.get("content_type"));
		values.put("url", data.get("url"));
		// Without sent_time, the arrival time is used. This keeps the newest-first order of the
		// queries meaningful.
		values.put("sent_time", data.containsKey("sent_time") ? Long.parseLong(data.get("sent_time")) : System.currentTimeMillis());
		// 0 is the value that MessageRepository treats as never expiring.
		values.put("expire_time", data.containsKey("expire_time") ? Long.parseLong(data.get("expire_time")) : 0L);
		values.put("segment", data.get("segment"));
		MessageRepository.saveMessage(context, values);

		// The message is stored whatever the answer. Only the notification depends on the stored
		// push answer.
		if (PopinfoPrefs.isPushEnabled(context)) {
			// HTML content is not shown as notification text, so only the title appears for
			// text/html.
			notify(context, msgId, data.get("title"), "text/html".equals(data.get("content_type")) ? null : data.get("content"));
		}
		// setPackage keeps the broadcast inside the host app.
		context.sendBroadcast(new Intent(PopinfoLocalBroadcastReceiver.ACTION_MESSAGE_UPDATED)
				.setPackage(context.getPackageName())
				.putExtra(PopinfoLocalBroadcastReceiver.EXTRA_MESSAGE_ID, msgId));
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, long msgId, String title, String text) {
		// Android 8 and up require a channel, so the SDK's channel id is passed there.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, SdkInitializer.CHANNEL_ID)
				: new Notification.Builder(context);
		int icon = context.getApplicationInfo().icon;
		// The request code is the message id, so each message gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes its extras when the same id arrives again. The cast keeps
		// only the low 32 bits of the id.
		PendingIntent open = PendingIntent.getActivity(context, (int) msgId,
				ScreenAndSegmentManager.messageIntent(context, msgId),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The app's icon is used, or a system info icon when the app declares none (0).
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(open)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag and id pair is what NotificationCleaner.clear cancels, so both must stay the
		// same.
		nm.notify(NotificationCleaner.TAG, (int) msgId, builder.build());
	}
}
