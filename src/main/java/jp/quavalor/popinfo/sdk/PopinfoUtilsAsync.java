/*
 * Counts unread messages on a background thread and hands the count to the callback on the main
 * thread.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.manager.MessageRepository;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * PopinfoUtils queries run off the main thread, with the answer on the main thread.
 */
public final class PopinfoUtilsAsync {

	private PopinfoUtilsAsync() {
	}

	public static void getUnreadMessagesCount(final Context context, final PopinfoAsyncCallback callback) {
		SdkManagerHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The count goes into a final local so the main-thread runnable can read it after
				// this one ends.
				final Integer count = MessageRepository.countUnread(context);
				SdkManagerHelper.runOnMain(new Runnable() {
					@Override
					public void run() {
						// The callback receives an Integer typed as Object, so callers must cast
						// it.
						callback.onResponse(count);
					}
				});
			}
		});
	}
}
