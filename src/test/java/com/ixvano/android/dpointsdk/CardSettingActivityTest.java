package com.ixvano.android.dpointsdk;

import static com.ixvano.android.dpointsdk.DpointTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.CardSettingActivity;
import com.ixvano.android.dpointsdk.activity.LoginActivity;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.DialogType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: the card setting screen runs the login check and goes where its outcome leads. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDpointServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalDpointServer();
        DpointTesting.setApiBaseUrl(server.base + "/api/");
        SdkManager.create(app).getMemberInfo().saveOtt("ott-1");
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().release();
        server.close();
    }

    private static String auth(String code, int certLevel) {
        return "{\"common\":{\"result_code\":\"" + code + "\"},\"data\":{\"cert_level\":" + certLevel + "}}";
    }

    private Intent runCheck(String expectedDialogTag) throws InterruptedException {
        final CardSettingActivity activity = Robolectric.buildActivity(CardSettingActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                || expectedDialogTag != null && activity.getSupportFragmentManager().findFragmentByTag(expectedDialogTag) != null);
        return started[0];
    }

    @Test
    public void memberWithCardGetsTheCard() throws Exception {
        final Intent started = runCheck(null);

        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachOutcomeLeadsToItsDialogOrLogin() throws Exception {
        final Object[][] cases = {
                {"/api/auth", 200, auth("0000", 1), "TAG_EXPLAIN_DIALOG"},
                {"/api/auth", 200, auth("0000", 0), "TAG_COMPLETE_DIALOG"},
                {"/api/auth", 500, "", "TAG_POINT_INFO_ERROR_DIALOG"},
                {"/api/auth", 200, auth("1005", 0), "TAG_TEMP_CARD_INVALID_DIALOG"},
                {"/api/contract_info", 200, "{\"common\":{\"result_code\":\"0000\"},\"data\":{\"dprofile_COUNTRY_OF_RESIDENCE\":\"840\"}}",
                        "TAG_UNSUPPORTED_USER_INVALID_DIALOG"},
                {"/api/auth", 200, auth("1002", 0), DialogType.BUSINESS_PREMIUM_MEMBER_EXPLAIN},
                {"/api/auth", 200, auth("1001", 0), DialogType.NO_MEMBER_EXPLAIN},
        };
        for (Object[] c : cases) {
            server.answers.clear();
            server.answers.put((String) c[0], new Object[]{c[1], c[2]});
            if (c[3] instanceof String) {
                assertEquals(null, runCheck((String) c[3]));
            } else {
                final Intent login = runCheck(null);
                assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
                assertEquals(((DialogType) c[3]).getValue(), login.getIntExtra(LoginActivity.EXTRA_DIALOG_TYPE, -1));
            }
        }
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
