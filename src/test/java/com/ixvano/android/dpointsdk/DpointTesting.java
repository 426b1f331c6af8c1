package com.ixvano.android.dpointsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Test helper: waits for the SDK's broadcasts while the main looper runs. */
final class DpointTesting {
    private DpointTesting() {
    }

    static Intent waitForBroadcast(String action) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        fail("no broadcast " + action);
        return null;
    }

    /** Runs the main looper until the condition holds. */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Saves the test store configs as a finished initialisation would, their URLs under base. */
    static void saveConfigs(String base) throws java.io.IOException {
        final com.ixvano.android.dpointsdk.data.MemberInfo info =
                new com.ixvano.android.dpointsdk.data.MemberInfo(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"common", "local"}) {
            try (java.io.InputStream in = DpointTesting.class.getResourceAsStream("/dpoint/" + name + ".json")) {
                info.saveStoreData(new com.google.gson.Gson().fromJson(new String(in.readAllBytes(),
                        java.nio.charset.StandardCharsets.UTF_8).replace("{base}", base),
                        com.ixvano.android.dpointsdk.datamodel.StoreData.class));
            }
        }
    }

    /** Points the SDK's API setting at a local server. */
    static void setApiBaseUrl(String url) {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DPOINT_API_BASE_URL", url);
    }
}
