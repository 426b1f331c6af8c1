/*
 * Starts the app from its launcher activity under Robolectric and plays the device's side until
 * the start screen hands over to the next screen, then prints that screen's texts and saves it as
 * a PNG. drive() polls the main looper for at most a minute, handling in turn a permission request
 * recorded as a started activity, a newly shown dialog and a newly requested WebView URL; any
 * other started activity ends the loop. Pages are read over HTTP from the server
 * StandInServerProcess starts, and the getMemberInfo() answer found in them goes to the app's
 * JavaScript callback.
 */
package jp.co.norvania.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.quavalor.popinfo.sdk.Popinfo;
import stubs.StandInServerProcess;

/**
 * The start command (README "Start"; not a test): starts the stand-in server and runs the app
 * from its launcher activity under Robolectric, its host here. The host does a device's part and
 * no more: a new user who answers OK to the opt-in questions, the system that grants the location
 * permission, and the banner page's part in the hidden WebView (Robolectric's WebView runs no
 * JavaScript: the page is fetched from the stand-in server and its getMemberInfo() answer handed
 * to the app's callback). It prints each screen it reaches and saves the last one as
 * target/start-screen.png. With -Dstart=returning the app is started a second time.
 * The start tests use the same host part (launch, drive, open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServerProcess.start();
        Activity screen = startOnce(System.out);
        // The second start runs in the same test, so the application and what it stored during the
        // first start carry over.
        if ("returning".equals(System.getProperty("start"))) {
            System.out.println("-- the app is closed and started again");
            screen = startOnce(System.out);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which must not be zero or createBitmap
        // throws; GraphicsMode NATIVE makes the draw produce real pixels.
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        // The target directory must already exist, since FileOutputStream does not create it.
        try (FileOutputStream file = new FileOutputStream("target/start-screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static Activity startOnce(PrintStream out) throws Exception {
        Activity splash = launch(null);
        out.println("launcher: " + describe(splash));
        Intent next = drive(splash, out);
        // A null intent means drive() stopped at one of the app's own dialogs, so the launcher
        // activity is the screen returned.
        if (next == null) {
            return splash;
        }
        Activity screen = open(next);
        out.println("-> " + describe(screen));
        return screen;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, with a link as its data if given. */
    public static Activity launch(Uri data) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Requires the manifest to declare a launcher activity; a null data leaves a plain launch
        // intent.
        return open(launcher.setData(data));
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The intent must name its component; the class is loaded from that name, and a
            // missing class becomes an IllegalArgumentException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs what the activity posted to the main looper during setup.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Plays the host while the start screen runs: answers the opt-in questions with OK, grants the
     * location permission, plays the banner page. Returns the intent of the screen it hands over
     * to, or null when it stopped at one of the app's own dialogs (update, init error), left open.
     */
    public static Intent drive(Activity splash, PrintStream out) throws Exception {
        WebView web = find(splash.getWindow().getDecorView(), WebView.class);
        Dialog answered = null;
        String played = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Activity.requestPermissions shows up as a started activity with this action, so the
            // request is answered here instead of being returned as the next screen.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                out.println("system: permission " + String.join(", ", asked) + " -> granted");
                shadowOf(splash.getApplication()).grantPermissions(asked);
                int[] granted = new int[asked.length]; // all PackageManager.PERMISSION_GRANTED
                // Nothing delivers the permission result under Robolectric, so it is passed
                // straight to the fragment tagged DialogV23Fragment; if that fragment is missing
                // this throws a NullPointerException.
                Fragment asking = splash.getFragmentManager().findFragmentByTag("DialogV23Fragment");
                asking.onRequestPermissionsResult(1, asked, granted);
            } else if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog, so answered stops a dialog already
            // clicked from being clicked again.
            if (dialog != answered && dialog != null && dialog.isShowing()) {
                out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
                if (AppPrefs.isOptinEnded(splash)) {
                    return null;
                }
                // The user reads the question while the device registers with Popinfo.
                if (!jp.quavalor.popinfo.sdk.common.TestSupport.await(() -> Popinfo.getPopinfoId(splash) != null)) {
                    throw new AssertionError("the device got no Popinfo id");
                }
                out.println("user: OK");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                answered = dialog;
            }
            String url = shadowOf(web).getLastLoadedUrl();
            // played keeps each requested URL from being answered more than once across polling
            // rounds.
            if (url != null && !url.equals(played)) {
                played = url;
                String answer = memberInfo(url);
                // The hkey value is masked in the printed URL: ?a=1&hkey=xyz&b=2 prints as
                // ?a=1&hkey=...&b=2.
                out.println("page: " + url.replaceAll("hkey=[^&]*", "hkey=...") + " getMemberInfo() = " + answer);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                // The answer is wrapped in double quotes as a JSON string result; the regex in
                // memberInfo captures no double quotes, so none can end that string early.
                shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue('"' + answer + '"');
            }
        }
        throw new AssertionError("the start screen stayed: " + describe(splash));
    }

    /** The page's getMemberInfo() answer, read from the page the server sends. */
    private static String memberInfo(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // A page containing getMemberInfo() { return "abc" yields abc; a page without that
            // text yields an empty answer.
            Matcher m = Pattern.compile("getMemberInfo\\(\\) \\{ return \"([^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        }
    }

    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + " " + describe(activity.getWindow().getDecorView());
    }

    /** The texts shown in a view tree. */
    static String describe(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : findAll(root, TextView.class, new ArrayList<>())) {
            // Hidden and empty TextViews are skipped, so the list holds only texts that are shown.
            if (text.isShown() && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts.toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Returns the first match in tree order, the root before its children; with no match,
        // get(0) throws IndexOutOfBoundsException.
        return findAll(root, type, new ArrayList<>()).get(0);
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The loop condition also tests for a ViewGroup, so a plain view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
