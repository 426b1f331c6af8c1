package jp.quavalor.popinfo.sdk.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.event.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class PopinfoConfigTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Bundle meta = new Bundle();

	@Before
	public void setUp() throws ReflectiveOperationException {
		TestSupport.setMetaData(meta);
	}

	@After
	public void tearDown() throws ReflectiveOperationException {
		TestSupport.setMetaData(null);
	}

	@Test
	public void manifestAndDefaults() throws ReflectiveOperationException {
		assertTrue(PopinfoConfig.isSkipInitAgreement(context));
		assertFalse(PopinfoConfig.isSkipPushAgreement(context));
		assertTrue(PopinfoConfig.usesPush(context));
		assertTrue(PopinfoConfig.usesEventTracking(context));
		assertFalse(PopinfoConfig.usesPopup(context));
		assertFalse(PopinfoConfig.usesAnyLocation(context));

		TestSupport.setMetaData(null);
		assertTrue(PopinfoConfig.usesGpsLocation(context));
	}

	@Test
	public void theSourceListWinsOverTheFlagsAndAPerSourceKeyOverTheList() {
		meta.putBoolean("POPINFO_USES_LOCATION", true);
		meta.putString("POPINFO_LOCATION_SOURCES", "Wi-Fi, iBeacon");
		assertFalse(PopinfoConfig.usesGpsLocation(context));
		assertTrue(PopinfoConfig.usesWifiLocation(context));
		assertFalse(PopinfoConfig.usesBeaconLocation(context));
		meta.putBoolean("POPINFO_LOCATION_SOURCES_iBeacon", true);
		assertTrue(PopinfoConfig.usesBeaconLocation(context));
	}

	@Test
	public void aQuestionIsPendingWhileItsFeatureIsUsedAndUnanswered() {
		assertTrue(PopinfoPrefs.isPushAgreed(context));
		assertFalse(PopinfoPrefs.isLocationAgreed(context));
		meta.putBoolean("POPINFO_USES_LOCATION", true);
		assertTrue(PopinfoPrefs.isLocationAgreed(context));

		PopinfoPrefs.putBoolean(context, "popinfo_agreement_push", true);
		assertFalse(PopinfoPrefs.isPushAgreed(context));
		PopinfoPrefs.putBoolean(context, "popinfo_agreement_push", false);
		meta.putBoolean("POPINFO_SKIP_PUSH_AGREEMENT", true);
		assertFalse(PopinfoPrefs.isPushAgreed(context));
	}

	@Test
	public void eventsNeedAPopinfoIdAndTrackingUnlessUnsafe() {
		assertFalse(Popinfo.trackEvent(context, "t", EventTracker.createEventList("k", "v")));
		PopinfoPrefs.putString(context, "popinfo_id", "p1");
		assertTrue(Popinfo.trackEvent(context, "t", EventTracker.createEventList("k", "v")));
		meta.putBoolean("POPINFO_USES_EVENT_TRACKING", false);
		assertFalse(Popinfo.trackEvent(context, "t", EventTracker.createEventList("k", "v")));
		assertTrue(Popinfo.trackEventUnsafe(context, "t", EventTracker.createEventList("k", "v")));
	}
}
