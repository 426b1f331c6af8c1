/*
 * These start-up tests launch the splash screen through AppStart and let drive run the
 * initialisation chain against the local server that StandInServerProcess starts once per class.
 * Each test then checks the intent or dialog the start ends with. AppPrefs keeps its preferences
 * in static fields, so forgetAppPrefs clears them by reflection before each test and after the
 * class, which gives every test a fresh install. Tests that need other server settings swap the
 * configs with a PUT and restore the saved ones in a finally block. After each test,
 * TestSupport.drain lets queries still running end before the next test's setup.
 */
package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.co.norvania.app.activity.LoginActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.fragment.TopScreenFragment;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AlarmHelper;
import jp.co.norvania.app.util.TokenFetcher;
import jp.co.norvania.app.web.WebUrls;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/** The start: launcher, opt-in, the AppInitializer chain against the stand-in server, the next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This print stream drops everything, so whatever drive writes to it is discarded.
     */
    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    @BeforeClass
    public static void server() throws Exception {
        stubs.StandInServerProcess.start();
    }

    @Before
    public void freshInstall() throws Exception {
        forgetAppPrefs();
        // Called with the application context straight after the reset, so AppPrefs binds to the
        // application's preferences rather than to some activity's.
        AppPrefs.getPopinfoId(RuntimeEnvironment.getApplication());
    }

    /** The screens' queries still running end in this test, not in the next one's set-up. */
    @org.junit.After
    public void leave() throws InterruptedException {
        jp.quavalor.popinfo.sdk.common.TestSupport.drain();
    }

    /** AppPrefs keeps the preferences of the first context it was given for the process. */
    @AfterClass
    public static void forgetAppPrefs() throws Exception {
        // The private static fields sharedPrefs and editor are nulled by reflection; renaming
        // either one makes getDeclaredField throw and fails every test.
        for (String name : new String[] { "sharedPrefs", "editor" }) {
            Field field = AppPrefs.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Sends one request with the given body and returns the response text; getInputStream throws
     * for an error status, so a refused request fails the test.
     */
    private static String send(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Puts configs on the stand-in server for one start and then puts the old ones back. */
    private static AlertDialog startWithConfigs(String configs, Activity[] splash) throws Exception {
        String url = "https://retail-service.example/mk2/api/1.0/configs";
        // The response to a PUT of an empty object carries the server's config object, which is
        // kept as text to restore in finally.
        String saved = new JSONObject(send("PUT", url, "{}")).getJSONObject("config").toString();
        try {
            send("PUT", url, configs);
            // The splash comes back through the array, so the caller can still reach it after the
            // dialog is returned.
            splash[0] = AppStart.launch(null);
            // Drive returns null because this start stops at a dialog instead of naming a next
            // screen.
            assertNull(AppStart.drive(splash[0], QUIET));
            return (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            // This runs even when the start or its assertion fails, so later tests see the
            // original configs.
            send("PUT", url, saved);
        }
    }

    @Test
    public void firstStartRegistersTheUserAndOpensLoginWithItsFourChoices() throws Exception {
        Activity splash = AppStart.launch(null);
        // Drive runs the whole chain and returns the intent for the next screen.
        Intent next = AppStart.drive(splash, QUIET);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first start registers the user: an id is stored and the SDK's user id is set to the
        // same value.
        assertNotNull(AppPrefs.getOcpfId(splash));
        assertEquals(AppPrefs.getOcpfId(splash), PreferenceHelper.getUserId(splash));
        assertTrue(AppPrefs.isWelcomeCoupon(splash));
        // Menus are fetched from the server and stored as text, so a known menu name shows they
        // arrived.
        assertTrue(AppPrefs.getMenusData(splash).contains("Shop search"));
        // The next screen is opened from the returned intent, and all four sign-up choices must be
        // shown.
        Activity login = AppStart.open(next);
        for (int id : new int[] { R.id.scanButton, R.id.registerButton, R.id.modelChangeView, R.id.skipTextView }) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void aNewerVersionAsksForTheUpdateAndOkOpensTheStore() throws Exception {
        Activity[] splash = new Activity[1];
        // Configs holding appVersion 39 are used for this start only, and the start must end at
        // the update dialog.
        AlertDialog update = startWithConfigs("{\"appVersion\": \"39\"}", splash);

        assertEquals("A new version of the app is out. Please update it.", shadowOf(update).getMessage().toString()); // the seed (stubs/server/app.json)
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash[0]).getNextStartedActivity();
        // OK opens the store listing for the app's package and finishes the splash.
        assertEquals(Uri.parse("market://details?id=jp.co.norvania.app"), store.getData());
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void aRefusedStepShowsTheInitErrorAndNoScreenChange() throws Exception {
        Activity[] splash = new Activity[1];
        // Setting message1 to null makes a step of the chain refuse, so the start ends at the init
        // error dialog.
        AlertDialog error = startWithConfigs("{\"message1\": null}", splash);

        assertEquals(splash[0].getString(R.string.dialog_initialize_err_message), shadowOf(error).getMessage().toString());
        // The refused start must not open any screen; only OK on the dialog finishes the splash.
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void aBannerPageThatFailsToLoadShowsTheInitErrorAndNoScreenChange() throws Exception {
        // One complete start runs first, so the second launch is a returning start that loads the
        // banner page.
        AppStart.drive(AppStart.launch(null), QUIET);
        Activity splash = AppStart.launch(null);
        WebView web = AppStart.find(splash.getWindow().getDecorView(), WebView.class);
        // Waits until the splash's WebView has been given an address, within TestSupport.await's
        // limit.
        assertTrue(jp.quavalor.popinfo.sdk.common.TestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        String url = shadowOf(web).getLastLoadedUrl();
        // A connection failure is reported for that address, followed by the page finishing, as a
        // WebView does for a failed load.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // If the page-finished handler asked the page for a value by JavaScript, the answer is
        // false, so the check fails whichever path the code takes.
        if (shadowOf(web).getLastEvaluatedJavascriptCallback() != null) {
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"false\"");
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(splash.getString(R.string.dialog_initialize_err_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The splash stays open behind the error dialog.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noPopinfoIdWithinTenSecondsShowsTheInitError() throws Exception {
        // A bare Activity is enough here: only the timeout check runs, not the start chain.
        Activity splash = Robolectric.setupActivity(Activity.class);
        AppInitializer.getInstance().checkPopinfoTimeout(splash);
        // Polls for up to 150 × 100 ms = 15 s, idling the looper each time, so a dialog posted
        // after the 10 s timeout is still caught.
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_initialize_err_title), shadowOf(error).getTitle().toString());
    }

    @Test
    public void aMembersReturningStartAsksNothingAndOpensTop() throws Exception {
        Activity first = AppStart.launch(null);
        // After this first start completes, the card form is posted as the registration page would
        // post it, which the next start must see as a member.
        AppStart.drive(first, QUIET);
        // The user registers a card on the registration page (its form, as the stand-in serves it).
        send("POST", "https://platform.example/api2/resources/point_member_card.html", "cardNo=&uid="
                + AppPrefs.getOcpfId(first) + "&hkey=" + URLEncoder.encode(TokenFetcher.fetchToken(first), "UTF-8"));

        // Counts the dialogs shown so far; a member's returning start must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent next = AppStart.drive(AppStart.launch(null), QUIET);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // first serves only as a context here; the flag lives in the shared prefs.
        assertFalse(AppPrefs.isAppFirstStart(first));
        // Created only: the home screen's loads (from its onStart) are the home screen's tests' part.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).create().get();
        // Pending fragment transactions are run, so the fragment added during create can be found
        // by its tag.
        top.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top.getSupportFragmentManager().findFragmentByTag("Open") instanceof TopScreenFragment);
    }

    @Test
    public void aReturningStartWithAStatusUpdateToSendSendsItAndGoesOn() throws Exception {
        Activity first = AppStart.launch(null);
        AppStart.drive(first, QUIET);
        // The last user update is marked as failed, so the next start has to send it again.
        AppPrefs.setOcpfUpdateSuccess(first, false); // a settings change whose user update failed

        // The returning start still reaches a next screen, and the resend sets the flag back to
        // true.
        assertNotNull(AppStart.drive(AppStart.launch(null), QUIET));
        assertTrue(AppPrefs.isOcpfUpdateSuccess(first));
    }

    @Test
    public void theAlarmLinkGivenToTheStartScreenOpensItsPageOnTop() throws Exception {
        // A complete first start that opens Login comes first, so the alarm start is a returning
        // one.
        AppStart.open(AppStart.drive(AppStart.launch(null), QUIET)); // first start: the user sees Login
        // The splash is launched with the alarm's web-view URI as its data.
        Activity splash = AppStart.launch(AlarmHelper.buildWebViewUri(RuntimeEnvironment.getApplication()));

        FragmentActivity top = (FragmentActivity) AppStart.open(AppStart.drive(splash, QUIET));
        // The top screen must hold a WebView fragment whose url argument is the login page address
        // WebUrls gives.
        assertEquals(WebUrls.getOtLoginUrl(top), top.getSupportFragmentManager().findFragmentByTag("WebView")
                .getArguments().getString("url"));
    }
}
