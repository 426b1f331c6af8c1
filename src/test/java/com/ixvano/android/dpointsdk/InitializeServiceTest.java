/*
 * Runs InitializeService against the config server and checks the result codes it broadcasts and
 * what MemberInfo holds afterwards. A full run sends INITIALIZE_FINISHED and later
 * ANIM_DOWNLOADED, while a missing URL or a first run without a network ends with an error code in
 * the first broadcast. Robolectric gives each test a fresh application, so every test is a first
 * run.
 */
package com.ixvano.android.dpointsdk;

import static com.ixvano.android.dpointsdk.DpointTesting.CONFIG;
import static com.ixvano.android.dpointsdk.DpointTesting.initialize;
import static com.ixvano.android.dpointsdk.DpointTesting.waitForBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.result.ResultCode;
import com.ixvano.android.dpointsdk.service.BaseCommandService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** InitializeService downloads the store configs, the resource and the card designs. */
@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {
    private static final String FINISHED = "com.ixvano.android.dpointsdk.action.INITIALIZE_FINISHED";
    private static final String ANIM = "com.ixvano.android.dpointsdk.action.ANIM_DOWNLOADED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Yields -1 when the broadcast carries no result code.
     */
    private static int result(Intent intent) {
        return intent.getIntExtra(BaseCommandService.EXTRA_RESULT_CODE, -1);
    }

    @Test
    public void firstRunSavesConfigsResourceAndCardDesigns() throws Exception {
        initialize(CONFIG + "/common.json", CONFIG + "/local.json");

        // Both broadcasts stay in the recorded list, so waiting for INITIALIZE_FINISHED first does
        // not miss an ANIM_DOWNLOADED that arrived earlier.
        assertEquals(ResultCode.NORMAL.getCode(), result(waitForBroadcast(FINISHED)));
        final Intent anim = waitForBroadcast(ANIM);
        assertEquals(ResultCode.NORMAL.getCode(), result(anim));
        // The count extra on the card design broadcast must equal the three designs checked below.
        assertEquals(3, anim.getIntExtra(BaseCommandService.EXTRA_COUNT, -1));
        final MemberInfo info = new MemberInfo(app);
        assertTrue(info.isInitialized());
        assertEquals("norvania", info.getLocalConfig().getStoreId());
        assertEquals(CONFIG + "/web/tos.html", info.getCommonConfig().getTosUrl());
        assertEquals("2026-12-01 10:00", info.getResourceLastModifiedDate());
        assertTrue(new File(info.getStoreResourceFile()).exists());
        final List<CardDesignPreferenceData> designs = info.getCardDesigns();
        assertEquals(3, designs.size());
        for (CardDesignPreferenceData design : designs) {
            assertTrue(new File(design.getFilePath()).exists());
        }
    }

    @Test
    public void missingUrlIsParamInvalid() throws Exception {
        // A null local URL alone must give ERROR_PARAM_INVALID.
        initialize(CONFIG + "/common.json", null);

        assertEquals(ResultCode.ERROR_PARAM_INVALID.getCode(), result(waitForBroadcast(FINISHED)));
    }

    @Test
    public void firstRunWithoutNetworkFails() throws Exception {
        // Clearing the active network before the service starts, on a run with nothing initialized
        // yet, is what selects ERROR_FIRST_AND_NO_NETWORK.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        initialize(CONFIG + "/common.json", CONFIG + "/local.json");

        assertEquals(ResultCode.ERROR_FIRST_AND_NO_NETWORK.getCode(), result(waitForBroadcast(FINISHED)));
    }
}
