/*
 * Cancels the message notifications that FcmMessageHandler posts, using the same tag and int id.
 * clearAll walks every stored message, including expired ones, and cancels each id.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

/**
 * Cancels the SDK's message notifications, which are tagged TAG with the message id.
 */
public class NotificationCleaner {

	public static final String TAG = "popinfo";

	public static void clearAll(Context context) {
		try (Cursor cursor = MessageRepository.queryCursor(context, false)) {
			while (cursor.moveToNext()) {
				// Index 0 is _id in MessageRepository's COLUMNS.
				clear(context, cursor.getLong(0));
			}
		}
	}

	public static void clear(Context context, long msgId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is cut to int in the same way as when the notification was posted, so the two
		// match.
		nm.cancel(TAG, (int) msgId);
	}
}
