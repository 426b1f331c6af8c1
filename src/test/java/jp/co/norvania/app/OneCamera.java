/*
 * A Robolectric shadow for android.hardware.Camera that lets only one holder open it at a time:
 * open sets the static held flag and release clears it, so a second open before a release throws.
 */
package jp.co.norvania.app;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test shadow (use with {@code @Config(shadows = OneCamera.class)}): a camera that one holder at a
 * time may open, as on a device; open fails while it is held, also by another app ({@link #held},
 * which such a test sets first).
 */
@Implements(Camera.class)
public class OneCamera extends ShadowCamera {

    /** The camera is held; a test sets it to stand for another app holding it. */
    public static boolean held;

    @Implementation
    protected static Camera open() {
        // While the flag is set, open throws instead of returning a camera, so the caller takes
        // its failure path.
        if (held) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        held = true;
        // After the flag is taken, the call goes to the stock shadow for camera id 0, so a test
        // must register info for id 0 first.
        return ShadowCamera.open(0);
    }

    @Override
    @Implementation
    protected void release() {
        // The flag is cleared before the stock release runs, so the next open succeeds.
        held = false;
        super.release();
    }
}
