/*
 * Opens LoginActivity with a DialogType value as an extra and checks which dialog fragment it
 * adds, that a relaunch message reaches the shown dialog, and that the neutral button opens a page
 * under the stored configs. SdkManager is created before each test and released after it, so every
 * test begins with a new instance.
 */
package com.ixvano.android.dpointsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.activity.LoginActivity;
import com.ixvano.android.dpointsdk.dialog.BusinessPremiumDialogFragment;
import com.ixvano.android.dpointsdk.dialog.DefaultLoginDialogFragment;
import com.ixvano.android.dpointsdk.dialog.LoginDialogFragment;
import com.ixvano.android.dpointsdk.dialog.NoMemberDialogFragment;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.DialogType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The login screen shows the dialog its extras name. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkManager.create(app);
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().release();
    }

    /**
     * setup() takes the activity through create, start and resume, so the dialog fragment is
     * already added when this returns.
     */
    private ActivityController<LoginActivity> open(DialogType type) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_DIALOG_TYPE, type.getValue())).setup();
    }

    /**
     * Takes the first fragment, which these tests expect to be the dialog.
     */
    private static Fragment dialog(ActivityController<LoginActivity> controller) {
        return controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void loginDialogIsShownAndRelaunchedWithTheMessage() {
        final ActivityController<LoginActivity> controller = open(DialogType.NO_EXPLAIN_DIALOG);
        assertTrue(dialog(controller) instanceof LoginDialogFragment);

        // newIntent hands the relaunch message to the running activity; the assertion then reads
        // the message of the latest dialog shown.
        controller.newIntent(new Intent(app, LoginActivity.class).putExtra(LoginActivity.EXTRA_RELAUNCH_MESSAGE, "もう一度"));

        final AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("もう一度", shadowOf(shown).getMessage().toString());
    }

    @Test
    public void eachDialogTypeHasItsDialog() {
        // Each open builds a separate activity instance, so the three checks do not share a
        // fragment manager.
        assertTrue(dialog(open(DialogType.BUSINESS_PREMIUM_MEMBER_EXPLAIN)) instanceof BusinessPremiumDialogFragment);
        assertTrue(dialog(open(DialogType.NO_MEMBER_EXPLAIN)) instanceof NoMemberDialogFragment);
        assertTrue(dialog(open(DialogType.DEFAULT_LOGIN)) instanceof DefaultLoginDialogFragment);
    }

    @Test
    public void detailsOpenTheStoredConfigsPageAtTheTap() throws Exception {
        // The page expected below lies under CONFIG, so the configs must be stored before the
        // activity opens.
        DpointTesting.initialize();
        open(DialogType.NO_EXPLAIN_DIALOG);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertEquals(DpointTesting.CONFIG + "/web/index.html",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
