/*
 * These Robolectric tests exercise the home screen (TopActivity) and its coupon screens against
 * the local server that StandInServerProcess starts. They sign in as a seeded member by writing
 * the prefs the start chain would leave. Most steps finish asynchronously, so the helpers poll:
 * await idles the main looper until a condition holds, and opened waits for the next started
 * intent and returns its address. Fragments are found by tag (Open, WebView, CouponList,
 * CouponDetail and others), and back pops the back stack between steps. Other tests check the
 * rules beneath the screens directly: coupon limits and validity, ad periods, request encoding,
 * image loading and equality.
 */
package jp.co.norvania.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.norvania.app.R;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.data.CouponDetail;
import jp.co.norvania.app.data.CouponImagesData;
import jp.co.norvania.app.data.CouponUserDetail;
import jp.co.norvania.app.image.ImageLoadTask;
import jp.co.norvania.app.util.HttpRequester;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AdsDateHelper;
import jp.co.norvania.app.util.MySwitch;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import stubs.StandInServerProcess;

/**
 * Jobs T1-T4, C1, C2 from TopActivity against the stand-in server, as the seeded member "1000"
 * after the start chain (prefs set here), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The screen under test is set by open and read by the view, fragment, opened and detail
     * helpers, so those work only after open.
     */
    private TopActivity activity;

    @Before
    public void signIn() throws Exception {
        // The server is started before the prefs are written, for every test.
        StandInServerProcess.start();
        user("1000");
    }

    /** The screens' queries still running end in this test, not in the next one's set-up. */
    @org.junit.After
    public void leave() throws InterruptedException {
        jp.quavalor.popinfo.sdk.common.TestSupport.drain();
    }

    /**
     * Returns the application context, not an activity's; every pref written in user goes through
     * it.
     */
    private static Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The prefs the start chain leaves for a signed-in user. */
    private void user(String id) {
        Context app = activityContext();
        AppPrefs.setOcpfId(app, id);
        PreferenceHelper.saveUserId(app, id);
        AppPrefs.setMkAuthToken(app, "mk-token-" + id);
        AppPrefs.setAdvertisingId(app, "rdid-test");
        // The installed flag is false, which keeps the first-start prompt away; t4 sets it true to
        // see the prompt.
        AppPrefs.setAppInstalled(app, false);
        // One FAQ menu entry, written as lenient JSON with unquoted keys and single-quoted
        // strings.
        AppPrefs.setMenusData(app, "{mstAppMenus: [{mstAppMenu: {mstAppMenuId: 7, menuName: 'FAQ', menuUrl: 'https://retail-service.example/mk2/resources/faq.html', openWay: 1}}]}");
        AppPrefs.setVariableMessage3(app, "Use this coupon?");
        AppPrefs.setVariableMessage4(app, "Show it at the till.");
        // the overlay ad was shown today already, unless a test says otherwise
        AppPrefs.setAdsDayDate(app, AdsDateHelper.factory.create("yyyy/MM/dd HH:mm").getCurrentDate());
    }

    private ActivityController<TopActivity> open() throws Exception {
        // Setup runs create, start and resume, so the screen's loads begin here.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The test fails if the condition is still false when TestSupport.await gives up.
        assertTrue(jp.quavalor.popinfo.sdk.common.TestSupport.await(condition));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the next screen or page the activity starts and returns its address. */
    private String opened() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, so that intent
        // is the one returned; an intent with no data gives null.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getDataString();
    }

    private RecyclerView grid() throws InterruptedException {
        RecyclerView grid = view(R.id.home_contents_recycler_view);
        // Waits until the grid is visible and at least one tile is laid out.
        await(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        return grid;
    }

    private void tapTile(String imageName) throws InterruptedException {
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // A tile matches when the text of its image's tag contains the name, such as banner1;
            // only tiles laid out as children are searched, so one scrolled off is not found.
            if (String.valueOf(tile.findViewById(R.id.home_content_image).getTag()).contains(imageName)) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + imageName);
    }

    private void back() {
        // The pop happens immediately rather than being queued, and the idle then lets the
        // fragment beneath come back before the next step.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void awaitAlert(String message) throws InterruptedException {
        // Waits for the latest alert dialog to carry exactly this message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void t1HomeGridPromotionMemberBannerAndPointButton() throws Exception {
        ActivityController<TopActivity> controller = open();
        // 3 coupons available to the member (504, 505, 502) and the 2 ad banners
        assertEquals(5, grid().getAdapter().getItemCount());

        ImageView promotion = view(R.id.promotion_game_webview);
        await(() -> promotion.getDrawable() != null);
        // The promotion image is tapped only after its drawable arrives.
        promotion.performClick();
        // installed in January: more than 48 hours ago
        assertEquals("https://retail-service.example/mk2/campaign/2", opened());

        WebView banner = view(R.id.member_info_webview);
        String url = shadowOf(banner).getLastLoadedUrl();
        // The member banner page gets the user id, a token, the advertising id, the platform and
        // the version in its query.
        assertTrue(url, url.startsWith("https://contents.example/mk2/jsp/pointMember/banner?uid=1000&hkey="));
        assertTrue(url, url.contains("&rdid=rdid-test&platform=android&version="));
        // Finishing the page makes the screen ask it for a value by JavaScript; the answer true
        // plus a stage name shows that name with 会員 appended and hides the member info group.
        banner.getWebViewClient().onPageFinished(banner, url);
        shadowOf(banner).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true:レギュラー\"");
        assertEquals("レギュラー会員", ((TextView) view(R.id.member_stage)).getText().toString());
        assertEquals(View.GONE, view(R.id.information_group_member).getVisibility());

        // a pause without a stop (a system dialog) leaves the screen as it was
        controller.pause().resume();
        view(R.id.home_point_member).performClick();
        assertEquals("https://portal.example/mk2/jsp/pointMember", opened());
    }

    @Test
    public void t1MemberBannerLinkOpensItsPageOnceWithTheUserAdded() throws Exception {
        open();
        // The link wraps an encoded address that itself contains %20, so it must be decoded
        // exactly once: the expected address keeps a%20b.
        String link = "app-private://webview/hkey/?url=" + android.net.Uri.encode("https://contents.example/mk2/jsp/a%20b?from=banner");
        String expected = "https://contents\\.example/mk2/jsp/a%20b\\?from=banner&uid=1000&hkey=\\w+&rdid=rdid-test";
        // Pass 0 uses the string overload of shouldOverrideUrlLoading and pass 1 the request
        // overload; both must open the page the same way.
        for (int overload = 0; overload < 2; overload++) {
            WebView banner = view(R.id.member_info_webview);
            // This anonymous request reports a main-frame GET with a user gesture for the same
            // link.
            android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
                public android.net.Uri getUrl() { return android.net.Uri.parse(link); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
            };
            assertTrue(overload == 0 ? banner.getWebViewClient().shouldOverrideUrlLoading(banner, link)
                    : banner.getWebViewClient().shouldOverrideUrlLoading(banner, request));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The opened WebView fragment's url has uid, hkey and rdid appended after the page's
            // own query.
            String url = fragment("WebView").getArguments().getString("url");
            assertTrue(url, url.matches(expected));
            // A back stack of exactly one entry shows the link opened the page once, not twice.
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            // The back stack is popped, so the second pass starts empty.
            back();
        }
    }

    @Test
    public void t2BannerAndOverlayAdTapsAreReportedAndOpenTheAd() throws Exception {
        // An ads-day date in the past makes the overlay ad due again today.
        AppPrefs.setAdsDayDate(activityContext(), "2026/01/01 00:00");
        open();
        tapTile("banner1");
        // A banner tap reports the tap first and then opens the ad with the user, the advertising
        // id, the product and the type banner added.
        assertEquals("https://retail-service.example/mk2/campaign/1?uniqid=1000&rdid=rdid-test&appproduct=1&apptype=banner", opened());

        await(() -> fragment("AdsDialogFragment") != null);
        Dialog overlay = ((DialogFragment) fragment("AdsDialogFragment")).getDialog();
        View ad = overlay.findViewById(R.id.dialog_center_ads_img);
        await(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        assertEquals("https://retail-service.example/mk2/campaign/3?uniqid=1000&rdid=rdid-test&appproduct=spring&apptype=overlay", opened());
        // Tapping the overlay ad also dismisses it.
        assertFalse(overlay.isShowing());
        // once a day: today is kept as the day it was shown
        assertEquals(AdsDateHelper.factory.create("yyyy/MM/dd HH:mm").getCurrentDate().substring(0, 10), AppPrefs.getAdsDayDate(activity).substring(0, 10));
    }

    @Test
    public void aTapReportSendsItsJapaneseTextAsUtf8() throws Exception {
        // Port 0 lets the system pick a free port; the handler keeps the request body decoded as
        // UTF-8.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String[] body = new String[1];
        server.createContext("/", ex -> {
            body[0] = new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // A length of -1 means the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            // One field is posted straight through HttpRequester, with 10 s connect and read
            // timeouts.
            new HttpRequester("http://127.0.0.1:" + server.getAddress().getPort() + "/").post(java.util.Map.of("shorturl", "https://shop.example/春のセール"), 10000, 10000);
            // The body must hold the Japanese characters as they are and the slash written as
            // backslash-slash, so the value is sent JSON-encoded in UTF-8.
            assertTrue(body[0], body[0].contains("shop.example\\/春のセール"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void t3HeaderFooterLinksAndBadges() throws Exception {
        open();
        TextView badge = view(R.id.coupon_notice);
        // The coupon badge shows 3 once the member's coupons have loaded.
        await(() -> "3".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, view(R.id.new_notice).getVisibility());

        view(R.id.footer_fragment).performClick(); // the footer_scan view under the fragment tag's id
        await(() -> fragment("ProductScanGuideFragment") != null);
        back();
        view(R.id.header_mypage).performClick();
        await(() -> fragment("WebView") != null);
        assertTrue(fragment("WebView").getArguments().getString("url").startsWith("https://retail-service.example/mk2/jsp/customerTopView?uid=1000&hkey="));
        back();
        view(R.id.footer_favorite).performClick();
        await(() -> fragment("WebView") != null);
        assertTrue(fragment("WebView").getArguments().getString("url").startsWith("https://retail-service.example/mk2/jsp/wishlistTopView?uid=1000&hkey="));
        back();
        view(R.id.header_menu).performClick();
        await(() -> fragment("Menu") != null);
        back();
        view(R.id.footer_coupon).performClick();
        await(() -> fragment("CouponList") != null);
        back();

        // The store header is tapped again on every poll until some activity has started; only
        // then is that intent read.
        await(() -> {
            view(R.id.header_store).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals("https://retail-service.example/mk2/shops?uniqid=1000&rdid=rdid-test&screen=shopsearch_apphome", opened());
        view(R.id.header_shopping).performClick();
        // The online shopping link gets the user, the advertising id and its own screen name
        // added.
        assertEquals("http://www.store.example/store/online/?uniqid=1000&rdid=rdid-test&screen=online_apphome", opened());

        // updateCouponBadge is called directly after each stored count: 100 shows as 99+, and 0
        // hides the badge.
        AppPrefs.setCouponCount(activity, 100);
        ((TopFragment) fragment("Open")).updateCouponBadge();
        assertEquals("99+", ((TextView) view(R.id.coupon_notice)).getText().toString());
        AppPrefs.setCouponCount(activity, 0);
        ((TopFragment) fragment("Open")).updateCouponBadge();
        assertEquals(View.GONE, view(R.id.coupon_notice).getVisibility());
    }

    @Test
    public void t4FirstStartPromptOpensTheRegistration() throws Exception {
        // The app is marked as just installed, so the home screen shows the first-start prompt,
        // which clears the flag again.
        AppPrefs.setAppInstalled(activityContext(), true);
        open();
        await(() -> fragment("InstDialogFragment") != null);
        assertFalse(AppPrefs.isAppInstalled(activity));
        ((DialogFragment) fragment("InstDialogFragment")).getDialog().findViewById(R.id.bt_register).performClick();
        assertEquals("https://portal.example/mk2/jsp/pointMember", opened());
    }

    private GridView couponList() throws Exception {
        view(R.id.footer_coupon).performClick();
        // Waits for the list fragment and its list view, then for the adapter to be set.
        await(() -> fragment("CouponList") != null && view(R.id.couponList) != null);
        GridView list = view(R.id.couponList);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static long couponId(GridView list, int position) {
        // List items are CouponUserDetail objects, read through the list's adapter.
        return ((CouponUserDetail) list.getItemAtPosition(position)).getCouponId();
    }

    @Test
    public void c1CouponListShowsTheAvailableCouponsByLimit() throws Exception {
        open();
        grid();
        GridView list = couponList();
        // the welcome (501) and day-one (506) coupons ran out 24 and 48 hours after the install
        assertEquals(3, list.getCount());
        assertEquals(504, couponId(list, 0));
        assertEquals(505, couponId(list, 1));
        assertEquals(502, couponId(list, 2));
        assertEquals(3, AppPrefs.getCouponCount(activity));

        // Clicking position 0 opens the coupon's detail fragment.
        list.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(fragment("CouponDetail"));
    }

    @Test
    public void couponsOfOneIdAreOneAndTheirImagesAndTilesKeepWhatIsTheirs() {
        CouponDetail one = new CouponDetail(), same = new CouponDetail();
        one.setCouponId(504);
        same.setCouponId(504);
        // Equality and hashing go by coupon id, so two details with id 504 collapse to one element
        // in a set.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(one, same)).size());

        String images = "{\"couponImages\":[{\"couponImageType\":3,\"couponImagePath\":\"https://contents.example/b.png\",\"couponBarcodeNo\":\"4901234567894\"}]}";
        // A round trip through Gson returns the same JSON text, with field names and order kept.
        assertEquals(images, new Gson().toJson(new Gson().fromJson(images, CouponImagesData.class)));

        // a tile recycled for another coupon before its first image came: the late image is not shown
        ImageView image = new ImageView(activityContext());
        ProgressBar progress = new ProgressBar(activityContext());
        image.setTag("https://contents.example/old.png");
        // The anonymous subclass's initializer moves the tag to a new address after the task was
        // made for the old one and then delivers a bitmap; the task must leave the image empty and
        // the spinner visible.
        new ImageLoadTask(image, progress) {{
            image.setTag("https://contents.example/new.png");
            onPostExecute(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }};
        assertNull(image.getDrawable());
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    private void openCoupon(int position) throws Exception {
        open();
        grid();
        GridView list = couponList();
        list.performItemClick(null, position, 0);
        // Waits until the detail fragment has a view and its name text is filled in.
        await(() -> fragment("CouponDetail") != null && fragment("CouponDetail").getView() != null
                && ((TextView) detail(R.id.coupon_detail_name)).length() > 0);
    }

    private <T extends View> T detail(int id) {
        return fragment("CouponDetail").getView().findViewById(id);
    }

    private static void slide(MySwitch sw) {
        // Touch path: down near the left edge, a move, then twice 40 px past the switch's right
        // end, then up; going beyond the width makes sure the end is reached.
        float[] xs = {5, 200, sw.getWidth() + 40, sw.getWidth() + 40};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            // Every event is stamped with the current time at y 10 and recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 10, 0);
            sw.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String qrText(PagerAdapter pages, int position, Context context) throws Exception {
        android.widget.FrameLayout container = new android.widget.FrameLayout(context);
        // The pager page is instantiated into a throwaway container, and the bitmap is read from
        // its ImageView.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pages.instantiateItem(container, position)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, unskewed, which fits a
        // generated bitmap.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), java.util.Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Slides the switch to its end, confirms, and waits for the used state's QR pages. */
    private PagerAdapter slideAndUse(MySwitch sw) throws Exception {
        slide(sw);
        // Confirms the caution dialog that the slide raises.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        TextView comment = detail(R.id.coupon_detail_mid_top_comment);
        // The used state is reached when the middle comment reads クーポンを使用しました.
        await(() -> "クーポンを使用しました".contentEquals(comment.getText()));
        return ((androidx.viewpager.widget.ViewPager) detail(R.id.vpQrCode)).getAdapter();
    }

    @Test
    public void c2SlideToUseSendsTheUseAndShowsTheQrPages() throws Exception {
        openCoupon(0);
        assertEquals("200 yen off", ((TextView) detail(R.id.coupon_detail_name)).getText().toString());
        assertTrue(((TextView) detail(R.id.coupon_detail_limit)).getText().toString().startsWith("有効期限　2096/"));
        assertEquals("何度でも使えます", ((TextView) detail(R.id.coupon_detail_mid_top_comment)).getText().toString());

        // The use button raises a dialog, and confirming it shows the slide switch.
        detail(R.id.coupon_detail_usebutton).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        MySwitch sw = detail(R.id.coupon_detail_switch);
        // Slide reads the switch's width for its end positions, so the switch must be laid out
        // first.
        await(() -> sw.getWidth() > 0);
        slide(sw);
        // cancelling the caution puts the switch back and sends nothing
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After a cancel, the switch is neither checked nor marked as slid.
        assertFalse(sw.isChecked() || sw.isSlideCompleted());
        PagerAdapter pages = slideAndUse(sw);
        // Two QR pages: the member code and the coupon's own barcode.
        assertEquals(2, pages.getCount());
        String member = "Y000000001%4901234567894%4901234567900E";
        // The first QR text is padded with '0' to 225 characters; this 39-character member text
        // gets 186 zeros.
        assertEquals(member + "0".repeat(225 - member.length()), qrText(pages, 0, activity));
        assertEquals("2900000000017", qrText(pages, 1, activity));
        assertEquals("カード番号：9881000000001（バーコード2件）", ((TextView) detail(R.id.coupon_detail_bot3_number)).getText().toString());
        // Showing the QR pages turns the window brightness to full, 1.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    // ---- the rules under the screens above ----

    @Test
    public void aNonMemberQrPageStartsWithN() throws Exception {
        user("1002"); // seeded with coupon 504 and no point card
        openCoupon(0);
        detail(R.id.coupon_detail_usebutton).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        MySwitch sw = detail(R.id.coupon_detail_switch);
        await(() -> sw.getWidth() > 0);
        // A non-member's code starts with N and has no card part: 29 characters padded with 196
        // zeros to 225.
        String code = "N4901234567894%4901234567900E";
        assertEquals(code + "0".repeat(225 - code.length()), qrText(slideAndUse(sw), 0, activity));
        // With no card, the number line shows なし, while the barcode count stays 2.
        assertEquals("カード番号：なし（バーコード2件）", ((TextView) detail(R.id.coupon_detail_bot3_number)).getText().toString());
    }

    @Test
    public void within48HoursThePromotionTellsTheTimeLeftAndNoCouponsGiveTheEmptyDialog() throws Exception {
        user("1001"); // seeded with no coupons; installed when the server first sees it
        open();
        ImageView promotion = view(R.id.promotion_game_webview);
        await(() -> promotion.getDrawable() != null);
        promotion.performClick();
        // Inside the first 48 hours, the promotion shows the time left in a dialog and opens
        // nothing.
        assertEquals("ゲームに挑戦できるまで、あと48時間0分です。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        view(R.id.footer_coupon).performClick();
        // With no coupons, the coupon footer shows an alert instead of the list, and OK leaves the
        // Top fragment in place.
        awaitAlert("現在ご使用いただけるクーポンはありません。");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(fragment("Top"));
    }

    @Test
    public void overlayAdIsOutOfItsPeriodAfterItsEndDate() throws Exception {
        AdsDateHelper dates = AdsDateHelper.factory.create("yyyy/MM/dd HH:mm");
        // A one-day period that has already ended is outside; the assertion holds only while the
        // current time is after that end.
        assertFalse(dates.isWithinPeriod("2026/01/01 00:00", "2026/01/02 00:00"));
    }

    private static CouponUserDetail coupon(String flag, int useCount, int usedCount, String delivery) {
        // Builds a coupon from lenient JSON: flag is countLimitFlag, useCount the allowed uses,
        // usedCount the uses so far, validity runs from 100 to 200, and delivery is
        // userDeliveryFlag.
        String json = "{couponUserId: 1, usedCount: " + usedCount + ", coupon: {countLimitFlag: '" + flag + "', useCount: " + useCount
                + ", limitdateFrom: 100, limitdateTo: 200, mstCouponType: {userDeliveryFlag: '" + delivery + "'}}}";
        return new com.google.gson.Gson().fromJson(json, CouponUserDetail.class);
    }

    @Test
    public void couponUseLimitsAndValidity() {
        Context context = activityContext();
        // Flag 1 limits uses: with 1 of 2 used at time 150 the coupon is available with one use
        // left, and with 2 of 2 it is not.
        assertTrue(coupon("1", 2, 1, "1").isAvailable(150));
        assertEquals("あと1回使えます", coupon("1", 2, 1, "1").getCouponLimitText(context));
        assertFalse(coupon("1", 2, 2, "1").isAvailable(150));
        // Flag 0 ignores the counts, so 9 uses against a limit of 0 still leave the coupon
        // available.
        assertTrue(coupon("0", 0, 9, "1").isAvailable(150));
        // Times 100 and 200, the two ends of the validity, are both unavailable, so only times
        // strictly between them count.
        assertFalse(coupon("0", 0, 0, "1").isAvailable(100));
        assertFalse(coupon("0", 0, 0, "1").isAvailable(200));
        // Delivery flag 3 gives the online-store text with the total limit instead of the uses
        // left.
        assertEquals("公式通販サイトで使えるクーポンです（2回まで使えます）", coupon("1", 2, 1, "3").getCouponLimitText(context));
    }

    @Test
    public void onlineStoreCouponOpensTheStoreAndCopiesItsCodeAndBothCouponsHaveBoth() throws Exception {
        // Position 1 is coupon 505, the online-store coupon.
        openCoupon(1);
        assertEquals("オンラインストア限定クーポン", ((TextView) detail(R.id.coupon_detail_mid_top_comment)).getText().toString());
        detail(R.id.coupon_detail_usebutton).performClick();
        // Its use button opens the online store instead of showing the slide.
        assertEquals("http://www.store.example/store/online/", opened());
        detail(R.id.coupon_detail_policybutton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The policy button copies the coupon's code to the clipboard.
        assertEquals("WEB505", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        back();
        GridView list = view(R.id.couponList);
        // Position 2 is coupon 502, whose detail must show the two-button bottom row too.
        list.performItemClick(null, 2, 0);
        await(() -> fragment("CouponDetail") != null && detail(R.id.coupon_detail_bot2_buttons) != null
                && detail(R.id.coupon_detail_bot2_buttons).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBannerTapWhoseReportFailsShowsTheErrorAndOpensNothing() throws Exception {
        open();
        grid();
        // A wrong auth token makes the tap report fail.
        AppPrefs.setMkAuthToken(activity, "not-the-token");
        tapTile("banner2");
        awaitAlert(activity.getString(R.string.error_dialog_connection_error));
        // A failed report shows the connection error and opens no ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
