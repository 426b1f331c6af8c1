/*
 * Runs the SDK the way a host app would: a receiver registered for the three SDK actions counts
 * and prints each broadcast, InitializeService runs with the config URLs, then
 * PointInfoDownloadService, and finally the card screen opens from the intent startCard records.
 * The steps depend on their order, since the download needs the saveOtt value and the card screen
 * follows the downloads. The waits never fail; on a timeout the example moves on with whatever was
 * received.
 */
package com.ixvano.android.dpointsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.service.BaseCommandService;
import com.ixvano.android.dpointsdk.service.InitializeService;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

import stubs.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (not a test): plays the host app of the dpoint SDK under Robolectric. It creates the
 * SdkManager, starts InitializeService with the two store config URLs and then
 * PointInfoDownloadService, prints the broadcasts it receives, and opens the card screen.
 * Its servers are the stand-in server's (README), started here; the config URLs can be given as
 * -Ddpoint.commonUrl and -Ddpoint.localUrl. The member's one-time token is the stand-in's seed one.
 */
@RunWith(RobolectricTestRunner.class)
public class DpointHostExample {
    private static final String[] ACTIONS = {
            "com.ixvano.android.dpointsdk.action.INITIALIZE_FINISHED",
            "com.ixvano.android.dpointsdk.action.ANIM_DOWNLOADED",
            "com.ixvano.android.dpointsdk.action.pointInfoUpdate"};
    /**
     * Counts broadcasts from both services; it only rises while the main looper is idled, where
     * the receiver runs.
     */
    private int received;

    @Test
    public void run() throws Exception {
        StandInServerProcess.start();
        final Application app = RuntimeEnvironment.getApplication();
        final IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // The not-exported flag is the form newer Android versions require a runtime registration
        // to declare.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received++;
                System.out.println("broadcast " + intent.getAction() + " result="
                        + intent.getIntExtra(BaseCommandService.EXTRA_RESULT_CODE, -1)
                        + " count=" + intent.getIntExtra(BaseCommandService.EXTRA_COUNT, -1));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        final SdkManager sdk = SdkManager.create(app);
        sdk.getMemberInfo().saveOtt("ott-1");
        Robolectric.buildService(InitializeService.class, new Intent(app, InitializeService.class)
                .putExtra(InitializeService.EXTRA_COMMON_URL,
                        System.getProperty("dpoint.commonUrl", "https://dpoint-config.example/common.json"))
                .putExtra(InitializeService.EXTRA_LOCAL_URL,
                        System.getProperty("dpoint.localUrl", "https://dpoint-config.example/local.json")))
                .create().startCommand(0, 1);
        // The initialization sends two of the three actions, so the download starts only after
        // both or after 30 seconds.
        waitForBroadcasts(2, 30000);
        Robolectric.buildService(PointInfoDownloadService.class).create().startCommand(0, 1);
        // The target is 3 because the count still holds the two initialization broadcasts; the
        // point update adds the third.
        waitForBroadcasts(3, 10000);

        // startCard only records the activity intent under Robolectric, so the next line builds
        // CardActivity from it.
        sdk.startCard(app, false);
        final CardActivity card = Robolectric.buildActivity(CardActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("card screen: " + card.getCardFragment());
    }

    private void waitForBroadcasts(int count, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (received < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
