/*
 * Robolectric tests of card design selection. Each test opens the screen with EXTRA_BACK_TO_CARD,
 * so leaving it starts CardActivity. Designs are the rows of dpoint_design_list. shown idles the
 * main looper first, because fragment transactions are posted there, then looks a fragment up by
 * its simple class name. The tests cover selecting and clearing a design, back handling, a missing
 * image file, the point refresh after a change of card number, and the images on the rows and on
 * the card face.
 */
package com.ixvano.android.dpointsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.CardDesignSelectActivity;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.dialog.CardDesignDialogFragment;
import com.ixvano.android.dpointsdk.dialog.MessageDialogFragment;
import com.ixvano.android.dpointsdk.fragment.CardDesignSelectFragment;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Card design selection over the downloaded designs. */
@RunWith(RobolectricTestRunner.class)
public class CardDesignSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MemberInfo memberInfo;

    @Before
    public void setUp() throws Exception {
        DpointTesting.initialize();
        memberInfo = SdkManager.create(app).getMemberInfo();
        // This card number is what the screen compares when it is destroyed; the refresh test
        // changes it.
        memberInfo.saveCardStatus("1234567890", "0");
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().release();
    }

    private ActivityController<CardDesignSelectActivity> open() {
        return Robolectric.buildActivity(CardDesignSelectActivity.class, new Intent(app, CardDesignSelectActivity.class)
                .putExtra(CardDesignSelectActivity.EXTRA_BACK_TO_CARD, true)).setup();
    }

    private static TextView design(CardDesignSelectActivity activity, int index) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.dpoint_design_list)).getChildAt(index);
    }

    private static boolean shown(CardDesignSelectActivity activity, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.isInstance(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    @Test
    public void tappingADesignSetsItAndTappingAgainTakesItOff() {
        final CardDesignSelectActivity activity = open().get();
        // Each row shows the title, a full-width space and NEW while the design's new mark is
        // still on.
        assertEquals("Blue　NEW", design(activity, 0).getText().toString());
        assertEquals("Red　NEW", design(activity, 1).getText().toString());

        design(activity, 0).performClick();
        assertTrue(shown(activity, CardDesignDialogFragment.class));
        assertEquals("d1", memberInfo.getSelectedCardDesignId());
        // The selected row gains （使用中） after its title; a second tap on it clears the selection to
        // null.
        assertEquals("Blue（使用中）　NEW", design(activity, 0).getText().toString());

        design(activity, 0).performClick();
        assertNull(memberInfo.getSelectedCardDesignId());
    }

    @Test
    public void backClosesThePickerFirstThenTheScreenBackToTheCard() {
        final CardDesignSelectActivity activity = open().get();
        // Tapping the group opens the picker fragment. Back closes only the picker, and only
        // onBackClicked finishes the screen.
        activity.findViewById(R.id.dpoint_design_group).performClick();
        assertTrue(shown(activity, CardDesignSelectFragment.class));

        activity.onBackPressed();
        assertFalse(shown(activity, CardDesignSelectFragment.class));
        assertFalse(activity.isFinishing());

        activity.onBackClicked();
        assertTrue(activity.isFinishing());
        assertEquals(CardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Leaving through onBackClicked also turns off the NEW mark of the first design.
        assertTrue(memberInfo.getCardDesigns().get(0).isNewDisabled());
    }

    @Test
    public void missingImageIsAnErrorMessage() {
        // With the first design's file deleted, tapping it shows a message dialog instead of the
        // design dialog.
        new File(memberInfo.getCardDesigns().get(0).getFilePath()).delete();
        final CardDesignSelectActivity activity = open().get();

        design(activity, 0).performClick();
        assertTrue(shown(activity, MessageDialogFragment.class));
    }

    @Test
    public void onlyAChangedUserRestartsThePointRefresh() {
        // Recreating with an unchanged card number starts no service, even after destroy.
        final ActivityController<CardDesignSelectActivity> recreated = open();
        recreated.recreate();
        recreated.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());

        final ActivityController<CardDesignSelectActivity> controller = open();
        // Changing the card number while the screen is open makes its destroy start
        // PointInfoDownloadService.
        memberInfo.saveCardStatus("5555555555", "0");
        controller.pause().stop().destroy();
        final Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(PointInfoDownloadService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void eachDesignShowsItsImageAndTheSelectedOneIsTheCardFace() {
        final CardDesignSelectActivity activity = open().get();
        // Index 1 of getCompoundDrawables is the top drawable, which holds the design image.
        assertTrue(design(activity, 1).getCompoundDrawables()[1] instanceof BitmapDrawable);
        design(activity, 0).performClick();

        // With the first design selected, the card screen's fragment shows that design as its
        // background.
        SdkManager.getInstance().startCard(app, false);
        final CardActivity card = Robolectric.buildActivity(CardActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(card.getCardFragment().getView().getBackground() instanceof BitmapDrawable);
    }
}
