/*
 * Follows the promotion reminder through one full cycle in a single test. The service arms an RTC
 * alarm one hour ahead, then 24 hours ahead, and each fired alarm is replayed by hand as a fresh
 * service start. A positive answer in the prompt activity stores opt-in, after which a later alarm
 * neither prompts nor re-arms. nextAlarm takes each alarm off the schedule as it checks it, so the
 * schedule is empty between steps.
 */
package jp.ixtanor.android.app10078.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;
import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;

@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {

	@Test
	public void theAlarmAsksForOptInAndAnAnswerEndsTheReminders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// the application started the service at launch: it arms the first reminder, one hour on
		runService(AppRun.startedService(WatchService.class));
		Intent fired = nextAlarm(alarms, 60 * 60 * 1000L);
		assertNull(shadowOf(app).getNextStartedActivity());

		// the alarm fires: the prompt opens and the next reminder (24 hours) is armed
		runService(fired);
		Intent prompt = AppRun.nextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), prompt.getComponent().getClassName());
		Intent second = nextAlarm(alarms, 24 * 60 * 60 * 1000L);

		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, prompt).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.promotionMessage), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(new ApplicationStartLogBeacon().getOptIn(app));
		assertNotNull(new ApplicationStartLogBeacon().getOptInDate(app));

		// answered: the next alarm neither prompts nor re-arms
		runService(second);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	private static void runService(Intent intent) {
		// Each run builds a new service and calls onStartCommand with flags 0 and start id 1, as a
		// single system start.
		Robolectric.buildService(WatchService.class, intent).create().startCommand(0, 1);
	}

	/** The alarm armed about delay ms from now, taken off the schedule, and the service intent it fires. */
	private static Intent nextAlarm(AlarmManager alarms, long delay) {
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The trigger must fall within a minute of now plus delay; e.g. for 3,600,000 ms, anything
		// between 3,540,000 and 3,660,000 ms ahead passes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - delay) < 60000);
		// getNextScheduledAlarm takes the alarm off the list, so a second null proves exactly one
		// alarm was armed.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		// The saved intent is what the PendingIntent would deliver, ready to feed back into
		// runService.
		return shadowOf(alarm.operation).getSavedIntent();
	}
}
