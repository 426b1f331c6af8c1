/*
 * Computes how far the back camera's image must turn to look upright. It takes the sensor's
 * mounting orientation minus the display's current rotation and wraps the result into 0–359. The
 * two other public methods return the same value.
 */
package jp.co.norvania.app.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Degrees (0, 90, 180, 270) by which the back camera's image is turned to stand upright on the
 * display in its current rotation.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getDisplayOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        // ROTATION_0, or any value not listed here, leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the difference non-negative before the modulo. For example, sensor 90
        // with display 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static int getCameraOrientation(Activity activity) {
        return getDisplayOrientation(activity);
    }

    public static int getRotation(Activity activity) {
        return getDisplayOrientation(activity);
    }
}
