package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import jp.co.norvania.app.activity.NewsDetailActivity;
import jp.co.norvania.app.activity.NewsListActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.adapter.NewsAdapter;
import jp.co.norvania.app.data.MstAppUserData;
import jp.co.norvania.app.data.NewsDetail;
import jp.co.norvania.app.popinfo.NorvaniaFirebaseMessagingService;
import jp.co.norvania.app.popinfo.NorvaniaSegment;
import jp.co.norvania.app.popinfo.NorvaniaSettings;
import jp.co.norvania.app.popinfo.PopinfoCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AdvertisingIdTask;
import jp.co.norvania.app.util.AnalyticsTracker;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.TestSupport;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/** News list and detail, push and segment settings, the advertising id and analytics. */
@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTrackingTest {

    /**
     * Cast to MyApplication so the analytics tracker can be read from it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * setupService creates the service and runs its onCreate; the tests then call its callbacks
     * directly, as Firebase would.
     */
    private final NorvaniaFirebaseMessagingService fcm = Robolectric.setupService(NorvaniaFirebaseMessagingService.class);

    /** The screens' queries still running end in this test, not in the next one's set-up. */
    @org.junit.After
    public void leave() throws InterruptedException {
        TestSupport.drain();
    }

    @Before
    public void setUp() throws Exception {
        stubs.StandInServerProcess.start();
        // The same user id goes into both the OCPF SDK's preferences and AppPrefs; the analytics
        // third dimension is expected to carry it.
        PreferenceHelper.saveUserId(app, "1000");
        AppPrefs.setOcpfId(app, "1000");
    }

    private void push(String id, String... more) {
        // Besides msg_id and a title built from the id, more holds key and value pairs taken two
        // at a time, e.g. push("1", "sent_time", "1000") adds sent_time=1000.
        RemoteMessage.Builder message = new RemoteMessage.Builder("popinfo@fcm.googleapis.com").addData("msg_id", id).addData("title", "news " + id);
        for (int i = 0; i < more.length; i += 2) {
            message.addData(more[i], more[i + 1]);
        }
        fcm.onMessageReceived(message.build());
    }

    @Test
    public void pushAndTokenReachTheSdk() {
        // Push is agreed first, and the message below is then expected to post exactly one
        // notification.
        PopinfoPrefs.setPushAgreed(app, true);
        // The manifest must route the messaging event to this service, or delivered pushes would
        // never reach it.
        assertEquals(NorvaniaFirebaseMessagingService.class.getName(), app.getPackageManager()
                .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name);
        push("5");
        assertEquals("news 5", PopinfoUtils.getPopinfoMessage(app, 5).getTitle());
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().size());
        // A new token is handed on to the SDK, which then reports it back.
        fcm.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", Popinfo.getToken(app));
    }

    @Test
    public void newsListTabsFilterByTagAndOpenMessageAndSettings() throws Exception {
        // sent_time sets the order, newest first, which is why tab 0 lists 3,2,1.
        push("1", "sent_time", "1000");
        push("2", "sent_time", "2000");
        push("3", "sent_time", "3000");
        // The list activity is started from the application context; the test builds it from the
        // intent that was started.
        PopinfoUiUtils.showPopinfoList(app);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), open.getComponent().getClassName());
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, open).setup().get();
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        GridView grid = list.findViewById(R.id.newsList);
        // Tabs, items and the first item's image all arrive in the background, so the test waits
        // for all three together.
        assertTrue(TestSupport.await(() -> tabs.getTabCount() == 3 && grid.getAdapter().getCount() == 3
                && ((NewsDetail) grid.getItemAtPosition(0)).getImage() != null));

        // tab 0 (tag 0) shows all; tag 1 and tag 2 each their message; message 3 has no tag
        String[] shown = { "3,2,1", "1", "2" };
        // Selected from the last tab to the first, so every select is a real change of tab (tab 0
        // starts out selected) and its selection listener runs.
        for (int tab = 2; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ids.append(i > 0 ? "," : "").append(((NewsDetail) grid.getItemAtPosition(i)).getInfoId());
            }
            assertEquals(shown[tab], ids.toString());
        }
        assertEquals(320, ((NewsDetail) grid.getItemAtPosition(2)).getImage().getWidth()); // the stand-in's PNG

        // Under tab 0, position 2 holds message 1, and the started detail carries that id as a
        // long extra.
        shadowOf(grid).performItemClick(2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("popinfo_msg_id", -1));
        list.findViewById(R.id.popinfo_imgbtn_settings).performClick();
        assertEquals(NorvaniaSettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A new message loads the list again: its tabs take the old ones' place.
        push("4", "sent_time", "4000");
        assertTrue(TestSupport.await(() -> grid.getAdapter().getCount() == 4));
        // Still three tabs after the reload, so the old tabs were replaced rather than added to.
        assertEquals(3, tabs.getTabCount());
    }

    private NewsDetailActivity detail(long id) {
        // Starts the detail through the SDK helper, then builds the activity from the intent that
        // was started.
        PopinfoUiUtils.showMessageView(app, id);
        return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newsDetailShowsHtmlOpensLinksOutsideAndMarksRead() {
        push("7", "content", "<a href='https://www.store.example/sale'>sale</a>", "content_type", "text/html",
                "url", "https://www.store.example/store/online/");
        NewsDetailActivity detail = detail(7);
        // Opening the detail marks the message read in the SDK's store.
        assertTrue(PopinfoUtils.getPopinfoMessage(app, 7).getRead());
        assertEquals("news 7", ((TextView) detail.findViewById(R.id.popinfo_message_title)).getText().toString());
        // HTML content goes to the WebView, and the plain text view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.popinfo_message).getVisibility());
        WebView html = detail.findViewById(R.id.popinfo_html_message);
        assertEquals(View.VISIBLE, html.getVisibility());
        // A link inside the HTML is handled by the client and leaves the app as a started intent
        // carrying the link.
        assertTrue(shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://www.store.example/sale"));
        assertEquals("https://www.store.example/sale", shadowOf(detail).getNextStartedActivity().getDataString());

        // The open-url button sends the message's url field in a VIEW intent.
        detail.findViewById(R.id.popinfo_open_url).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.store.example/store/online/", open.getDataString());

        detail.findViewById(R.id.popinfo_imgbtn_menu).performClick();
        Intent menu = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("show_menu", false));
        // The menu button starts the top screen in a new task that clears the old one, with
        // show_menu set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
    }

    @Test
    public void plainMessageWithoutUrlShowsTextAndNoUrlButton() {
        push("8", "content", "本日限り");
        NewsDetailActivity detail = detail(8);
        assertEquals("本日限り", ((TextView) detail.findViewById(R.id.popinfo_message)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.popinfo_html_message).getVisibility());
        // A message with no url field hides the open-url button.
        assertEquals(View.GONE, detail.findViewById(R.id.popinfo_open_url).getVisibility());
    }

    @Test
    public void newsRowsShowReadAndUnreadColoursAlsoWhenRecycled() {
        NewsAdapter adapter = new NewsAdapter(app, R.layout.news_list);
        NewsDetail read = new NewsDetail();
        read.setRead(true);
        adapter.add(read);
        adapter.add(new NewsDetail());
        FrameLayout parent = new FrameLayout(app);
        // Row 0 is read and row 1 unread; reusing row 0's view for row 1 checks that background
        // and text colour are set for unread rows too, not only for read ones.
        View row = adapter.getView(0, null, parent);
        TextView message = row.findViewById(R.id.news_message);
        assertEquals(app.getColor(R.color.news_read_row), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(app.getColor(R.color.news_read_text), message.getCurrentTextColor());
        // The adapter hands back the convertView it was given instead of inflating a new row.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) row.getBackground()).getColor());
        // Unread text is a literal opaque colour, not a resource.
        assertEquals(0xFF212121, message.getCurrentTextColor());
    }

    /** The seeded user's push and gps flags as the OCPF stand-in holds them. */
    private String serverFlags() {
        // A one-element array, so the callback lambda can write the answer.
        String[] flags = new String[1];
        new TaskDispatcher().startQuery(app, MstAppUserData.class, "mstAppUsers", (data, error, status) ->
                flags[0] = ((MstAppUserData) data).getUser().getPushPermissionFlag() + ((MstAppUserData) data).getUser().getGpsPermissionFlag());
        try {
            assertTrue("no answer from OCPF", TestSupport.await(() -> flags[0] != null));
        } catch (InterruptedException e) {
            // Interruption becomes an assertion error, because this helper runs inside polling
            // lambdas that cannot throw it.
            throw new AssertionError(e);
        }
        return flags[0];
    }

    @Test
    public void settingsStoreTheFlagsAndSendThemToOcpf() throws Exception {
        // Push starts enabled and agreed, so the first location tap should put "11" on the server.
        AppPrefs.setPushEnabled(app, true);
        PopinfoPrefs.setPushAgreed(app, true);
        NorvaniaSettings settings = Robolectric.setupActivity(NorvaniaSettings.class);
        // Each tap is stored locally at once, while the server's copy is polled until it matches.
        settings.findViewById(R.id.popinfo_switch_location).performClick();
        assertTrue(AppPrefs.isLocationEnabled(app));
        assertTrue(TestSupport.await(() -> serverFlags().equals("11")));
        settings.findViewById(R.id.popinfo_switch_location).performClick();
        assertTrue(TestSupport.await(() -> serverFlags().equals("10")));
        // Successful updates leave no outcome recorded; only the failed update below records one.
        assertFalse(AppPrefs.hasOcpfUpdateSuccess(app));

        // a failed update (unknown user) is remembered for the next start
        PreferenceHelper.saveUserId(app, "999999");
        settings.findViewById(R.id.popinfo_switch_push).performClick();
        assertFalse(AppPrefs.isPushEnabled(app));
        assertTrue(TestSupport.await(() -> AppPrefs.hasOcpfUpdateSuccess(app) && !AppPrefs.isOcpfUpdateSuccess(app)));
    }

    @Test
    public void segmentFormOnFirstStartEndsWith999OnItsEndPage() {
        PopinfoPrefs.putString(app, "popinfo_id", "100001");
        AppPrefs.setOptinEnded(app, true);
        AppPrefs.setSegmentRegistered(app, false);
        Activity splash = Robolectric.setupActivity(Activity.class);
        // A Popinfo id, an ended opt-in and no registered segment are the conditions under which
        // this callback starts the segment form for a result.
        new PopinfoCallback().onGotPopinfoId(splash, "100001");
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        NorvaniaSegment segment = Robolectric.buildActivity(NorvaniaSegment.class, started.intent).setup().get();
        // The segment screen's WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) segment.findViewById(android.R.id.content)).getChildAt(0);
        String form = "https://users.popinfo.jp/api/3.0/users/segment_form/android/100001/";
        assertEquals(form, shadowOf(web).getLastLoadedUrl());
        // Finishing the form page itself does nothing; only the end.html page under the form path
        // finishes the screen, with result code 999.
        shadowOf(web).getWebViewClient().onPageFinished(web, form);
        assertFalse(segment.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, form + "end.html");
        assertTrue(segment.isFinishing());
        assertEquals(999, shadowOf(segment).getResultCode());
    }

    @Test
    public void advertisingIdIsStoredAndTrackedAndAnalyticsCarryTheThreeDimensions() throws Exception {
        String[] device = new String[1];
        SdkManagerHelper.runInBackground(() -> {
            try {
                device[0] = SdkManagerHelper.request("POST", "users/android/", new JSONObject()).getString("popinfo_id");
            } catch (Exception e) {
                device[0] = "";
            }
        });
        assertTrue(TestSupport.await(() -> device[0] != null));
        String id = device[0];
        assertFalse(Popinfo.trackEvent(app, "t", EventTracker.createEventList("k", "v"))); // no Popinfo id yet
        PopinfoPrefs.putString(app, "popinfo_id", id);
        // The task stores the advertising id in the background, and the server is then expected to
        // hold it as an event.
        new AdvertisingIdTask(app).execute();
        assertTrue(TestSupport.await(() -> !AppPrefs.getAdvertisingId(app).isEmpty()));
        String adId = AppPrefs.getAdvertisingId(app);
        // Polls the server's event list until its first event is the advertising event carrying
        // this id; any request error counts as not yet.
        assertTrue(TestSupport.await(() -> {
            try {
                JSONArray events = SdkManagerHelper.request("GET", "users/android/" + id + "/events/", null).getJSONArray("events");
                JSONObject item = events.getJSONObject(0).getJSONArray("items").getJSONObject(0);
                return events.getJSONObject(0).getString("type").equals("advertising_event")
                        && item.getString("key").equals("advertising_id") && item.getString("value").equals(adId);
            } catch (Exception e) {
                return false;
            }
        }));

        AnalyticsTracker.sendScreenView(app, "news");
        AnalyticsTracker.sendEvent(app, "news", "tap", "tag1");
        Tracker tracker = app.getTracker();
        List<Map<String, String>> hits = tracker.getHits();
        // Hits keep their order: the screen view first, then the event.
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("news", hits.get(0).get("&cd"));
        assertEquals("tag1", hits.get(1).get("&el"));
        // Every hit carries the client id, the advertising id and the user id in custom dimensions
        // 1 to 3.
        for (Map<String, String> hit : hits) {
            assertEquals(tracker.get("&cid"), hit.get("&cd1"));
            assertEquals(adId, hit.get("&cd2"));
            assertEquals("1000", hit.get("&cd3"));
        }
    }
}
