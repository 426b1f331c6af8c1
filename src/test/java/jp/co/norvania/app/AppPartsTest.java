/*
 * Checks that MySwitch reports no completed slide when a drag is released short of the end or when
 * the track is tapped far from its thumb, using touch events sent straight to a switch laid out at
 * 400 by 40 pixels.
 */
package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.norvania.app.util.MySwitch;

/** The slide-to-use switch. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void touch(MySwitch sw, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state; y is 10, so every
        // touch falls inside the 40-pixel height.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        sw.dispatchTouchEvent(event);
        event.recycle();
    }

    private MySwitch laidOutSwitch() {
        MySwitch sw = new MySwitch(context, null);
        sw.setPadding(0, 0, 0, 0);
        sw.layout(0, 0, 400, 40);
        return sw;
    }

    @Test
    public void releaseBeforeTheEndOrTapFarFromTheThumbDoesNotComplete() {
        MySwitch sw = laidOutSwitch();
        touch(sw, MotionEvent.ACTION_DOWN, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 300);
        touch(sw, MotionEvent.ACTION_UP, 300);
        assertFalse(sw.isSlideCompleted());
        // A drag from 5 to 300 ends short of 400, so progress must be back at 0 after the release.
        assertEquals(0, sw.getProgress());

        touch(sw, MotionEvent.ACTION_DOWN, 390);
        touch(sw, MotionEvent.ACTION_UP, 390);
        assertFalse(sw.isSlideCompleted());
    }
}
