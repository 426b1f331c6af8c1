/*
 * Tests of the card setting screen's login check against StandInServerProcess, which setUp starts
 * before creating SdkManager. runCheck stores a one-time token, opens the screen and waits until
 * it either starts an activity or shows the expected dialog. Each token leads to one outcome: the
 * card, a dialog found by its tag, or LoginActivity carrying a DialogType value.
 */
package com.ixvano.android.dpointsdk;

import static com.ixvano.android.dpointsdk.DpointTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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

import stubs.StandInServerProcess;

/** The card setting screen runs the login check and goes where its outcome leads. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServerProcess.start();
        SdkManager.create(app);
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().release();
    }

    /** Runs the login check with the member's one-time token (a stand-in seed member's). */
    private Intent runCheck(String ott, String expectedDialogTag) throws InterruptedException {
        SdkManager.getInstance().getMemberInfo().saveOtt(ott);
        final CardSettingActivity activity = Robolectric.buildActivity(CardSettingActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it takes. With no expected tag,
        // only a started activity ends the wait.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                || expectedDialogTag != null && activity.getSupportFragmentManager().findFragmentByTag(expectedDialogTag) != null);
        // When no activity started, the progress bar must be gone, meaning the check ended on a
        // dialog.
        assertTrue(started[0] != null || activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return started[0];
    }

    @Test
    public void memberWithCardGetsTheCard() throws Exception {
        final Intent started = runCheck("ott-1", null);

        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachOutcomeLeadsToItsDialogOrLogin() throws Exception {
        // A string is a dialog tag expected with no activity started. A DialogType means
        // LoginActivity starts with that type's int value as EXTRA_DIALOG_TYPE.
        final Object[][] cases = {
                {"ott-first", "TAG_EXPLAIN_DIALOG"},
                {"ott-new", "TAG_COMPLETE_DIALOG"},
                {"expired", "TAG_POINT_INFO_ERROR_DIALOG"},
                {"ott-temp", "TAG_TEMP_CARD_INVALID_DIALOG"},
                {"ott-abroad", "TAG_UNSUPPORTED_USER_INVALID_DIALOG"},
                {"ott-business", DialogType.BUSINESS_PREMIUM_MEMBER_EXPLAIN},
                {"ott-none", DialogType.NO_MEMBER_EXPLAIN},
        };
        for (Object[] c : cases) {
            if (c[1] instanceof String) {
                assertNull(runCheck((String) c[0], (String) c[1]));
            } else {
                // Each case opens a new screen, and getNextStartedActivity takes each intent off
                // the queue as it is read.
                final Intent login = runCheck((String) c[0], null);
                assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
                assertEquals(((DialogType) c[1]).getValue(), login.getIntExtra(LoginActivity.EXTRA_DIALOG_TYPE, -1));
            }
        }
        // Every started activity was consumed by its own case, so none is left over.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
