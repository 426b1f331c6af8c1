/*
 * Robolectric tests of the SDK's start-up paths. The first answers the opt-in dialogs, push and
 * then location, and checks that they are asked only once. The second sends a boot broadcast,
 * checks which alarms are armed, and follows the daily alarm through the job service back to a
 * re-armed alarm. The third checks that a Popinfo id stored only in the SDK's prefs is copied to
 * the app's prefs at one start. The tests share the Application that setUp takes from Robolectric,
 * and they call idle() after each step whose work the SDK posts to the main looper.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.quavalor.popinfo.sdk.common.AgreementHelper;
import jp.quavalor.popinfo.sdk.common.PopinfoDialogs;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

@RunWith(RobolectricTestRunner.class)
public class PopinfoStartTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every message queued on the main looper, so that work the SDK posted, such as the next
	 * dialog or the handling of a fired alarm, is done before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The dialog Robolectric saw shown last, cast because the opt-in dialogs in these tests are
	 * AlertDialogs.
	 */
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void popinfoDialogsAskPushThenLocationOnceThenEnd() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Clears the opt-in flag so that showDialog starts from the first question.
		AppPrefs.setOptinEnded(app, false);
		AlertDialog push = PopinfoDialogs.showDialog(activity, 0);
		// Declines push; once the looper idles, the location dialog must be the latest dialog.
		push.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog location = latestDialog();
		assertEquals(app.getString(R.string.popinfo_init_location_title), shadowOf(location).getTitle().toString());
		location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// With both answers given, opt-in has ended, push is off because it was declined, and
		// location is on because it was accepted.
		assertTrue(AppPrefs.isOptinEnded(app));
		assertFalse(AppPrefs.isPushEnabled(app));
		assertTrue(AppPrefs.isLocationEnabled(app));

		// Clearing the flag alone does not bring the dialogs back: showDialog returns null and
		// marks opt-in ended again.
		AppPrefs.setOptinEnded(app, false);
		assertNull(PopinfoDialogs.showDialog(activity, 0));
		assertTrue(AppPrefs.isOptinEnded(app));
	}

	/**
	 * Collects the action of each scheduled alarm's PendingIntent into a sorted set, so the
	 * compare does not depend on the order of scheduling, and two alarms with one action count
	 * once.
	 */
	private static Set<String> alarmActions(ShadowAlarmManager alarms) {
		Set<String> actions = new TreeSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return actions;
	}

	@Test
	public void bootReArmsTheAlarmsWhoseWorkRunsInTheJobService() {
		// Sets the agreement and location consent before the boot broadcast; with both set, the
		// four actions below must be armed.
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
			// Fires only the daily alarm and leaves the others scheduled.
			if (daily.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
			}
		}
		idle();
		// The fired daily alarm is not armed again by the receiver; instead the pending job with
		// id 9000 must name PopinfoJobService.
		assertFalse(alarmActions(alarms).contains(daily));
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(9000);
		assertEquals(PopinfoJobService.class.getName(), job.getService().getClassName());
		// Running the job's work by hand with the daily action arms the daily alarm again, which
		// closes the loop.
		Robolectric.setupService(PopinfoJobService.class).onHandleWork(new Intent(daily));
		assertTrue(alarmActions(alarms).contains(daily));
	}

	@Test
	public void anIdRegisteredAwayFromAnActivityIsReportedOnceAtTheNextStart() {
		// Stores the id only in the SDK's prefs, as if it had been registered while no activity
		// ran.
		PopinfoPrefs.putString(app, "popinfo_id", "p9");
		Popinfo.start(Robolectric.setupActivity(Activity.class));
		assertEquals("p9", AppPrefs.getPopinfoId(app));
		// Clears the app's copy and starts again; the id staying null shows that it is copied only
		// once.
		AppPrefs.setPopinfoId(app, null);
		Popinfo.start(Robolectric.setupActivity(Activity.class));
		assertNull(AppPrefs.getPopinfoId(app));
	}
}
