/*
 * Base activity for a single message. It reads the id from the launching intent and looks the
 * message up. If the message is missing it shows dialog 8; otherwise it marks the message read,
 * clears its notification and hands it to the subclass. A helper shows HTML content in a WebView.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quavalor.popinfo.sdk.common.PopinfoDialogs;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.manager.MessageRepository;
import jp.quavalor.popinfo.sdk.manager.NotificationCleaner;
import jp.quavalor.popinfo.sdk.manager.ScreenAndSegmentManager;

/**
 * Base of the message screen: loads the message whose id the intent carries, marks it read,
 * clears its notification and calls onInitialized. An unknown id shows the not-found dialog.
 */
public abstract class PopinfoBaseMessageView extends Activity {

	public static class PopinfoMessageWebViewClient extends WebViewClient {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which is passed to findMessage as it is.
		long msgId = getIntent().getLongExtra(ScreenAndSegmentManager.EXTRA_MESSAGE_ID, -1L);
		PopinfoMessage message = MessageRepository.findMessage(this, msgId);
		if (message == null) {
			PopinfoDialogs.showDialog(this, 8);
			// The method returns without finishing, so the activity stays open under the dialog
			// and onInitialized never runs.
			return;
		}
		// Reached only for a found message, so an unknown id never marks anything read or clears a
		// notification.
		MessageRepository.markRead(this, msgId);
		NotificationCleaner.clear(this, msgId);
		onInitialized(message);
	}

	protected abstract void onInitialized(PopinfoMessage message);

	/**
	 * Shows the HTML content in the view, which is made visible.
	 */
	public WebView setPopinfoMessageWebViewSettings(WebView view, String content) {
		view.setVisibility(View.VISIBLE);
		// With a null base URL the page loads as about:blank, so relative links and images in the
		// content do not resolve.
		view.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		return view;
	}
}
