/*
 * Opens SettingWebViewActivity in each WebViewStartMode after initializing the SDK with the config
 * server's store configs, and checks the fragment, the URL requested in its WebView or the toolbar
 * title. Other tests close a card registration page: before registration completes, back shows a
 * confirmation dialog whose positive button finishes the screen and starts CardActivity; after the
 * page reports completion through its JavaScript result, back finishes at once. Robolectric's
 * WebView renders no page, so the tests read the last requested URL and hand results to the
 * recorded callbacks themselves.
 */
package com.ixvano.android.dpointsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.SettingWebViewActivity;
import com.ixvano.android.dpointsdk.dialog.AlertDialogFragment;
import com.ixvano.android.dpointsdk.fragment.CardRegisterFragment;
import com.ixvano.android.dpointsdk.fragment.PointDetailsFragment;
import com.ixvano.android.dpointsdk.fragment.PointInfoDisplayFragment;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.WebViewStartMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings WebView screen in its start modes. */
@RunWith(RobolectricTestRunner.class)
public class SettingWebViewActivityTest {
    private static final String BASE = DpointTesting.CONFIG;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The store configs are downloaded before SdkManager is created, so the pages under BASE
        // are known when the activities open.
        DpointTesting.initialize();
        SdkManager.create(app);
    }

    @After
    public void tearDown() {
        // getInstance() may be null here, and release() is called only on an instance.
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().release();
        }
    }

    /**
     * Every opening carries details id 42, which the point details mode puts in its page URL as
     * id=42.
     */
    private ActivityController<SettingWebViewActivity> open(WebViewStartMode mode) {
        return Robolectric.buildActivity(SettingWebViewActivity.class, new Intent(app, SettingWebViewActivity.class)
                .putExtra(SettingWebViewActivity.EXTRA_START_MODE, mode.getValue())
                .putExtra(SettingWebViewActivity.EXTRA_DETAILS_ID, "42")).setup();
    }

    private static Fragment page(SettingWebViewActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static WebView webView(SettingWebViewActivity activity) {
        // The fragment's root view must itself be the WebView, or the cast fails.
        return (WebView) page(activity).getView();
    }

    @Test
    public void eachStartModeHasItsPage() {
        SettingWebViewActivity activity = open(WebViewStartMode.WEB_VIEW_START_MODE_POINT_DETAILS).get();
        assertTrue(page(activity) instanceof PointDetailsFragment);
        assertEquals(BASE + "/web/detail.html?id=42", shadowOf(webView(activity)).getLastLoadedUrl());

        activity = open(WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL).get();
        assertTrue(page(activity) instanceof CardRegisterFragment);
        assertEquals(BASE + "/web/index.html", shadowOf(webView(activity)).getLastLoadedUrl());

        activity = open(WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_GUIDE).get();
        assertTrue(page(activity) instanceof CardRegisterFragment);
        assertEquals(BASE + "/web/tos.html", shadowOf(webView(activity)).getLastLoadedUrl());

        // This mode is checked by its toolbar title rather than by a loaded URL.
        activity = open(WebViewStartMode.WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING).get();
        assertTrue(page(activity) instanceof PointInfoDisplayFragment);
        assertEquals("ご利用ポイント情報表示設定",
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void closingAnUnregisteredCardAsksAndThenReturnsToTheCard() {
        final ActivityController<SettingWebViewActivity> controller = open(WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL);
        final SettingWebViewActivity activity = controller.get();
        // Back on an unregistered card only adds the cancel dialog; the activity keeps running
        // until the dialog is answered.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_CARD_REGISTER_CANCEL_DIALOG")
                instanceof AlertDialogFragment);
        assertFalse(activity.isFinishing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Confirming finishes this screen and starts CardActivity, and SdkManager must still exist
        // after the activity is destroyed.
        assertEquals(CardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
        assertNotNull(SdkManager.getInstance());
    }

    @Test
    public void completedProcedureRegistersTheCardAndCloseNeedsNoConfirmation() {
        final SettingWebViewActivity activity = open(WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL).get();
        final WebView webView = webView(activity);
        // With no page actually run, the test fires the load callbacks itself, requests the
        // completion URL and feeds the JavaScript callback a JSON array holding the completion
        // text.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(BASE + "/web/complete?step=3");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"カード登録完了しました\"]");

        // With registration completed, back finishes the activity without adding the cancel
        // dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_CARD_REGISTER_CANCEL_DIALOG"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrapingUrlIsLoadedInThePage() {
        final ActivityController<SettingWebViewActivity> controller = open(WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL);
        // A scraping URL in a new intent is loaded into the page already showing rather than in a
        // new activity.
        controller.newIntent(new Intent(app, SettingWebViewActivity.class)
                .putExtra(SettingWebViewActivity.EXTRA_SCRAPING_URL, BASE + "/web/scraping"));

        assertEquals(BASE + "/web/scraping", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }
}
