/*
 * Drives PointInfoDownloadService through DpointTesting.download() with a saveOtt value in
 * MemberInfo, and checks the PointUpdateType it broadcasts and the data it leaves. The second test
 * runs the service twice; download() returns the latest broadcast's code, so each assertion sees
 * its own run.
 */
package com.ixvano.android.dpointsdk;

import static com.ixvano.android.dpointsdk.DpointTesting.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixvano.android.dpointsdk.constant.PointUpdateType;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.store.PointInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PointInfoDownloadService authenticates, downloads points and the card number, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PointInfoDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MemberInfo memberInfo;

    @Before
    public void setUp() {
        memberInfo = SdkManager.create(app).getMemberInfo();
    }

    @After
    public void tearDown() {
        // PointInfoStore is cleared here as well as the SdkManager, so saved point info does not
        // carry into the next test.
        PointInfoStore.savePointInfo(null);
        SdkManager.getInstance().release();
    }

    @Test
    public void newOnlineCardNumberIsBroadcast() throws Exception {
        memberInfo.saveOtt("ott-1");
        memberInfo.saveCardNumber("1111222233334444");

        // The saved card number differs from the one expected afterwards, and that change is what
        // CARD_NUMBER_CHANGED reports.
        assertEquals(PointUpdateType.CARD_NUMBER_CHANGED.getCode(), download());
        assertEquals("9999000011112222", memberInfo.getCardNumber());
        assertEquals("1234567890", memberInfo.getClubNumber());
        assertNotNull(PointInfoStore.getPointInfo());
    }

    @Test
    public void failedAuthAfterAGoodOneLeavesNoneOfTheOldData() throws Exception {
        memberInfo.saveOtt("ott-1");
        assertEquals(PointUpdateType.UPDATE_SUCCESS.getCode(), download());
        memberInfo.saveOtt("expired");

        // After a failed authentication, the earlier run's point info, card number and club number
        // must all be gone.
        assertEquals(PointUpdateType.FAILED_AT_AUTH.getCode(), download());
        assertNull(PointInfoStore.getPointInfo());
        assertNull(memberInfo.getCardNumber());
        assertNull(memberInfo.getClubNumber());
    }
}
