/*
 * Shared helpers for the dpoint SDK tests: they start StandInServerProcess, launch
 * InitializeService or PointInfoDownloadService through Robolectric, then poll by idling the main
 * looper until the wanted broadcast or service state appears. The services work on their own
 * threads, so every wait loops with short sleeps against a 20 second deadline and fails the test
 * once it passes. Broadcasts recorded by Robolectric pile up within a test, so both lookups scan
 * the whole recorded list.
 */
package com.ixvano.android.dpointsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvano.android.dpointsdk.service.BaseCommandService;
import com.ixvano.android.dpointsdk.service.InitializeService;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandInServerProcess;

/** Test helper: runs the SDK's services against the stand-in server and waits for their broadcasts. */
final class DpointTesting {
    /**
     * Base URL of the config server; the tests append paths such as /common.json and /web/tos.html
     * to it.
     */
    static final String CONFIG = "https://dpoint-config.example";

    private DpointTesting() {
    }

    /**
     * Returns the first recorded broadcast with the action, even one sent earlier in the same
     * test; idling the main looper each round lets work posted to it run.
     */
    static Intent waitForBroadcast(String action) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A copy: the services' worker threads add to Robolectric's list while it is read.
            for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no broadcast " + action);
        return null;
    }

    /** Runs the main looper until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts InitializeService with the two store config URLs, as the host does. */
    static void initialize(String commonUrl, String localUrl) throws Exception {
        StandInServerProcess.start();
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(InitializeService.class, new Intent(app, InitializeService.class)
                .putExtra(InitializeService.EXTRA_COMMON_URL, commonUrl)
                .putExtra(InitializeService.EXTRA_LOCAL_URL, localUrl)).create().startCommand(0, 1);
    }

    /** Initializes with the stand-in's store configs until the card designs are downloaded. */
    static void initialize() throws Exception {
        initialize(CONFIG + "/common.json", CONFIG + "/local.json");
        waitForBroadcast("com.ixvano.android.dpointsdk.action.ANIM_DOWNLOADED");
    }

    /** Runs the point download until the service stops itself; @return the last point update's result, or -1. */
    static int download() throws Exception {
        StandInServerProcess.start();
        final ServiceController<PointInfoDownloadService> service =
                Robolectric.buildService(PointInfoDownloadService.class).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        int result = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if ("com.ixvano.android.dpointsdk.action.pointInfoUpdate".equals(intent.getAction())) {
                result = intent.getIntExtra(BaseCommandService.EXTRA_RESULT_CODE, -1);
            }
        }
        return result;
    }
}
