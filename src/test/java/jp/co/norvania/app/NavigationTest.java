package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.norvania.app.activity.TermsActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.fragment.MenuListFragment;
import jp.co.norvania.app.fragment.WebViewFragment;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import stubs.StandInServerProcess;

/** Menu, in-app browser routes, deep links, game, product scan and terms, as the seeded user "1000" reaches them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The Robolectric application for this test; every preference write and package-manager lookup
     * below goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch() or start(); every helper reads fragments and started activities from
     * it, so one of those must run first.
     */
    private TopActivity activity;

    @Before
    public void signedInUser() throws Exception {
        // Started before anything else, so the server is already running when the preferences are
        // seeded and the screens are built.
        StandInServerProcess.start();
        // Drops the cached preference handles before seeding, so the values below are written into
        // this test's application.
        freshPrefs();
        // As the start chain leaves them for user 1000.
        PreferenceHelper.saveUserId(context, "1000");
        AppPrefs.setOcpfId(context, "1000");
        AppPrefs.setMkAuthToken(context, "mk-token-1000");
        // This advertising id reappears as the rdid query value in the shop-search route and in
        // every /hkey/ address the tests assert.
        AppPrefs.setAdvertisingId(context, "rd-1");
        AppPrefs.setWelcomeCoupon(context, true);
    }

    /**
     * Kept so a test can deliver new intents to the same activity, or pause and resume it, after
     * it was built.
     */
    private ActivityController<TopActivity> controller;

    /** AppPrefs keeps the preferences and their editor for the process: each test (and the next class) gets its own application's. */
    static void freshPrefs() {
        // Reflection finds these static fields by name, so renaming either field in AppPrefs
        // breaks this reset at run time, not at compile time.
        org.robolectric.util.ReflectionHelpers.setStaticField(AppPrefs.class, "sharedPrefs", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(AppPrefs.class, "editor", null);
    }

    /** The screens' OCPF queries still running end in this test, not in the next one's set-up. */
    @org.junit.After
    public void leave() throws InterruptedException {
        jp.quavalor.popinfo.sdk.common.TestSupport.drain();
        freshPrefs();
    }

    /**
     * An explicit VIEW intent aimed at TopActivity with the link as its data, the shape a deep
     * link arrives in; used both for the first start and for newIntent.
     */
    private static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), TopActivity.class);
    }

    /** The app from its launcher: the start stores the seed's menus (stubs/server/ocpf.json) and opens the home screen. */
    private void launch() throws Exception {
        // Runs the start chain from a launcher start and takes the intent it ends with as the home
        // screen's intent; the chain's printed progress goes to a null stream.
        Intent next = AppStart.drive(AppStart.launch(null), new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        // setup() takes the activity through create, start and resume with the intent from the
        // start chain.
        controller = Robolectric.buildActivity(TopActivity.class, next).setup();
        // Idled before activity is read, so the home fragment has been committed.
        idle();
        activity = controller.get();
    }

    private TopActivity start(String link) {
        // With a null link the activity starts with no data; otherwise the link is its data,
        // exactly as a deep link would deliver it.
        controller = Robolectric.buildActivity(TopActivity.class, link == null ? new Intent(context, TopActivity.class) : link(link)).setup();
        idle();
        return activity = controller.get();
    }

    private String shownUrl() {
        // Null when the fragment was created without a url argument, which one test asserts for a
        // browser opened with no page.
        return shown().getArguments().getString("url");
    }

    private static void idle() {
        // Robolectric's paused main looper runs nothing until it is idled, so fragment commits and
        // posted runnables only happen here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Where the last step led: a started activity (action or class, and data), else the shown screen with its page and id bar. */
    private String where() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once and a second call falls through to the shown fragment.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Explicit intents are reported by their short class name and implicit ones by their
            // action; data prints as null when there is none.
            return (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()) + " " + next.getDataString();
        }
        Fragment f = shown();
        // The query is cut off, so a page loaded with ?a=1 and the same page without it give the
        // same result.
        String url = f.getArguments() == null ? null : f.getArguments().getString("url");
        // Reflects the bar's visibility at this moment, not the argument the fragment was created
        // with, and applies only to WebViewFragment.
        boolean idBar = f instanceof WebViewFragment && f.getView().findViewById(R.id.webview_userIDArea).getVisibility() == View.VISIBLE;
        // Class name, page without its query, " id" when the bar is visible, then the current tag,
        // e.g. "WebViewFragment <page> id WebView".
        return f.getClass().getSimpleName() + (url == null ? "" : " " + url.replaceAll("\\?.*", "")) + (idBar ? " id" : "") + " " + activity.getCurrentTag();
    }

    private int versionCode() throws Exception {
        // This value is what the browser appends as the version query parameter in the expected
        // addresses.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private WebView webView() {
        return shown().getView().findViewById(R.id.webview_webview);
    }

    private String lastLoaded() {
        // The last URL handed to the shadow WebView, including the javascript: URLs the page is
        // told to run.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void tap(String link) {
        ShadowWebView web = shadowOf(webView());
        // Calls the page's WebViewClient as though the link had been followed; a false return,
        // meaning the WebView would load the link itself, fails the test, so every tapped link
        // must be one the app handles.
        assertTrue(link, web.getWebViewClient().shouldOverrideUrlLoading(webView(), link));
        idle();
    }

    private static AlertDialog dialog() {
        idle();
        // The latest dialog Robolectric recorded, which can be one left from earlier in the same
        // test; the game test resets it for that reason.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform's message view, the one setMessage fills; it does not read a dialog's
        // custom content.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void menuShowsThreeGridsAndEachItemOpensItsRoute() throws Exception {
        // Launched through the start chain, so the menu entries come from the seed rather than
        // from setMenusData.
        launch();
        // Expected outcomes per grid in item order; the array lengths of nine, four and two also
        // fix each grid's item count. The first grid's customer page leaves the app, while the
        // second grid opens the same page in the browser.
        String[][] expected = {
                {"TopScreenFragment Top", "android.intent.action.VIEW https://retail-service.example/mk2/jsp/customerTopView",
                        ".activity.NewsListActivity null", "CouponListFragment CouponList", "ProductScanGuideFragment ProductScanGuideFragment",
                        "WebViewFragment https://retail-service.example/mk2/jsp/wishlistTopView WebView",
                        "WebViewFragment https://retail-service.example/mkot/loginBL.do WebView",
                        "WebViewFragment https://portal.example/mk/jsp/receptTopView WebView",
                        "WebViewFragment https://retail-service.example/mkhc2/loginBL.do WebView"},
                {"WebViewFragment https://retail-service.example/mk2/jsp/customerTopView WebView",
                        "WebViewFragment https://portal.example/mk2/jsp/uid/limited id WebView",
                        "WebViewFragment http://www.store.example/store/online/ WebView",
                        "android.intent.action.VIEW https://retail-service.example/mk2/shops?uniqid=1000&rdid=" + AppPrefs.getAdvertisingId(context) + "&screen=shopsearch_appmenu"},
                {"WebViewFragment https://users.popinfo.jp/api/3.0/users/segment_form/android/" + AppPrefs.getPopinfoId(context) + "/ WebView",
                        "android.intent.action.VIEW https://retail-service.example/mk2/resources/faq.html"}};
        int[] grids = {R.id.menu_listView1, R.id.menu_listView2, R.id.menu_listView3};
        for (int g = 0; g < 3; g++) {
            for (int i = 0; i < expected[g].length; i++) {
                // The menu is shown again before every item, because each click moves away from
                // it.
                activity.showFragment(MenuListFragment.Companion.newInstance(), "Menu", true);
                GridView grid = shown().getView().findViewById(grids[g]);
                assertEquals(expected[g].length, grid.getAdapter().getCount());
                // Builds the row straight from the adapter to check that its label is not empty,
                // without depending on the grid having laid out its children.
                assertTrue(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_text)).length() > 0);
                // A null view is enough here: performItemClick still passes the position and id to
                // the grid's item-click listener.
                grid.performItemClick(null, i, i);
                assertEquals(expected[g][i], where());
            }
        }
    }

    @Test
    public void menuKeepsItsItemsAfterBackAndAMissingEntryDoesNothing() {
        // Started from a deep link without the start chain, so the menu data is only what the next
        // line stores.
        start("exampleshop-private://couponlist");
        // A single stored entry with id 7; the grids still show their full 9, 4 and 2 items, as
        // the end of the test asserts.
        AppPrefs.setMenusData(context, "{mstAppMenus: [{mstAppMenu: {mstAppMenuId: 7, menuName: 'FAQ', menuUrl: 'https://retail-service.example/mk2/resources/faq.html', openWay: 1}}]}");
        activity.showFragment(MenuListFragment.Companion.newInstance(), "Menu", true);
        GridView help = shown().getView().findViewById(R.id.menu_listView3);
        help.performItemClick(null, 0, 0); // no stored entry 6
        // A click with no matching entry starts nothing and leaves the menu shown.
        assertEquals("MenuListFragment Menu", where());
        ((GridView) shown().getView().findViewById(R.id.menu_listView1)).performItemClick(null, 3, 3);
        assertEquals("CouponListFragment CouponList", where());
        // Back returns to the menu, and the counts below show that its rebuilt grids keep all
        // their items.
        activity.onBackPressed();
        int[] counts = {9, 4, 2};
        int[] grids = {R.id.menu_listView1, R.id.menu_listView2, R.id.menu_listView3};
        for (int g = 0; g < 3; g++) {
            assertEquals(counts[g], ((GridView) shown().getView().findViewById(grids[g])).getAdapter().getCount());
        }
    }

    /**
     * Fills the arguments after newInstance and before showing, so the fragment finds its page and
     * id-bar visibility (a View constant) when it builds its view; shown() idles so the page has
     * loaded before the caller looks.
     */
    private WebViewFragment browser(String url, int idBar) {
        WebViewFragment page = WebViewFragment.newInstance();
        page.getArguments().putString("url", url);
        page.getArguments().putInt("user_id_visible", idBar);
        activity.showFragment(page, "WebView", false);
        shown();
        return page;
    }

    @Test
    public void browserShowsThePageWithItsOptionsTitleAndUserIdBar() throws Exception {
        start("exampleshop-private://couponlist");
        browser("https://retail-service.example/mk2/resources/faq.html?a=1", View.VISIBLE);
        // platform and version are joined with & because the page already has a query; version is
        // the package versionCode.
        assertEquals("https://retail-service.example/mk2/resources/faq.html?a=1&platform=android&version=" + versionCode(), lastLoaded());
        // The browser's user agent ends with the mkot and mkhc markers.
        assertTrue(webView().getSettings().getUserAgentString().endsWith(" mkot-1.00 mkhc-1.00"));
        assertTrue(webView().getSettings().getJavaScriptEnabled());

        // The favourites guide shows over the page, under its own title.
        TextView title = activity.findViewById(R.id.actionbar_title);
        tap("https://retail-service.example/mk2/resources/wishlist_for_online.html");
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.favorite_guide_view).getVisibility());
        assertEquals(context.getString(R.string.menu_favorite), title.getText().toString());

        View bar = shown().getView().findViewById(R.id.webview_userIDArea);
        assertEquals("1000", ((TextView) bar.findViewById(R.id.webview_userID2)).getText().toString());
        // Tapping the id bar copies the user id to the clipboard and confirms this with a dialog.
        bar.performClick();
        assertEquals("コピーしました。", message(dialog()));
        assertEquals("1000", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void everyPrivateRouteReachesItsTarget() throws Exception {
        start("exampleshop-private://couponlist");
        String page = "https://retail-service.example/mk2/resources/faq.html";
        // No point page known yet: pointtop stays; an old /mk/ sign-up page loads once, from /mk2/.
        browser(page, View.GONE);
        // An empty point member URL is the "no point page known" case: pointtop is handled but the
        // page stays as it was.
        AppPrefs.setPointMemberUrl(context, "");
        tap("norvania-private://pointtop");
        // The /mk/ path is rewritten to /mk2/ and loaded in the same page, and its query is kept.
        tap("https://portal.example/mk/resources/point_new_top_1.html?from=app");
        assertEquals("https://portal.example/mk2/resources/point_new_top_1.html?from=app", lastLoaded());
        // Neither link moved away: the same page is shown and no activity was started.
        assertEquals("WebViewFragment " + page + " WebView", where());
        // With a point page stored, pointtop now opens that page outside the app, as the table
        // expects.
        AppPrefs.setPointMemberUrl(context, "https://portal.example/mk2/jsp/pointMember");
        // Pairs each private route with where() after it is tapped from a freshly shown page:
        // entries beginning .activity. start that activity, VIEW entries leave the app, and the
        // rest replace the content frame.
        String[][] routes = {
                {"couponlist", "CouponListFragment CouponList"},
                {"browser?url=https%3A%2F%2Fwww.store.example%2Fstore%2Fonline%2F", "android.intent.action.VIEW https://www.store.example/store/online/"},
                {"top", "TopScreenFragment Top"},
                {"qrcode?registrykey=k1", ".activity.QRCaptureActivity null"},
                {"qrcode2", ".activity.QRDrugActivity null"},
                {"okusuri", "WebViewFragment https://retail-service.example/mkot/loginBL.do WebView"},
                {"pointtop", "android.intent.action.VIEW https://portal.example/mk2/jsp/pointMember"},
                {"recepttop", "WebViewFragment https://portal.example/mk/jsp/receptTopView WebView"},
                {"terms", ".activity.TermsActivity null"},
                {"startup", ".activity.LoginActivity null"}};
        for (String[] route : routes) {
            browser(page, View.GONE);
            tap("norvania-private://" + route[0]);
            // The route name is the assertion's message, so a failure names the route.
            assertEquals(route[0], route[1], where());
        }
        // Checked only after the whole table has run, which ends with startup.
        assertTrue(activity.isFinishing());

        browser(page, View.GONE);
        // Clipboard text comes percent-encoded in the data parameter and is copied decoded.
        tap("norvania-private://clipboard?data=%E3%82%AF%E3%83%BC%E3%83%9D%E3%83%B3%20A");
        assertEquals("クーポン A", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // webview: the same page loads the URL; /hkey/ adds the signed user, a uid path shows the id bar.
        tap("norvania-private://webview/hkey/uid?url=https%3A%2F%2Fportal.example%2Fmk2%2Fjsp%2FpointMember");
        // hkey is at least 96 word characters; uid, hkey and rdid come before platform and version
        // in the loaded address.
        assertTrue(lastLoaded(), lastLoaded().matches("https://portal.example/mk2/jsp/pointMember\\?uid=1000&hkey=\\w{96,}&rdid=rd-1&platform=android&version=\\d+"));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.webview_userIDArea).getVisibility());
        // Uri.encode escapes the whole page address, so it arrives as a single query value.
        tap("norvania-private://webview?url=" + Uri.encode(page));
        assertEquals(page + "?platform=android&version=" + versionCode(), lastLoaded());
        // Without uid in the path the bar is hidden again, so its visibility follows each load.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.webview_userIDArea).getVisibility());

        tap("tel:0120000000");
        // A tel link asks for confirmation first, with the number as the message; only the
        // positive button goes on.
        AlertDialog tel = dialog();
        assertEquals("0120000000", message(tel));
        tel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // DIAL opens the dialer with the number filled in, and the user still places the call.
        assertEquals("android.intent.action.DIAL tel:0120000000", where());
        tap("mailto:shop@store.example");
        // A mailto link starts SENDTO straight away, with no dialog.
        assertEquals("android.intent.action.SENDTO mailto:shop@store.example", where());
    }

    @Test
    public void browserSendsTheUserOnlyToItsOwnServersAndOpensWithoutAUrl() throws Exception {
        start("exampleshop-private://couponlist");
        browser("https://retail-service.example/mk2/resources/faq.html", View.GONE);
        // Aimed at a host outside the app's own, /hkey/ adds no uid or hkey; only platform and
        // version are appended.
        tap("norvania-private://webview/hkey/?url=" + Uri.encode("https://www.store.example/store/online/"));
        assertEquals("https://www.store.example/store/online/?platform=android&version=" + versionCode(), lastLoaded());
        // The /mk/ to /mk2/ rewrite leaves the rest of the query as it was, encoded space
        // included.
        tap("https://portal.example/mk/resources/point_new_top_1.html?from=app&title=Spring%20sale");
        assertEquals("https://portal.example/mk2/resources/point_new_top_1.html?from=app&title=Spring%20sale", lastLoaded());
        // A browser fragment shown with no url argument still opens, and its url stays null.
        activity.showFragment(WebViewFragment.newInstance(), "WebView", false);
        assertNull(shownUrl());
    }

    @Test
    public void resultsComeBackToThePage() {
        start("exampleshop-private://couponlist");
        WebViewFragment page = browser("https://retail-service.example/mkot/topBL.do", View.GONE);
        // Each request code with a cancelled result makes the page run its own JavaScript
        // callback; 1001 and 11927 share one.
        page.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onQrCameraCancelled();", lastLoaded());
        page.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cancelCameraAction();", lastLoaded());
        page.onActivityResult(11927, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cancelCameraAction();", lastLoaded());
        // An OK result for 1001 carrying status "finish" leaves the page for the top screen.
        page.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("status", "finish"));
        assertEquals("TopScreenFragment Top", where());
    }

    @Test
    public void deepLinksOpenTheirScreensAndBackLeadsHome() {
        start("exampleshop-private://couponlist");
        assertEquals("CouponListFragment CouponList", where());
        // newIntent hands the link to the running activity instead of building a new one.
        controller.newIntent(link("exampleshop-private://browser?url=https%3A%2F%2Fwww.store.example%2Fstore%2Fonline%2F"));
        assertEquals("android.intent.action.VIEW https://www.store.example/store/online/", where());
        controller.newIntent(link("exampleshop-private://top"));
        assertEquals("TopScreenFragment Top", where());

        // /hkey/ adds the signed user to the page address, which may itself hold a percent sign.
        controller.newIntent(link("exampleshop-private://webview/hkey/?url=https%3A%2F%2Fportal.example%2Fmk2%2Fjsp%2Fa%2520b"));
        // The url parameter is decoded once, so %2520 shows as %20 in the address, followed by
        // uid, hkey and rdid; platform and version are not in the argument.
        assertTrue(shownUrl(), shownUrl().matches("https://portal.example/mk2/jsp/a%20b\\?uid=1000&hkey=\\w{96,}&rdid=rd-1"));
        assertEquals("WebViewFragment https://portal.example/mk2/jsp/a%20b WebView", where());
        activity.onBackPressed();
        assertEquals("TopScreenFragment Top", where());
        // ... only on the app's own hosts: a page elsewhere opens without it.
        controller.newIntent(link("exampleshop-private://webview/hkey/?url=https%3A%2F%2Fwww.example.org%2Fnews"));
        // For a foreign host the argument is just the decoded link, with nothing appended.
        assertEquals("https://www.example.org/news", shownUrl());
        activity.onBackPressed();

        controller.newIntent(link("exampleshop-private://webview/uid?url=https%3A%2F%2Fportal.example%2Fmk2%2Fjsp%2Fcard"));
        assertEquals("WebViewFragment https://portal.example/mk2/jsp/card id WebView", where());
        // The uid page is not held under the WebView tag, even though where() reports WebView as
        // the current tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WebView"));
        activity.onBackPressed();
        assertEquals("TopScreenFragment Top", where());
        activity.onBackPressed();
        // Back from the top screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds 50 ms apart, about ten seconds, idling the looper each round so results
        // posted from other threads are handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Asserted again after the loop, so running out of time fails the test instead of passing
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void gameOpensTheExplanationPageOnceADayThenShowsThePopup() throws Exception {
        HttpURLConnection reset = (HttpURLConnection) new URL("https://retail-service.example/mk2/api/1.0/gameMembers?uid=1000&hkey="
                + jp.co.norvania.app.util.TokenFetcher.fetchToken(context)).openConnection();
        reset.setRequestMethod("DELETE");
        assertEquals(200, reset.getResponseCode());
        start("exampleshop-private://game");
        // The game link's page appears only after background work, so the test polls for it.
        waitFor(() -> shown() instanceof WebViewFragment);
        String page = shownUrl();
        // The pattern accepts either lot outcome: win with its coupon, or lose.
        assertTrue(page, page.matches("https://game.example/resources/explanation.html\\?uid=1000&hkey=\\w{96,}&rdid=rd-1&titles=1:Spring\\+lottery,2:Prizes"
                + "&lot=(win&coupon=10%25\\+off\\+coupon|lose)"));
        // The page, as the WebView opens it, marks today's game as played.
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

        // Reset so the wait below sees only a dialog raised by the second game link.
        ShadowAlertDialog.reset();
        controller.newIntent(link("exampleshop-private://game"));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("You have already played today. Please come again tomorrow.", message(dialog()));
    }

    @Test
    public void productScanGuideScanResultConfirmAndStorePage() throws Exception {
        launch();
        activity.showFragment(MenuListFragment.Companion.newInstance(), "Menu", true);
        GridView grid = shown().getView().findViewById(R.id.menu_listView1);
        // Item 4 of the first grid is the product scan guide, as the menu test's table shows.
        grid.performItemClick(null, 4, 4);
        View guide = shown().getView();
        ((android.widget.CheckBox) guide.findViewById(R.id.cb_not_show)).setChecked(true);
        guide.findViewById(R.id.bt_product_scan).performClick();
        // Ticking the box before scanning stores the not-again flag.
        assertTrue(AppPrefs.isProductScanGuideNotAgain(context));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertNotNull(context.getPackageManager().resolveActivity(scan, 0)); // zxing's scanner, as the manifest declares it
        // Once the scanner has been started, the guide has given way to the top screen.
        assertEquals("TopScreenFragment Top", where());

        // The scanner's answer, as zxing's capture screen returns it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4901234567894").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The confirm dialog is read only after a pause and resume of the activity that received
        // the scan result.
        controller.pause().resume();
        AlertDialog confirm = dialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.dialog_barcode_message_view_check)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The product page carries the scanned code twice, once in its path and once in the cm_mmc
        // parameter.
        assertEquals("android.intent.action.VIEW http://www.store.example/store/online/p/4901234567894?rfsrc=app"
                + "&cm_mmc=officialapp-_-barcodescan-_-jancode-_-4901234567894", where());
        // Confirming with the box ticked turns the dialog off for later scans, and the stored
        // barcode is gone afterwards.
        assertTrue(AppPrefs.isBarcodeDialogDisabled(context));
        assertNull(AppPrefs.getProductBarcode(context));
    }

    @Test
    public void termsShowTheTermsPage() {
        start("exampleshop-private://couponlist");
        // TermsActivity.start only starts an intent from the given activity; the terms screen is
        // then built from that intent.
        TermsActivity.start(activity);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        // The terms page is loaded over http.
        assertEquals("http://retail-service.example/mk2/resources/terms.html", shadowOf((WebView) screen.findViewById(R.id.activity_terms_webview)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.activity_terms_title), ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
