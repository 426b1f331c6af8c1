/*
 * Helpers for waiting on the SDK's background work. await spins the main looper until a condition
 * holds. drain repeats two steps until both the AsyncTask serial executor and the main looper are
 * quiet: it waits for the executor's queue to finish, then idles the looper. Both give up after
 * about 30 s.
 */
package jp.quavalor.popinfo.sdk.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the SDK's background work.
 */
public final class TestSupport {

	/**
	 * Runs the main looper until the condition holds, for at most 30 s.
	 */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds with 100 ms of sleep make the 30 s, plus the time spent idling; on timeout it
		// returns false and leaves the assert to the caller.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Lets the tasks queued on AsyncTask's serial executor (the screens' queries) end and hand their
	 * results to the main looper, again while those queue more: a test's work ends in that test, not
	 * in the next one's set-up. Fails the test when the work does not end within 30 s.
	 */
	public static void drain() throws InterruptedException {
		final long end = System.currentTimeMillis() + 30000;
		boolean more = true;
		while (more) {
			final CountDownLatch marker = new CountDownLatch(1);
			// The marker runs only after every task queued before it on the serial executor, so
			// its countdown means those tasks have ended.
			AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
			assertTrue("queued tasks did not end", marker.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
					&& System.currentTimeMillis() < end);
			// Results that those tasks posted leave the looper busy; handling them may queue more
			// tasks, so a busy looper means one more round.
			more = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
