/*
 * These Robolectric tests cover sign-up for a user on first start. Each test stores prefs for user
 * "1000" with the first-start flag on, builds LoginActivity, and then drives its buttons, the
 * barcode scanner and the registration web screen, checking the intents they start.
 * NavigationTest.freshPrefs resets the preferences before and after every test, so no state
 * carries between tests. Clicks are followed by idling the main looper, so posted work has run
 * before the next started intent is read. No real camera or page exists, so the scanner gets a
 * hand-built NV21 frame and the web screen's clients are called directly.
 */
package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvania.app.activity.BarcodeCaptureActivity;
import jp.co.norvania.app.activity.BaseMemberRegisterWebViewActivity;
import jp.co.norvania.app.activity.LoginActivity;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/** The sign-up screen, the card barcode scanner and the member registration pages, for user "1000" on first start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * This is the application context; everything firstStart writes and the assertions read goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    /**
     * The login screen is built last, so its setup already sees the ids, token, advertising id and
     * first-start flag.
     */
    @Before
    public void firstStart() {
        NavigationTest.freshPrefs();
        PreferenceHelper.saveUserId(context, "1000");
        AppPrefs.setOcpfId(context, "1000");
        AppPrefs.setMkAuthToken(context, "mk-token-1000");
        AppPrefs.setAdvertisingId(context, "rd-1");
        // The flag is set true here; the first test asserts that it reads false after setup, so
        // building the login screen clears it.
        AppPrefs.setAppFirstStart(context, true);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @org.junit.After
    public void leave() {
        NavigationTest.freshPrefs();
    }

    /**
     * This runs every task queued on the paused main looper, so work a click posts has happened
     * before anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The helper clicks, lets posted work run, then pops the next intent the screen started; that
     * is null when nothing started, so a caller reading it fails with a NullPointerException.
     */
    private Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * This is a regex for registration-page addresses: the first %s is the page file and the
     * second is extra query text placed right after from=signup. For example, String.format(PAGE,
     * "point_new_input.html", "") demands uid=1000, an hkey of 96 or more word characters,
     * rdid=rd-1, from=signup, platform=android and an all-digit version, in that order.
     */
    private static final String PAGE = "https://platform.example/api2/resources/%s\\?uid=1000&hkey=\\w{96,}&rdid=rd-1&from=signup%s&platform=android&version=\\d+";

    @Test
    public void signUpOffersScanRegisterModelChangeAndSkip() {
        // Building the login screen in firstStart has already cleared the first-start flag.
        assertFalse(AppPrefs.isAppFirstStart(context));
        assertEquals(BarcodeCaptureActivity.class.getName(), tap(login, R.id.scanButton).getComponent().getClassName());
        // The register button opens the registration web screen with its address in the URL extra;
        // the extra is also the assertion message, so a mismatch prints the actual address.
        Intent register = tap(login, R.id.registerButton);
        assertEquals(BaseMemberRegisterWebViewActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getStringExtra("URL"), register.getStringExtra("URL").matches(String.format(PAGE, "point_new_input.html", "")));
        // The model-change link opens the same pattern with a different page file and nothing
        // extra after from=signup.
        assertTrue(tap(login, R.id.modelChangeView).getStringExtra("URL").matches(String.format(PAGE, "point_new_top_2.html", "")));
        // Skip is checked by class name only, and it must also finish the login screen.
        assertEquals("jp.co.norvania.app.activity.TopActivity", tap(login, R.id.skipTextView).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A preview frame (NV21) of the given size showing a Code 128 barcode of text across its middle. */
    private static byte[] frame(String text, int width, int height) {
        // The bars are encoded at half the frame width and a quarter of its height, so there is
        // margin on every side.
        BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width / 2, height / 4);
        // NV21 is a full-size luminance plane of width*height bytes followed by interleaved chroma
        // at quarter resolution; for example, 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // The whole luminance plane starts white, so only the bars are dark.
        java.util.Arrays.fill(nv21, (byte) 255);
        // The chroma bytes are set to the neutral 128, so the frame carries no colour.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Each set module becomes a black luminance byte, shifted by half the spare
                    // height and half the spare width so the barcode sits centred.
                    nv21[(y + (height - bars.getHeight()) / 2) * width + x + (width - bars.getWidth()) / 2] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedCardBarcodeLeadsToTheRegistrationPage() {
        // The scanner needs camera permission and a back-facing camera registered as id 0 before
        // it is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        login.findViewById(R.id.scanButton).performClick();
        Intent scan = shadowOf(login).getNextStartedActivity();
        // The scanner is built from the very intent the login screen started, so whatever extras
        // login passes reach it.
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup();
        BarcodeCaptureActivity scanner = controller.get();
        SurfaceView preview = scanner.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The loop walks a copy of the callback list, so a callback that changes the holder's list
        // during surfaceCreated cannot disturb it.
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The fake surface never reports creation on its own, so each callback is told by
            // hand; the scanner's camera field is read right after this.
            callback.surfaceCreated(holder);
        }
        // This reads the scanner's private field named camera by reflection, so renaming that
        // field breaks the test.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // The frame is drawn at the camera's own preview size, so the buffer has the dimensions
        // the scanner reads it with.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame is delivered; the assertions right after require that decoding it
        // finishes the scanner at once, with result code 1001 and the digits in the barcode extra.
        shadowOf(camera).invokePreviewCallback(frame("000000002", size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertEquals(1001, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("000000002", result.getStringExtra("barcode"));

        // The scanner's result is handed back to login as the answer to the scan intent; the page
        // it opens carries barcode 9881000000002, the scanned 000000002 with 9881 in front.
        shadowOf(login).receiveResult(scan, 1001, result);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").matches(String.format(PAGE, "point_mig_1.html", "&barcode=9881000000002")));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = OneCamera.class)
    public void scannerWhoseCameraIsTakenStaysOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Taking the flag before the scanner exists makes its camera open throw, as when another
        // app holds the camera.
        OneCamera.held = true; // another app has the camera
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The camera open happens here and throws; the test passes only if the scanner handles
            // that failure and does not finish.
            callback.surfaceCreated(holder);
        }
        // The static flag is reset, so later tests in the same JVM start with a free camera.
        OneCamera.held = false;
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void registrationPagesLinksCardButtonsAlertAndLocation() {
        String url = "https://platform.example/api2/resources/point_new_input.html?uid=1000";
        BaseMemberRegisterWebViewActivity screen = Robolectric.buildActivity(BaseMemberRegisterWebViewActivity.class,
                new Intent(context, BaseMemberRegisterWebViewActivity.class).putExtra("URL", url)).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        // The screen loads the URL extra exactly as given, and its title comes from the
        // entry_title string.
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(context.getString(R.string.entry_title), ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());

        // A norvania-private browser link is handled in the app: its percent-encoded url parameter
        // is decoded and opened as a view intent, and true means the WebView does not load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "norvania-private://browser?url=https%3A%2F%2Fwww.store.example%2F"));
        assertEquals("https://www.store.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        // A mailto link becomes an ACTION_SENDTO intent.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@store.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());
        // A tel link only shows a confirmation dialog; the call intent starts after its positive
        // button and an idle of the looper.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:0120000000"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tel:0120000000", shadowOf(screen).getNextStartedActivity().getDataString());

        // The member card page: its d POINT button, the menu item and back lead on.
        page.performSuccessfulPageLoadClientCallbacks();
        // The current page first gets its started and finished callbacks; the member card page is
        // then loaded, and the button asserted next depends on that page's address.
        web.loadUrl("https://platform.example/api2/resources/point_member_card.html");
        idle();
        View dpoint = screen.findViewById(R.id.btn_dpoint);
        // The store button is visible only on the member card page, and clicking it opens an
        // external store link.
        assertEquals(View.VISIBLE, dpoint.getVisibility());
        dpoint.performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://dpoint.jp/app/applink/toStore.html"));
        // A bare menu item with just a title is enough: selecting it starts a screen with
        // show_menu set true and finishes this one.
        MenuItem menu = new RoboMenuItem(context);
        menu.setTitle("menu");
        screen.onOptionsItemSelected(menu);
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("show_menu", false));
        assertTrue(screen.isFinishing());

        // A page's alert shows with OK; the location prompt goes through the permission request.
        WebChromeClient chrome = page.getWebChromeClient();
        // The JsResult records true when it is confirmed, so the list shows whether OK reached the
        // page.
        List<Boolean> answers = new ArrayList<>();
        JsResult alert = new JsResult(r -> answers.add(true));
        // True means the app shows its own dialog for the page's alert, with the alert text as its
        // message.
        assertTrue(chrome.onJsAlert(web, url, "Card registered", alert));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Card registered", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true), answers);

        // With location already granted, the prompt is answered allow=true for the page's origin
        // once the looper runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> allowed = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://platform.example", (origin, allow, retain) -> allowed.add(origin + " " + allow));
        idle();
        assertEquals(List.of("https://platform.example true"), allowed);

        // An image or script that fails keeps the page; only the page itself failing shows the error page.
        android.webkit.WebResourceError failed = new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "failed"; } };
        // The first pass sends a sub-resource error and the second a main-frame one; the second
        // pass relies on the first having left the member card page loaded.
        for (boolean mainFrame : new boolean[] {false, true}) {
            // The request is a dynamic proxy: getUrl returns the page URL and every other method,
            // isForMainFrame included, returns the loop's flag.
            page.getWebViewClient().onReceivedError(web, (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {android.webkit.WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? android.net.Uri.parse(url) : mainFrame), failed);
            // Only a main-frame failure replaces the page with the bundled error.html asset; a
            // failed sub-resource leaves the last loaded address unchanged.
            assertEquals(mainFrame ? "file:///android_asset/error.html" : "https://platform.example/api2/resources/point_member_card.html", page.getLastLoadedUrl());
        }
    }

    @Test
    public void aScreenRestoredAfterItsProcessEndedKeepsGoingWithoutTheOldLocationRequest() {
        ActivityController<BaseMemberRegisterWebViewActivity> controller = Robolectric.buildActivity(BaseMemberRegisterWebViewActivity.class,
                new Intent(context, BaseMemberRegisterWebViewActivity.class).putExtra("URL", "https://platform.example/api2/resources/point_new_input.html?uid=1000")).setup();
        // Location is granted and a prompt is raised, so the screen goes through its
        // runtime-permission step before being saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((WebView) controller.get().findViewById(R.id.webView)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://platform.example", (origin, allow, retain) -> { });
        idle();
        android.os.Bundle saved = new android.os.Bundle();
        // Saving state and then pausing and stopping is the lifecycle a screen passes through
        // before its backgrounded process is ended.
        controller.saveInstanceState(saved).pause().stop();

        // A fresh instance is built from the same intent and restored from the saved bundle, as
        // after the process is recreated.
        Activity restored = Robolectric.buildActivity(BaseMemberRegisterWebViewActivity.class, controller.getIntent()).setup(saved).get();
        idle();
        // No permission fragment may be restored from the old state, so the new screen is not left
        // waiting on a request nobody answers.
        assertEquals(null, restored.getFragmentManager().findFragmentByTag("RuntimePermissionFragment"));
    }
}
