package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import jp.quavalor.popinfo.sdk.common.AgreementHelper;
import jp.quavalor.popinfo.sdk.common.PopinfoDialogs;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.TestSupport;
import jp.quavalor.popinfo.sdk.common.TestSupport.TestCallback;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone: its tests call Popinfo.init themselves
public class PopinfoStartTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.useTestClasses(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void optInFragmentAsksEachQuestionOnceAndHandsTheActivityToTheCallback() {
		Popinfo.init(app);
		Activity activity = Robolectric.setupActivity(Activity.class);
		Popinfo.start(activity);
		idle();

		AlertDialog push = latestDialog();
		assertEquals(app.getString(R.string.popinfo_init_push_title), shadowOf(push).getTitle().toString());
		push.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The location step is the system's permission prompt; the test plays the system.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.getFragmentManager().findFragmentByTag("DialogV23Fragment").onRequestPermissionsResult(1,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();

		assertSame(activity, TestCallback.optInContext);
		assertTrue(TestCallback.push);
		assertTrue(TestCallback.location);
		assertNull(activity.getFragmentManager().findFragmentByTag("DialogV23Fragment"));

		// A second start asks nothing and ends the opt-in at once.
		int shown = ShadowDialog.getShownDialogs().size();
		TestCallback.optInContext = null;
		Activity again = Robolectric.setupActivity(Activity.class);
		Popinfo.start(again);
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertSame(again, TestCallback.optInContext);
	}

	@Test
	public void popinfoDialogsAskPushThenLocationOnceThenEnd() {
		Popinfo.init(app);
		Activity activity = Robolectric.setupActivity(Activity.class);

		AlertDialog push = PopinfoDialogs.showDialog(activity, 0);
		push.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog location = latestDialog();
		assertEquals(app.getString(R.string.popinfo_init_location_title), shadowOf(location).getTitle().toString());
		location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertSame(activity, TestCallback.optInContext);
		assertFalse(TestCallback.push);
		assertTrue(TestCallback.location);

		TestCallback.optInContext = null;
		assertNull(PopinfoDialogs.showDialog(activity, 0));
		assertSame(activity, TestCallback.optInContext);
	}

	private static Set<String> alarmActions(ShadowAlarmManager alarms) {
		Set<String> actions = new TreeSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return actions;
	}

	@Test
	public void bootReArmsTheAlarmsWhoseWorkRunsInTheJobService() {
		Popinfo.init(app);
		AgreementHelper.complete(Robolectric.setupActivity(Activity.class));
		PopinfoPrefs.setLocationAgreed(app, true);
		new PopinfoReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		String daily = "jp.quavalor.popinfo.sdk.action.DAILY_ALARM";
		assertEquals(new TreeSet<String>(java.util.Arrays.asList(daily,
				"jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE",
				"jp.quavalor.popinfo.sdk.action.LOCATION_UPDATE",
				"jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK")), alarmActions(alarms));

		// The daily alarm goes through the receiver to the job service, whose work sets it again.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (daily.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
			}
		}
		idle();
		assertFalse(alarmActions(alarms).contains(daily));
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(9000);
		assertEquals(PopinfoJobService.class.getName(), job.getService().getClassName());
		Robolectric.setupService(PopinfoJobService.class).onHandleWork(new Intent(daily));
		assertTrue(alarmActions(alarms).contains(daily));
	}

	@Test
	public void receiverDoesNothingUntilTheSdkIsInitialised() {
		AgreementHelper.complete(Robolectric.setupActivity(Activity.class));
		new PopinfoReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void anIdRegisteredAwayFromAnActivityIsReportedOnceAtTheNextStart() {
		Popinfo.init(app);
		PopinfoPrefs.putString(app, "popinfo_id", "p9");
		Popinfo.start(Robolectric.setupActivity(Activity.class));
		assertEquals("p9", TestCallback.popinfoId);
		TestCallback.popinfoId = null;
		Popinfo.start(Robolectric.setupActivity(Activity.class));
		assertNull(TestCallback.popinfoId);
	}

	@Test
	public void startRegistersTheDeviceAndEventsReachTheServer() throws Exception {
		stubs.StandInServerProcess.start();
		Popinfo.init(app);
		Popinfo.setToken(app, "token-1");
		Activity activity = Robolectric.setupActivity(Activity.class);
		Popinfo.start(activity);
		assertTrue(TestSupport.await(() -> TestCallback.popinfoId != null));
		final String id = Popinfo.getPopinfoId(app);
		assertEquals(id, TestCallback.popinfoId);

		assertTrue(Popinfo.trackEvent(app, "mk_page.view", EventTracker.createEventList("coupon-detail", "42")));
		assertTrue(TestSupport.await(() -> {
			try {
				JSONArray events = SdkManagerHelper.request("GET", "users/android/" + id + "/events/", null).getJSONArray("events");
				return events.length() == 1 && events.getJSONObject(0).getString("type").equals("mk_page.view");
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
