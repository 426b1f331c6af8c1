package jp.co.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.norvania.app.adapter.QrCodePagerAdapter;
import jp.co.norvania.app.util.CsvUtil;
import jp.co.norvania.app.util.MySwitch;

/** The medicine-record CSV, the slide-to-use switch and the coupon QR pages. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void csvHasOneCrlfRecordPerLineAndNoBlankLines() {
        assertEquals("JAHIS5\r\n1,ABC\r\n201,1,薬\r\n", CsvUtil.toCsv("JAHIS5\r\n1,ABC\n\r\n201,1,薬\r"));
        assertEquals("", CsvUtil.toCsv(null));
    }

    private static void touch(MySwitch sw, int action, float x) {
        long now = SystemClock.uptimeMillis();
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
    public void slideToTheEndCompletesAndUncheckingResets() {
        MySwitch sw = laidOutSwitch();
        touch(sw, MotionEvent.ACTION_DOWN, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 200);
        touch(sw, MotionEvent.ACTION_MOVE, 440);
        touch(sw, MotionEvent.ACTION_UP, 440);
        assertTrue(sw.isSlideCompleted());

        sw.setChecked(false);
        assertFalse(sw.isSlideCompleted());
    }

    @Test
    public void releaseBeforeTheEndOrTapFarFromTheThumbDoesNotComplete() {
        MySwitch sw = laidOutSwitch();
        touch(sw, MotionEvent.ACTION_DOWN, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 300);
        touch(sw, MotionEvent.ACTION_UP, 300);
        assertFalse(sw.isSlideCompleted());
        assertEquals(0, sw.getProgress());

        touch(sw, MotionEvent.ACTION_DOWN, 390);
        touch(sw, MotionEvent.ACTION_UP, 390);
        assertFalse(sw.isSlideCompleted());
    }

    @Test
    public void qrPagerHasOnePageWithAnImagePerCode() {
        QrCodePagerAdapter adapter = new QrCodePagerAdapter(context, Arrays.asList("Y123%4901234567894%E", "4901234567894"));
        assertEquals(2, adapter.getCount());
        FrameLayout container = new FrameLayout(context);
        ImageView page = (ImageView) adapter.instantiateItem(container, 1);
        assertNotNull(page.getDrawable());
        assertEquals(1, container.getChildCount());
    }
}
