package com.ixvano.android.dpointsdk;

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
import com.ixvano.android.dpointsdk.service.InitializeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** D6: InitializeService downloads the store configs, the resource and the card designs. */
@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {
    private static final String FINISHED = "com.ixvano.android.dpointsdk.action.INITIALIZE_FINISHED";
    private static final String ANIM = "com.ixvano.android.dpointsdk.action.ANIM_DOWNLOADED";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDpointServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalDpointServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void start(String commonUrl, String localUrl) {
        final Intent intent = new Intent(app, InitializeService.class)
                .putExtra(InitializeService.EXTRA_COMMON_URL, commonUrl)
                .putExtra(InitializeService.EXTRA_LOCAL_URL, localUrl);
        Robolectric.buildService(InitializeService.class, intent).create().startCommand(0, 1);
    }

    private static int result(Intent intent) {
        return intent.getIntExtra(BaseCommandService.EXTRA_RESULT_CODE, -1);
    }

    @Test
    public void firstRunSavesConfigsResourceAndCardDesigns() throws Exception {
        start(server.base + "/common.json", server.base + "/local.json");

        assertEquals(ResultCode.NORMAL.getCode(), result(waitForBroadcast(FINISHED)));
        final Intent anim = waitForBroadcast(ANIM);
        assertEquals(ResultCode.NORMAL.getCode(), result(anim));
        assertEquals(3, anim.getIntExtra(BaseCommandService.EXTRA_COUNT, -1));
        final MemberInfo info = new MemberInfo(app);
        assertTrue(info.isInitialized());
        assertEquals("norvania", info.getLocalConfig().getStoreId());
        assertEquals(server.base + "/web/tos.html", info.getCommonConfig().getTosUrl());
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
        start(server.base + "/common.json", null);

        assertEquals(ResultCode.ERROR_PARAM_INVALID.getCode(), result(waitForBroadcast(FINISHED)));
    }

    @Test
    public void firstRunWithoutNetworkFails() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(server.base + "/common.json", server.base + "/local.json");

        assertEquals(ResultCode.ERROR_FIRST_AND_NO_NETWORK.getCode(), result(waitForBroadcast(FINISHED)));
    }
}
