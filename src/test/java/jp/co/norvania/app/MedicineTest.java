/*
 * Drives the app's medicine features under Robolectric. Most tests open the top screen on a web
 * page, follow a custom-scheme link the way the page would, and check the javascript: call the app
 * loads back or the screen it starts. The helpers chain: page builds the screen, follow hands a
 * link to the web view's client, waitFor and answer poll for replies made on another thread, and
 * result passes a finished screen's result back to the top screen. A server process is started
 * once for the class, user stores the ids the URLs carry, and leave drains pending queries. Almost
 * every UI step is followed by idle so the main looper's queued work runs before the next
 * assertion.
 */
package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.Fitness;
import com.google.zxing.qrcode.encoder.QrFrames;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import jp.co.norvania.app.activity.AlarmActivity;
import jp.co.norvania.app.activity.ImageZoomTouchListener;
import jp.co.norvania.app.activity.PrescriptionActivity;
import jp.co.norvania.app.activity.QRCaptureActivity;
import jp.co.norvania.app.activity.QRDrugActivity;
import jp.co.norvania.app.activity.SendPictureActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.fragment.WebViewFragment;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.receiver.StartupReceiver;
import jp.co.norvania.app.util.AlarmHelper;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/** The medicine functions: notebook screen, alarms, uploads, QR readers and step count, as the web page reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

    /**
     * JUnit makes a new instance, and so this field, for each test; prefs, files and system
     * services are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        stubs.StandInServerProcess.start();
    }

    @Before
    public void user() {
        // These ids reappear in the asserted URLs: uid=1000 from the user id, and ocpfId=1000 and
        // rdId=rd-1 from the prefs.
        PreferenceHelper.saveUserId(app, "1000");
        AppPrefs.setOcpfId(app, "1000");
        AppPrefs.setAdvertisingId(app, "rd-1");
        AppPrefs.setMkAuthToken(app, "mk-token-1000");
        // A back-facing camera with orientation 90 is registered so the camera and QR screens find
        // one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
    }

    /** The screens' queries still running end in this test, not in the next one's set-up. */
    @org.junit.After
    public void leave() throws InterruptedException {
        jp.quavalor.popinfo.sdk.common.TestSupport.drain();
    }

    static void idle() {
        // Robolectric's main looper runs queued work only when told to. idle runs everything due
        // now, so clicks, fragment transactions and posted callbacks take effect before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top screen showing a web page (the app's own webview link), and its fragment. */
    private WebViewFragment page(String url) {
        // The target URL is encoded so that its own query stays inside the url parameter instead
        // of joining the link's query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleshop-private://webview?url=" + Uri.encode(url)));
        // setup runs create, start and resume, and idle then commits the fragment the link asks
        // for.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent.setClass(app, TopActivity.class)).setup().get();
        idle();
        return (WebViewFragment) top.getSupportFragmentManager().findFragmentByTag("WebView");
    }

    /** The page follows a link; what the app loads into it (a javascript: call) comes back. */
    static String follow(Fragment page, String link) {
        WebView web = page.requireView().findViewById(R.id.webview_webview);
        // The client must claim the link by returning true. A link handed on to the web view fails
        // here instead of loading.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle();
        // If the app answers at once, this is its javascript: call. If it answers later, this is
        // still the earlier URL, which waitFor then takes as its baseline.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the app loads into the page once it has changed from what it was before (it answers on another thread). */
    static String waitFor(Fragment page, String before) throws InterruptedException {
        WebView web = page.requireView().findViewById(R.id.webview_webview);
        // Polls until the last loaded URL differs from before. Because it compares against the
        // earlier value, an answer equal to that value is never seen.
        assertTrue("the page got no answer", jp.quavalor.popinfo.sdk.common.TestSupport.await(() -> !shadowOf(web).getLastLoadedUrl().equals(before)));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void notebookOpensTheDrugAndPrescriptionPages() {
        // Built without a link, so the top screen shows its default content frame with the footer.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, new Intent(app, TopActivity.class)).setup().get();
        idle();
        // Pressing the prescription tab swaps in the notebook fragment tagged fragment_okusuri,
        // whose own tab then shows as selected in yellow.
        top.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(R.id.footer_tetyou_prescription).performClick();
        idle();
        Fragment notebook = top.getSupportFragmentManager().findFragmentByTag("fragment_okusuri");
        TextView tab = notebook.requireView().findViewById(R.id.footer_tetyou_prescription);
        assertEquals(app.getColor(R.color.yellow), tab.getCurrentTextColor());

        notebook.requireView().findViewById(R.id.okusuriButton).performClick();
        idle();
        WebView web = top.getSupportFragmentManager().findFragmentByTag("WebView").requireView().findViewById(R.id.webview_webview);
        // Only the prefix is checked: the login path with the ocpfId and rdId from user, then
        // platform=android. Anything after that may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://retail-service.example/mkot/loginBL.do?ocpfId=1000&rdId=rd-1&platform=android"));
        // Popping returns to the notebook, and its view is made again, so the fragment is looked
        // up afresh before its send button is pressed.
        top.getSupportFragmentManager().popBackStackImmediate();
        notebook = top.getSupportFragmentManager().findFragmentByTag("fragment_okusuri");
        notebook.requireView().findViewById(R.id.sendOkusuriButton).performClick();
        idle();
        web = top.getSupportFragmentManager().findFragmentByTag("WebView").requireView().findViewById(R.id.webview_webview);
        // The check stops at hkey=, so the key's value is free to vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://portal.example/mk/jsp/receptTopView?uid=1000&hkey="));
    }

    /**
     * Builds the page's alarm JSON, where each time is "flag HH:MM" split on the space. For
     * example, alarms("1", "1 09:30") gives
     * {"state":"1","time":{"a0":{"enabled":"1","time":"09:30"}}}. The keys run a0, a1 and so on,
     * in argument order.
     */
    private static String alarms(String state, String... times) {
        StringBuilder json = new StringBuilder("{\"state\":\"" + state + "\",\"time\":{");
        for (int i = 0; i < times.length; i++) {
            String[] t = times[i].split(" ");
            // The comma goes before every entry but the first, so the object stays valid for any
            // count, including none, which gives "time":{}.
            json.append(i > 0 ? "," : "").append("\"a").append(i).append("\":{\"enabled\":\"").append(t[0]).append("\",\"time\":\"").append(t[1]).append("\"}");
        }
        return json.append("}}").toString();
    }

    @Test
    public void alarmFromThePageRingsAndLeavesANotificationOrOpensTheNotebook() {
        WebViewFragment page = page("https://retail-service.example/mkot/loginBL.do");
        Calendar at = Calendar.getInstance();
        // One hour ahead puts the time after this minute. Near midnight it wraps to an early hour,
        // which the next-alarm rule moves to tomorrow.
        at.setTimeInMillis(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        String json = alarms("1", String.format("1 %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        follow(page, "norvania-private://alarm?jsonstr=" + Uri.encode(json));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // getNextAlarmClock returns non-null only for an alarm set with setAlarmClock, not for a
        // plain alarm.
        AlarmManager.AlarmClockInfo next = alarmManager.getNextAlarmClock();
        assertNotNull(next);
        // The stored JSON comes back unchanged inside getAlertJsonStr, so saving keeps the page's
        // text exactly as it was sent.
        assertEquals("javascript:getAlertJsonStr('" + json + "');", follow(page, "norvania-private://getalarm"));

        // The alarm fires: the screen rings and vibrates with the dialog; no answer leaves the notification.
        Intent fired = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        // The saved intent of the scheduled PendingIntent shows which screen the alarm opens. The
        // same intent is then used to build that screen.
        assertEquals(AlarmActivity.class.getName(), fired.getComponent().getClassName());
        // The shadow player accepts only data sources it has info for. The default alarm ringtone
        // gets a 1000 ms duration and no preparation delay so the screen can ring.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AlarmActivity> ringing = Robolectric.buildActivity(AlarmActivity.class, fired).setup();
        idle();
        // The ringing screen holds a single fragment, the dialog, so the first fragment is taken.
        DialogFragment dialog = (DialogFragment) ringing.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
        // Advancing the looper's clock by ten seconds lets the unanswered dialog time out. The
        // screen then posts notification 1000 and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000));
        assertTrue(ringing.get().isFinishing());

        // Answered: the start screen opens the notebook page; the screen's end stops nothing twice.
        ringing = Robolectric.buildActivity(AlarmActivity.class, fired).setup();
        // With ASSERT, any player call made in a state that does not allow it throws. The destroy
        // below would then fail the test.
        shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(ringing.get(), "player")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        ((android.app.AlertDialog) ((DialogFragment) ringing.get().getSupportFragmentManager().getFragments().get(0)).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Answering starts SplashScreen rather than the notebook directly. The login URL, ids
        // included, travels in the intent data's url query parameter.
        Intent started = shadowOf(ringing.get()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("https://retail-service.example/mkot/loginBL.do?ocpfId=1000&rdId=rd-1", started.getData().getQueryParameter("url"));
        // Running the rest of the lifecycle is what puts the player's release under the ASSERT
        // behaviour.
        ringing.pause().stop().destroy();

        // After a reboot the alarm is set again.
        alarmManager.cancel(shadowOf(alarmManager).peekNextScheduledAlarm().operation);
        // The cancel empties the schedule, so the alarm found afterwards can only come from the
        // receiver.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // setPackage limits the query to this app's receivers.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        boolean registered = false;
        // StartupReceiver is called directly only if the manifest declares it for boot completion.
        // Otherwise registered stays false and the test fails.
        for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            if (receiver.activityInfo.name.equals(StartupReceiver.class.getName())) {
                new StartupReceiver().onReceive(app, boot);
                registered = true;
            }
        }
        assertTrue(registered);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void anAnsweredAlarmDialogIsRemovedFromItsScreen() {
        // This is the same ringtone info as in the alarm test; without it the screen's player has
        // no source it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class, new Intent(app, AlarmActivity.class)).setup().get();
        ((android.app.AlertDialog) ((DialogFragment) ringing.getSupportFragmentManager().getFragments().get(0)).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button removes the dialog fragment, which leaves the screen with no
        // fragments.
        assertTrue(ringing.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Formats now plus the given minutes as HH:MM, working on a copy so now is unchanged. The hour
     * wraps past midnight, so 23:30 plus 60 gives 00:30.
     */
    private static String hm(Calendar now, int minutes) {
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, minutes);
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    @Test
    public void nextAlarmIsTheFirstEnabledTimeAfterThisMinuteElseTheFirstTomorrow() {
        Calendar now = Calendar.getInstance();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // Each case is the state, then the times. In the first, +120, +90 and -60 are enabled and
        // +30 is disabled, so the first enabled time after this minute is +90. In the second,
        // neither -60 nor this very minute is after it, so tomorrow's first applies: -60 a day on,
        // which is 24*60 - 60 = 1380. The third has state 0 and the fourth has only a disabled
        // time, so neither schedules anything.
        String[][] cases = {{"1", "1 " + hm(now, 120), "1 " + hm(now, 90), "1 " + hm(now, -60), "0 " + hm(now, 30)}, {"1", "1 " + hm(now, -60), "1 " + hm(now, 0)},
                {"0", "1 " + hm(now, 90)}, {"1", "0 " + hm(now, 90)}};
        // 0 marks a case where no alarm may be scheduled; the other values are minutes from now.
        int[] expected = {90, 24 * 60 - 60, 0, 0};
        for (int i = 0; i < cases.length; i++) {
            // Saving and scheduling are called directly, not through the page. The expected values
            // hold only if each save replaces the previous case's times.
            AlarmHelper.saveAlarmFromUri(app, Uri.parse("norvania-private://alarm?jsonstr=" + Uri.encode(
                    alarms(cases[i][0], java.util.Arrays.copyOfRange(cases[i], 1, cases[i].length)))));
            AlarmHelper.scheduleAlarm(app);
            if (expected[i] == 0) {
                assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
                continue;
            }
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.MINUTE, expected[i]);
            // Both sides are cut to whole minutes, since the saved times carry no seconds.
            assertEquals(at.getTimeInMillis() / 60000, alarmManager.getNextAlarmClock().getTriggerTime() / 60000);
        }
    }

    @Test
    public void stepCountOfTheDayGoesBackToThePage() throws Exception {
        WebViewFragment page = page("https://retail-service.example/mkhc2/loginBL.do");
        // With no fitness app installed, the answer -1 is loaded at once and becomes the baseline
        // for waitFor.
        String before = follow(page, "norvania-private://getStepCount?date=2026-03-04");
        assertEquals("javascript:gotStepCount(-1);", before);

        // Installing this package is what turns the answer from -1 into a query of the fitness
        // history.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(app.getPackageManager()).installPackage(fit);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 4, 9, 0);
        // Two amounts fall on the asked day and one just after its midnight. The answer is 1200 +
        // 345 = 1545, and the 99 from the next day is left out.
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 1200);
        day.set(2026, Calendar.MARCH, 4, 18, 30);
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 345);
        day.set(2026, Calendar.MARCH, 5, 0, 10);
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 99);
        follow(page, "norvania-private://getStepCount?date=2026-03-04"); // the answer may come while the link is followed
        assertEquals("javascript:gotStepCount(1545);", waitFor(page, before));
    }

    @Test
    public void aTwentyFiveHourDayCountsTheStepsOfBothItsBuckets() throws Exception {
        // The default zone is shared by every later test, so it is saved here and restored in
        // finally.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York")); // clocks go back on 2026-11-01
        try {
            WebViewFragment page = page("https://retail-service.example/mkhc2/loginBL.do");
            PackageInfo fit = new PackageInfo();
            fit.packageName = "com.google.android.apps.fitness";
            shadowOf(app.getPackageManager()).installPackage(fit);
            Calendar day = Calendar.getInstance();
            day.set(2026, Calendar.NOVEMBER, 1, 9, 0);
            Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 1200);
            day.set(2026, Calendar.NOVEMBER, 1, 23, 30); // in the day's 25th hour: a second one-day bucket
            Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 345);
            // The page's URL before the request is the baseline that the answer must differ from.
            String before = shadowOf((WebView) page.requireView().findViewById(R.id.webview_webview)).getLastLoadedUrl();
            follow(page, "norvania-private://getStepCount?date=2026-11-01");
            // The day lasts 25 hours, so its steps fall in two one-day buckets and both are
            // summed: 1200 + 345 = 1545.
            assertEquals("javascript:gotStepCount(1545);", waitFor(page, String.valueOf(before)));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Waits for a dialog (an upload's answer comes on another thread) titled or saying text, and presses one of its buttons. */
    private void answer(int text, int button) throws InterruptedException {
        // Polls because the dialog appears only when another thread's answer arrives. The string's
        // text doubles as the failure message. String.valueOf turns a missing title or message
        // into text, so the comparison never fails on null.
        assertTrue(app.getString(text), jp.quavalor.popinfo.sdk.common.TestSupport.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && (app.getString(text).equals(String.valueOf(shadowOf(dialog).getTitle()))
                    || app.getString(text).equals(String.valueOf(shadowOf(dialog).getMessage())));
        }));
        // The latest dialog is fetched again after the wait. Idling afterwards lets the button's
        // click handler run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The page's prescription link and the camera or gallery button of its dialog; what it starts. */
    private static ShadowActivity.IntentForResult postscription(WebViewFragment page, String key, int button) {
        // The link opens a dialog offering camera or gallery. Pressing one starts that screen for
        // a result, which is taken from the top screen's record.
        follow(page, "norvania-private://postscription?registrykey=" + key);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        return shadowOf(page.requireActivity()).getNextStartedActivityForResult();
    }

    private static String result(WebViewFragment page, ShadowActivity.IntentForResult started, Activity done) {
        // A screen that is still open has not set its final result, so it must be finishing first.
        assertTrue(done.isFinishing());
        // The finished screen's code and intent reach the top screen as its activity result, just
        // as returning to it would deliver them.
        shadowOf(page.requireActivity()).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
        return shadowOf((WebView) page.requireView().findViewById(R.id.webview_webview)).getLastLoadedUrl();
    }

    private PrescriptionActivity camera(Intent intent) {
        // The permission is granted before the screen is built, so its creation already sees the
        // camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PrescriptionActivity camera = Robolectric.buildActivity(PrescriptionActivity.class, intent).setup().get();
        // The center button takes a photo, and the right button then sends it; the tests below
        // start from this state.
        camera.findViewById(R.id.bt_center).performClick();
        idle();
        return camera;
    }

    @Test
    public void prescriptionPhotosAreSentAndTheThirdEndsTheRound() throws Exception {
        WebViewFragment page = page("https://portal.example/mk/jsp/receptTopView");
        ShadowActivity.IntentForResult started = postscription(page, "RK-1000-1", R.id.bt_camera);
        PrescriptionActivity camera = camera(started.intent);
        // In rounds one and two the capture prompt is answered to take another photo. The third
        // send shows the finish dialog, whose positive button ends the screen with its result.
        for (int round = 1; round <= 3; round++) {
            camera.findViewById(R.id.bt_right).performClick();
            answer(round < 3 ? R.string.postscrption_capture_title : R.string.send_finish_title, AlertDialog.BUTTON_POSITIVE);
            camera.findViewById(R.id.bt_center).performClick();
            idle();
        }
        assertEquals("javascript:doneCameraAction();", result(page, started, camera));
    }

    @Test
    public void zoomedPhotoIsDraggedNoFurtherThanItsEdges() {
        android.widget.ImageView view = new android.widget.ImageView(app);
        view.setImageBitmap(android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100); // the width sets the fitting scale, 0.5
        ImageZoomTouchListener zoom = new ImageZoomTouchListener(app, view);
        // two fingers spread from 20 to 40 px (2x), then one drags far upwards
        float[][] steps = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_POINTER_DOWN | 0x100, 10, 10, 30, 10}, {MotionEvent.ACTION_MOVE, 10, 10, 50, 10},
                {MotionEvent.ACTION_POINTER_UP | 0x100, 10, 10, 50, 10}, {MotionEvent.ACTION_UP, 10, 10}, {MotionEvent.ACTION_DOWN, 50, 90}, {MotionEvent.ACTION_MOVE, 50, 0}};
        // Each step is an action followed by one x, y pair per finger. ORing 0x100 puts pointer
        // index 1 in the action's index bits, so the second finger goes down and comes up.
        for (float[] step : steps) {
            // The finger count is (length - 1) / 2. For example, {ACTION_MOVE, 10, 10, 50, 10} has
            // 5 values and 2 fingers.
            int n = (step.length - 1) / 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                // Ids follow the pointer indexes 0 and 1, so each finger keeps one id from down to
                // up.
                ids[i].id = i;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = step[1 + 2 * i];
                at[i].y = step[2 + 2 * i];
            }
            // Down time and event time are both 0, and the 1, 1 are the x and y precision. The
            // remaining zeros are meta state, button state, device, edge flags, source and flags.
            zoom.onTouch(view, MotionEvent.obtain(0, 0, (int) step[0], n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The 90 px drag upward would lift the photo's bottom above the view's, so the translation
        // is held where top plus 100 times the scale equals 100. At scale 1 that is a translation
        // of 0.
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        // Scale 1 is the 0.5 fit doubled; at that scale the 100 px high photo exactly fills the
        // 100 px view.
        assertEquals(1f, m[android.graphics.Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, m[android.graphics.Matrix.MTRANS_Y] + 100 * m[android.graphics.Matrix.MSCALE_X] - 100, 0.001f); // the photo's bottom stays at the view's
    }

    @Test
    public void uploadAnswersRetryOnAFailureAndFinishOnARefusal() throws Exception {
        PrescriptionActivity camera = camera(new Intent(app, PrescriptionActivity.class).putExtra("registrykey", "RK-1000-1"));
        // Deleting the photo that camera() took leaves nothing to send, so the send fails. The
        // failure dialog's negative button gives up with RESULT_CANCELED.
        app.deleteFile("photo.jpg");
        camera.findViewById(R.id.bt_right).performClick();
        answer(R.string.postscrption_send_ng_title, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

        // An unknown registry key brings the server error dialog, whose positive button finishes
        // the screen with status finish.
        camera = camera(new Intent(app, PrescriptionActivity.class).putExtra("registrykey", "RK-unknown"));
        camera.findViewById(R.id.bt_right).performClick();
        answer(R.string.sever_err_title, AlertDialog.BUTTON_POSITIVE);
        assertEquals("finish", shadowOf(camera).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void photoThatCannotBeSavedGoesBackToThePreview() {
        app.deleteFile("photo.jpg");
        File photo = new File(app.getFilesDir(), "photo.jpg");
        assertTrue(photo.mkdirs()); // a folder in its place: the photo's write fails
        PrescriptionActivity camera = camera(new Intent(app, PrescriptionActivity.class).putExtra("registrykey", "RK-1000-1"));
        // The folder is removed so it is not left for later tests; the screen's state was already
        // set by the failed write.
        photo.delete();
        // After the failed save the screen is back in preview: the send button is hidden and the
        // capture button can be used again.
        assertEquals(android.view.View.GONE, camera.findViewById(R.id.bt_right).getVisibility());
        assertTrue(camera.findViewById(R.id.bt_center).isEnabled());
    }

    private Uri picture(int width, int height) throws Exception {
        // createTempFile gives a fresh name on each call, so every picture is a new file.
        File file = File.createTempFile("picture", ".png");
        // A grey image of exactly width by height pixels, written as PNG, is all the size checks
        // need.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY), "png", file);
        return Uri.fromFile(file);
    }

    private static void pick(SendPictureActivity gallery, Uri picture) {
        // The gallery must have asked for content with ACTION_GET_CONTENT, and the answer is
        // delivered to that request.
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A null picture means the user backed out, so it returns RESULT_CANCELED with no data.
        // Any other picture returns RESULT_OK with the picture as data.
        shadowOf(gallery).receiveResult(picker, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    @Test
    public void galleryPictureIsSentOnceAndRefusedAgain() throws Exception {
        WebViewFragment page = page("https://portal.example/mk/jsp/receptTopView");
        ShadowActivity.IntentForResult started = postscription(page, "RK-1000-1", R.id.bt_picture);
        SendPictureActivity gallery = Robolectric.buildActivity(SendPictureActivity.class, started.intent).setup().get();
        // At 1200 by 1600 the short side is over 1080, so the picture is accepted.
        Uri picture = picture(1200, 1600);
        pick(gallery, picture);
        gallery.findViewById(R.id.bt_right).performClick();
        // After a send the screen asks for another selection, and yes opens the picker again.
        answer(R.string.postscrption_select_title, AlertDialog.BUTTON_POSITIVE);
        // The same picture a second time is refused with the retry dialog, whose yes opens the
        // picker once more.
        pick(gallery, picture);
        answer(R.string.postscrption_retry_title, AlertDialog.BUTTON_POSITIVE);
        // Cancelling the picker now ends the screen, and the page gets doneCameraAction.
        pick(gallery, null);
        assertEquals("javascript:doneCameraAction();", result(page, started, gallery));
    }

    @Test
    public void pictureNeedsAShortSideOfAtLeast1080AndAScaledLongSideOfAtMost3840() throws Exception {
        // Built without an intent, since only the size checks are looked at.
        SendPictureActivity gallery = Robolectric.buildActivity(SendPictureActivity.class).setup().get();
        // Sizes are width by height. 1000 by 1600 has a short side under 1080. 2400 by 3000 is
        // shown at 2160 by 2700, a scale of 0.9. Scaling 2400 by 8000's short side the same way to
        // 2160 gives a long side of 7200, over 3840.
        for (int[] size : new int[][] {{1000, 1600}, {2400, 8000}, {2400, 3000}}) {
            pick(gallery, picture(size[0], size[1]));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean refused = dialog != null && dialog.isShowing() && app.getString(R.string.send_size_err_title).equals(String.valueOf(shadowOf(dialog).getTitle()));
            // The height identifies the case: only the 3000-high picture may pass.
            assertEquals(size[1] != 3000, refused);
            if (refused) {
                // The refusal is dismissed so it no longer shows. For the accepted picture, the
                // latest dialog is then this closed one, which counts as no refusal.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                idle();
            }
        }
        // The screen shows the last picture, the accepted one.
        android.widget.ImageView shown = gallery.findViewById(R.id.img1);
        assertEquals(2160, shown.getDrawable().getIntrinsicWidth());
        assertEquals(2700, shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void pictureThatCannotBeOpenedIsNotSent() throws Exception {
        SendPictureActivity gallery = Robolectric.buildActivity(SendPictureActivity.class).setup().get();
        // The picked file does not exist, though the picker still reports RESULT_OK.
        pick(gallery, Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
        gallery.findViewById(R.id.bt_right).performClick();
        // No progress fragment means the send never started.
        assertNull(ReflectionHelpers.getField(gallery, "progressFragment"));
    }

    /** A camera screen, its surface made (the preview starts there). */
    private <T extends Activity & SurfaceHolder.Callback> T scanner(Class<T> type, Intent intent, int surface) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        T scanner = Robolectric.buildActivity(type, intent).setup().get();
        // Robolectric makes no real surface, so surfaceCreated is called by hand. The type bound
        // lets it be called on either scanner.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(surface)).getHolder());
        return scanner;
    }

    /** The camera hands the scanner a preview frame showing a QR code (part < 0: a plain one). */
    private static void show(Activity scanner, String text, int part, int total, int parity) throws Exception {
        // The scanner's private camera field supplies the preview size the frame must match.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // QrFrames.frame builds a frame of that size for the text, part, total and parity. The
        // preview callback hands it to the scanner as the camera would.
        shadowOf(camera).invokePreviewCallback(QrFrames.frame(text, part, total, parity, size.width, size.height));
        idle();
    }

    @Test
    public void qrSetIsReadInAnyOrderConfirmedAndUploaded() throws Exception {
        WebViewFragment page = page("https://portal.example/mk/jsp/receptTopView");
        // The qrcode link with a registry key starts the set reader for a result.
        follow(page, "norvania-private://qrcode?registrykey=RK-1000-1");
        ShadowActivity.IntentForResult started = shadowOf(page.requireActivity()).getNextStartedActivityForResult();
        QRCaptureActivity qr = scanner(QRCaptureActivity.class, started.intent, R.id.surfaceView);
        // Parts are counted from 0, out of a total of 2, and share one parity value. Part 1
        // arrives first.
        show(qr, "PART-B", 1, 2, 0x5A);
        // A part with another parity belongs to another set and is ignored, so the count stays at
        // one of two.
        show(qr, "OTHER-SET", 0, 2, 0x11);
        assertEquals("1 / 2読み取り済みです", ((TextView) qr.findViewById(R.id.tx_cnt)).getText().toString());
        show(qr, "PART-A|", 0, 2, 0x5A);
        // The parts are joined in part order, not in the order they were read.
        assertEquals("PART-A|PART-B", ReflectionHelpers.getField(qr, "qrData"));
        // First comes the confirmation of what was read, then the upload's answer.
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        answer(R.string.qr_send_ok_title, AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:doneCameraAction();", result(page, started, qr));

        // Started without the web page; the unknown key turns the upload into a server error.
        qr = scanner(QRCaptureActivity.class, new Intent(app, QRCaptureActivity.class).putExtra("registrykey", "RK-unknown"), R.id.surfaceView);
        // A negative part gives a plain code, which is read on its own, outside any set.
        show(qr, "SINGLE", -1, 0, 0);
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        answer(R.string.sever_err_title, AlertDialog.BUTTON_POSITIVE);
        assertEquals("finish", shadowOf(qr).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void qrPartOfASetWithAnotherTotalLeavesTheSetBeingRead() throws Exception {
        QRCaptureActivity qr = scanner(QRCaptureActivity.class, new Intent(app, QRCaptureActivity.class).putExtra("registrykey", "RK-1000-1"), R.id.surfaceView);
        show(qr, "PART-A|", 0, 3, 0x5A);
        show(qr, "PART-B|", 1, 3, 0x5A);
        // Another total (2 against 3) and another parity leave the open set at two of three read,
        // with nothing joined yet.
        show(qr, "OTHER-SET", 0, 2, 0x11);
        assertEquals("2 / 3読み取り済みです", ((TextView) qr.findViewById(R.id.tx_cnt)).getText().toString());
        assertNull(ReflectionHelpers.getField(qr, "qrData"));
    }

    @Test
    public void medicineRecordPagesAreTakenInOrderAndGoBackAsCsv() throws Exception {
        WebViewFragment page = page("https://retail-service.example/mkot/loginBL.do");
        // The qrcode2 link carries no key and starts the medicine record reader.
        follow(page, "norvania-private://qrcode2");
        ShadowActivity.IntentForResult started = shadowOf(page.requireActivity()).getNextStartedActivityForResult();
        QRDrugActivity drug = scanner(QRDrugActivity.class, started.intent, R.id.activity_qr_drug_surfaceView);
        // The 911 line carries the id, the page count and the page number. This is page 2 of 2,
        // shown first, so it is refused as out of order.
        show(drug, "JAHIS5\r\n201,B\r\n911,ID1,2,2\r\n", -1, 0, 0);
        answer(R.string.qr_wrong_order, AlertDialog.BUTTON_POSITIVE);
        // Page 1 is taken, and the reader asks for the next.
        show(drug, "JAHIS5\r\n1,A\r\n911,ID1,2,1\r\n", -1, 0, 0);
        answer(R.string.qr_next, AlertDialog.BUTTON_POSITIVE);
        show(drug, "JAHIS5\r\n201,B\r\n911,ID1,2,2\r\n", -1, 0, 0);
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        // The result keeps one JAHIS5 header and the pages' lines in order, and drops the 911
        // lines. In the onQrCameraFinished call, CR and LF are written as backslash escapes inside
        // the JavaScript string.
        assertEquals("javascript:onQrCameraFinished('JAHIS5\\r\\n1,A\\r\\n201,B\\r\\n');", result(page, started, drug));
    }

    @Test
    public void aQuestionKeepsItsTextWhenTheScreenIsMadeAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the same screen can be made again.
        ActivityController<QRDrugActivity> controller = Robolectric.buildActivity(QRDrugActivity.class, new Intent(app, QRDrugActivity.class)).setup();
        controller.get().surfaceCreated(((SurfaceView) controller.get().findViewById(R.id.activity_qr_drug_surfaceView)).getHolder());
        show(controller.get(), "JAHIS5\r\n1,A\r\n911,ID1,2,1\r\n", -1, 0, 0);
        // recreate destroys and rebuilds the activity, so the open question has to come back from
        // saved state.
        controller.recreate();
        // The question is a platform DialogFragment. It is found in the platform fragment manager,
        // tagged with its class name.
        android.app.DialogFragment question = (android.app.DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag(jp.co.norvania.app.fragment.ConfirmDialogFragment.class.getName());
        assertEquals(app.getString(R.string.qr_next), String.valueOf(shadowOf((AlertDialog) question.getDialog()).getMessage()));
    }

    @Test
    public void recordPageOfAnotherIdIsRefusedAndASinglePageKeepsItsHeader() throws Exception {
        QRDrugActivity drug = scanner(QRDrugActivity.class, new Intent(app, QRDrugActivity.class), R.id.activity_qr_drug_surfaceView);
        // Page 1 of 3 for ID1.
        show(drug, "JAHIS5\r\n1,A\r\n911,ID1,3,1\r\n", -1, 0, 0);
        answer(R.string.qr_next, AlertDialog.BUTTON_POSITIVE);
        // A page from ID2 is refused with a message formatted from 1 and 0, and the ID1 set keeps
        // going.
        show(drug, "JAHIS5\r\n201,X\r\n911,ID2,3,2\r\n", -1, 0, 0);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.qr_new_group, 1, 0), String.valueOf(shadowOf(refused).getMessage()));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pages 2 and 3 of ID1 complete the set, and the CSV holds one header and the three lines.
        show(drug, "JAHIS5\r\n201,B\r\n911,ID1,3,2\r\n", -1, 0, 0);
        answer(R.string.qr_next, AlertDialog.BUTTON_POSITIVE);
        show(drug, "JAHIS5\r\n301,C\r\n911,ID1,3,3\r\n", -1, 0, 0);
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("JAHIS5\r\n1,A\r\n201,B\r\n301,C\r\n", shadowOf(drug).getResultIntent().getStringExtra("RESULT_CSV"));

        drug = scanner(QRDrugActivity.class, new Intent(app, QRDrugActivity.class), R.id.activity_qr_drug_surfaceView);
        // A single page, 1 of 1, needs no next-page prompt and keeps its header.
        show(drug, "JAHIS5\r\n1,A\r\n911,ID3,1,1\r\n", -1, 0, 0);
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("JAHIS5\r\n1,A\r\n", shadowOf(drug).getResultIntent().getStringExtra("RESULT_CSV"));
    }

    /** The camera is kept when the screen resumes under a prompt, and one taken by another app meanwhile shows the camera error. */
    @Test
    @org.robolectric.annotation.Config(shadows = OneCamera.class)
    public void recordReaderKeepsItsCameraOverAPauseAndTellsWhenItIsTaken() throws Exception {
        // held is static and shared by the whole class, so it is reset first even if an earlier
        // run left it set.
        OneCamera.held = false;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRDrugActivity> screen = Robolectric.buildActivity(QRDrugActivity.class, new Intent(app, QRDrugActivity.class)).setup();
        QRDrugActivity drug = screen.get();
        drug.surfaceCreated(((SurfaceView) drug.findViewById(R.id.activity_qr_drug_surfaceView)).getHolder());
        show(drug, "JAHIS5\r\n1,A\r\n911,ID1,3,1\r\n", -1, 0, 0);
        // The screen pauses and resumes while the next-page prompt is up, and the reader must
        // still take pages afterwards.
        screen.pause().resume();
        answer(R.string.qr_next, AlertDialog.BUTTON_POSITIVE);
        // No fragment tagged alert1 may remain after the answer.
        assertNull(drug.getFragmentManager().findFragmentByTag("alert1"));
        show(drug, "JAHIS5\r\n201,B\r\n911,ID1,3,2\r\n", -1, 0, 0);
        // From here the camera counts as held, so answering the next prompt shows the camera
        // error, and the screen ends with status ok.
        OneCamera.held = true;
        answer(R.string.qr_next, AlertDialog.BUTTON_POSITIVE);
        answer(R.string.camera_err_title, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ok", shadowOf(drug).getResultIntent().getStringExtra("status"));
        // Reset so the other tests in the class start with the camera free.
        OneCamera.held = false;
    }

    @Test
    public void structuredAppendGroupsJoinByPartAndPageAndOtherSetsWait() throws Exception {
        QRDrugActivity drug = scanner(QRDrugActivity.class, new Intent(app, QRDrugActivity.class), R.id.activity_qr_drug_surfaceView);
        // Structured-append parts are grouped by parity. Part 1 of group 0x31 arrives before its
        // part 0, and the two join into one page.
        show(drug, "1,A\r\n", 1, 2, 0x31);
        show(drug, "JAHIS5,X\r\n911,ID1,2,1\r\n", 0, 2, 0x31);
        // The prompt after that page is accepted without checking its text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Group 0x72's part 1 comes first. A part 0 of group 0x05 belongs to another set and
        // waits, while group 0x72's part 0 completes page 2.
        show(drug, "201,B\r\n911,ID1,2,2\r\n", 1, 2, 0x72);
        show(drug, "JAHIS5\r\n9,Z\r\n", 0, 2, 0x05);
        show(drug, "JAHIS5\r\n", 0, 2, 0x72);
        answer(R.string.qr_msg, AlertDialog.BUTTON_POSITIVE);
        // The CSV keeps one header and the lines of both pages, 1,A and 201,B. The 9,Z of the
        // waiting set is not in it.
        assertEquals("JAHIS5\r\n1,A\r\n201,B\r\n", shadowOf(drug).getResultIntent().getStringExtra("RESULT_CSV"));
    }
}
