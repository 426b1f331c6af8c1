/*
 * Tests the Popinfo push-message flow under Robolectric. push builds an FCM RemoteMessage and
 * hands it to Popinfo.fcmMessageHandler, which stores the message and may post a notification.
 * Tests then check the store through PopinfoUtils and PopinfoUtilsAsync, notifications through the
 * shadow NotificationManager, and the screens reached through PopinfoList, NewsDetailActivity and
 * PopinfoUiUtils. Consent to push is set with PopinfoPrefs before a notification is expected.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norvania.app.activity.NewsDetailActivity;
import jp.co.norvania.app.popinfo.NorvaniaSegment;
import jp.co.norvania.app.popinfo.NorvaniaSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.TestSupport;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;

@RunWith(RobolectricTestRunner.class)
public class PopinfoMessagesTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * msg_id and title are always added; more is read as key/value pairs, so push("2", "members",
	 * "segment", "member", "sent_time", "2") adds segment=member and sent_time=2, and an odd count
	 * throws at more[i + 1].
	 */
	private void push(String id, String title, String... more) {
		RemoteMessage.Builder message = new RemoteMessage.Builder("popinfo@fcm.googleapis.com")
				.addData("msg_id", id).addData("title", title);
		for (int i = 0; i < more.length; i += 2) {
			message.addData(more[i], more[i + 1]);
		}
		Popinfo.fcmMessageHandler(app, message.build());
	}

	@Test
	public void pushIsReadFromItsNotificationWhichIsCleared() {
		// Consent is given first; without it the message is only stored, as the next test shows.
		PopinfoPrefs.setPushAgreed(app, true);
		push("7", "セール", "sent_time", "1000");

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// The notification's PendingIntent carries the intent that opens NewsDetailActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());

		// Opening the detail screen with that intent shows the title, marks message 7 as read and
		// clears the notification.
		NewsDetailActivity view = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertEquals("セール", ((TextView) view.findViewById(R.id.popinfo_message_title)).getText().toString());
		assertTrue(PopinfoUtils.getPopinfoMessage(app, 7).getRead());
		assertEquals(0, PopinfoUtils.getUnreadMessagesCount(app));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void pushWithoutConsentIsStoredButNotNotified() {
		push("8", "t");
		assertEquals(1, PopinfoUtils.getUnreadMessagesCount(app));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void queriesFilterBySegmentAndExpiry() {
		// Three messages: one for everyone, one for the member segment, and one with expire_time
		// 5, which counts as expired.
		push("1", "everyone", "sent_time", "1");
		push("2", "members", "segment", "member", "sent_time", "2");
		push("3", "expired", "expire_time", "5", "sent_time", "3");

		// The All query keeps the expired message, giving 3; getPopinfoMessages drops it, giving
		// 2, with "members" (sent_time 2) listed before "everyone" (sent_time 1).
		assertEquals(3, PopinfoUtils.getPopinfoAllMessages(app).size());
		assertEquals(2, PopinfoUtils.getPopinfoMessages(app).size());
		assertEquals("members", PopinfoUtils.getPopinfoMessages(app).get(0).getTitle());
		// Filtering by "member" leaves one message; with a null segment, "everyone" comes first.
		assertEquals(1, PopinfoUtils.getPopinfoMessages(app, "member").size());
		assertEquals("everyone", PopinfoUtils.getPopinfoMessages(app, (String) null).get(0).getTitle());
		// With the array of "member" and null, the All query still returns all 3, while the cursor
		// leaves out the expired one and counts 2.
		assertEquals(3, PopinfoUtils.getPopinfoAllMessages(app, new String[] { "member", null }).size());
		assertEquals(2, PopinfoUtils.getPopinfoMessageCursor(app, new String[] { "member", null }).getCount());
		// True for the stored id 2 and false for the unknown id 99, so the unread count drops from
		// 3 to 2.
		assertTrue(PopinfoUtils.updateReadFlag(app, 2));
		assertFalse(PopinfoUtils.updateReadFlag(app, 99));
		assertEquals(2, PopinfoUtils.getUnreadMessagesCount(app));
	}

	@Test
	public void unreadCountReachesTheAsyncCallbackOnTheMainThread() throws InterruptedException {
		push("1", "a");
		// The lambda cannot assign locals, so a two-slot array holds the value and the thread that
		// delivered it.
		final Object[] answer = new Object[2];
		PopinfoUtilsAsync.getUnreadMessagesCount(app, data -> {
			answer[0] = data;
			answer[1] = Thread.currentThread();
		});
		// Waits until the callback has run; it must come on the main looper's thread.
		assertTrue(TestSupport.await(() -> answer[0] != null));
		assertEquals(1, answer[0]);
		assertSame(Looper.getMainLooper().getThread(), answer[1]);
	}

	@Test
	public void segmentsSavedAreLoadedBack() {
		// After three saves, with c1 saved twice, getSegments returns one entry, the c1/b pair
		// from the last call, while getSegmentsAll returns two.
		assertTrue(PopinfoUtils.setSegments(app, "c1", new String[] { "a", "b" }));
		assertTrue(PopinfoUtils.setSegments(app, "c2", new String[] { "x" }));
		assertTrue(PopinfoUtils.setSegments(app, "c1", new String[] { "b" }));

		ArrayList<HashMap<String, String>> latest = PopinfoUtils.getSegments(app);
		assertEquals(1, latest.size());
		assertEquals("c1", latest.get(0).get("key_id"));
		assertEquals("b", latest.get(0).get("value_id"));
		assertEquals(2, PopinfoUtils.getSegmentsAll(app).size());
	}

	@Test
	public void listScreenShowsMessagesOpensThemAndFollowsNewOnes() {
		push("1", "a");
		ActivityController<PopinfoList> controller = Robolectric.buildActivity(PopinfoList.class).setup();
		PopinfoList list = controller.get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(1, listView.getAdapter().getCount());

		// A push made while the list is open shows up only after the main looper is idled.
		push("2", "b");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, listView.getAdapter().getCount());

		// Row 0 is the newest message, id 2, which is passed to NewsDetailActivity as the long
		// extra popinfo_msg_id.
		shadowOf(listView).performItemClick(0);
		Intent shown = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2L, shown.getLongExtra("popinfo_msg_id", -1));

		// The settings button opens NorvaniaSettings.
		list.findViewById(R.id.popinfo_imgbtn_settings).performClick();
		assertEquals(NorvaniaSettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uiCallsOpenTheSegmentScreenAndRejectABadUrl() {
		// The call returns true and starts NorvaniaSegment from the application context.
		assertTrue(PopinfoUiUtils.showSegmentSettings(app));
		assertEquals(NorvaniaSegment.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		try {
			// An empty URL must throw InvalidArgumentException; reaching fail() means it did not.
			PopinfoUiUtils.openUrl(app, "", 1);
			fail();
		} catch (InvalidArgumentException expected) {
		}
	}
}
