package jp.quavalor.popinfo.sdk.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the SDK's background work.
 */
public final class TestSupport {

	/**
	 * Runs the main looper until the condition holds, for at most 10 s.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
