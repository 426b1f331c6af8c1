/*
 * Each test calls SdkManager.startCard, takes the intent Robolectric recorded and builds
 * CardActivity from it by hand. setUp gives the member a one-time token and cert level 2. tearDown
 * clears the stored point info and releases the SdkManager, so nothing carries over between tests.
 * The tests cover the error view before the point download, the explanation dialog for cert level
 * 1, and how touches are filtered.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;
import com.ixvano.android.dpointsdk.store.PointInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The point card screen, opened by the host through SdkManager. */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MemberInfo memberInfo;

    @Before
    public void setUp() {
        // create must come before the getInstance calls in openCard and tearDown.
        memberInfo = SdkManager.create(app).getMemberInfo();
        memberInfo.saveOtt("ott-1");
        // Level 2 lets the card show; the second test lowers it to 1 to get the explanation
        // instead.
        memberInfo.saveCertLevel(2);
    }

    @After
    public void tearDown() {
        // The store is reached through static calls, so point info from one test would otherwise
        // still be there in the next.
        PointInfoStore.savePointInfo(null);
        SdkManager.getInstance().release();
    }

    private CardActivity openCard() {
        SdkManager.getInstance().startCard(app, false);
        // Under Robolectric, startCard only records the intent; nothing is launched until
        // buildActivity uses it.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CardActivity.class, intent).setup().get();
    }

    private static String text(CardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardOpenedBeforeTheDownloadShowsThePointsAndNumberOnceItEnds() throws Exception {
        final CardActivity activity = openCard();
        // With no point info yet, the error fragment shows and the download service has been
        // started.
        assertNotNull(activity.getErrorFragment());
        assertEquals(PointInfoDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        DpointTesting.download();
        // After the download the error fragment is gone and the views hold the downloaded type,
        // points, stage and card number.
        assertNull(activity.getErrorFragment());
        assertEquals("300", text(activity, R.id.dpoint_card_type));
        assertEquals("1500 ポイント", text(activity, R.id.dpoint_card_points));
        assertEquals("ステージ 2", text(activity, R.id.dpoint_card_stage));
        assertEquals("9999000011112222", text(activity, R.id.dpoint_card_number));
    }

    @Test
    public void firstCertMemberGetsTheExplanationInsteadOfTheCard() {
        // Replaces setUp's level 2 before the screen opens.
        memberInfo.saveCertLevel(1);
        final CardActivity activity = openCard();

        // The explanation dialog is the first fragment, and no card fragment is created.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ExplainDialogFragment);
        assertNull(activity.getCardFragment());
    }

    @Test
    public void multiTouchAndQuickSecondTapAreSwallowed() {
        final CardActivity activity = openCard();
        final long down = SystemClock.uptimeMillis() + 1000;
        final MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // A two-pointer ACTION_POINTER_DOWN is consumed and returns true.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN, 2,
                props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
        // A single tap at the same instant as the two-pointer event returns false, while one 100
        // ms later returns true.
        assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(down + 100, down + 100, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
