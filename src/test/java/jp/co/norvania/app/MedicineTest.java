package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.Fitness;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.norvania.app.activity.AlarmActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.fragment.OkusuriFragment;
import jp.co.norvania.app.fragment.WebViewFragment;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AlarmHelper;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/** The medicine jobs: notebook screen, alarms, uploads, QR readers and step count, as the web page reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        stubs.StandInServerProcess.start();
    }

    @Before
    public void user() {
        PreferenceHelper.saveUserId(app, "1000");
        AppPrefs.setOcpfId(app, "1000");
        AppPrefs.setAdvertisingId(app, "rd-1");
        AppPrefs.setMkAuthToken(app, "mk-token-1000");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top screen showing a web page (the app's own webview link), and its fragment. */
    private WebViewFragment page(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleshop-private://webview?url=" + Uri.encode(url)));
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent.setClass(app, TopActivity.class)).setup().get();
        idle();
        return (WebViewFragment) top.getSupportFragmentManager().findFragmentByTag("WebView");
    }

    /** The page follows a link; what the app loads into it (a javascript: call) comes back. */
    static String follow(Fragment page, String link) {
        WebView web = page.requireView().findViewById(R.id.webview_webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    static String waitFor(Fragment page, String prefix) throws InterruptedException {
        WebView web = page.requireView().findViewById(R.id.webview_webview);
        for (int i = 0; i < 200 && !shadowOf(web).getLastLoadedUrl().startsWith(prefix); i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void notebookOpensTheDrugAndPrescriptionPages() {
        TopActivity top = (TopActivity) page("https://retail-service.example/mkot/loginBL.do").requireActivity();
        top.showFragment(new OkusuriFragment(), "fragment_okusuri", true);
        idle();
        Fragment notebook = top.getSupportFragmentManager().findFragmentByTag("fragment_okusuri");
        TextView tab = notebook.requireView().findViewById(R.id.footer_tetyou_prescription);
        assertEquals(app.getColor(R.color.yellow), tab.getCurrentTextColor());

        notebook.requireView().findViewById(R.id.okusuriButton).performClick();
        idle();
        WebView web = top.getSupportFragmentManager().findFragmentByTag("WebView").requireView().findViewById(R.id.webview_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://retail-service.example/mkot/loginBL.do?ocpfId=1000&rdId=rd-1&platform=android"));
        top.getSupportFragmentManager().popBackStackImmediate();
        notebook = top.getSupportFragmentManager().findFragmentByTag("fragment_okusuri");
        notebook.requireView().findViewById(R.id.sendOkusuriButton).performClick();
        idle();
        web = top.getSupportFragmentManager().findFragmentByTag("WebView").requireView().findViewById(R.id.webview_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://portal.example/mk/jsp/receptTopView?uid=1000&hkey="));
    }

    private static String alarms(String state, String... times) {
        StringBuilder json = new StringBuilder("{\"state\":\"" + state + "\",\"time\":{");
        for (int i = 0; i < times.length; i++) {
            String[] t = times[i].split(" ");
            json.append(i > 0 ? "," : "").append("\"a").append(i).append("\":{\"enabled\":\"").append(t[0]).append("\",\"time\":\"").append(t[1]).append("\"}");
        }
        return json.append("}}").toString();
    }

    @Test
    public void alarmFromThePageRingsAndLeavesANotificationOrOpensTheNotebook() {
        WebViewFragment page = page("https://retail-service.example/mkot/loginBL.do");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        String json = alarms("1", String.format("1 %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        follow(page, "norvania-private://alarm?jsonstr=" + Uri.encode(json));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        AlarmManager.AlarmClockInfo next = alarmManager.getNextAlarmClock();
        assertNotNull(next);
        assertEquals("javascript:getAlertJsonStr('" + json + "');", follow(page, "norvania-private://getalarm"));

        // The alarm fires: the screen rings and vibrates with the dialog; no answer leaves the notification.
        Intent fired = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), fired.getComponent().getClassName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(4)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AlarmActivity> ringing = Robolectric.buildActivity(AlarmActivity.class, fired).setup();
        idle();
        DialogFragment dialog = (DialogFragment) ringing.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000));
        assertTrue(ringing.get().isFinishing());

        // Answered: the start screen opens the notebook page.
        ringing = Robolectric.buildActivity(AlarmActivity.class, fired).setup();
        ((android.app.AlertDialog) ((DialogFragment) ringing.get().getSupportFragmentManager().getFragments().get(0)).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(ringing.get()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(WebUrlsOt(), started.getData().getQueryParameter("url"));

        // After a reboot the alarm is set again.
        alarmManager.cancel(shadowOf(alarmManager).peekNextScheduledAlarm().operation);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    private String WebUrlsOt() {
        return "https://retail-service.example/mkot/loginBL.do?ocpfId=1000&rdId=rd-1";
    }

    @Test
    public void stepCountOfTheDayGoesBackToThePage() throws Exception {
        WebViewFragment page = page("https://retail-service.example/mkhc2/loginBL.do");
        assertEquals("javascript:gotStepCount(-1);", follow(page, "norvania-private://getStepCount?date=2026-03-04"));

        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(app.getPackageManager()).installPackage(fit);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 4, 9, 0);
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 1200);
        day.set(2026, Calendar.MARCH, 4, 18, 30);
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 345);
        day.set(2026, Calendar.MARCH, 5, 0, 10);
        Fitness.HistoryApi.putSteps(day.getTimeInMillis(), 99);
        follow(page, "norvania-private://getStepCount?date=2026-03-04");
        assertEquals("javascript:gotStepCount(1545);", waitFor(page, "javascript:gotStepCount"));
    }
}
