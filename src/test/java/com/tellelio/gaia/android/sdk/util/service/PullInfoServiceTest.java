/*
 * Runs PullInfoService the way the app started it, with StandInServer serving a maintenance
 * notice. A non-empty notice must lead to exactly one notification, titled with the pull-info
 * message and carrying the notice as its text. An empty notice must lead to none, even though it
 * was fetched.
 */
package com.tellelio.gaia.android.sdk.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import standin.StandInServer;

/** The application's Gaia initAll starts PullInfoService with pull_infor_url. */
@RunWith(RobolectricTestRunner.class)
public class PullInfoServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aNoticeOnTheServerIsNotified() throws Exception {
		// The notice text the server returns; the notification's content text must equal it
		// exactly.
		StandInServer.maintenanceNotice = "Maintenance on 1 June, 02:00-05:00.";
		List<Notification> posted = runStartedService();
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.pull_info_notify_message), shadowOf(posted.get(0)).getContentTitle());
		assertEquals(StandInServer.maintenanceNotice, shadowOf(posted.get(0)).getContentText());
	}

	@Test
	public void anEmptyNoticeNotifiesNothing() throws Exception {
		StandInServer.maintenanceNotice = "";
		assertTrue(runStartedService().isEmpty());
		// The recorded GET shows the notice was fetched, so the empty result comes from the empty
		// text and not from a skipped request.
		assertTrue(StandInServer.REQUESTS.contains("GET http://sp.api.gamehub-jp.example/maintenance_notification.txt"));
	}

	private List<Notification> runStartedService() throws Exception {
		// The intent is the one the app itself used to start the service, taken from the
		// started-service queue.
		ServiceController<PullInfoService> pull = Robolectric.buildService(PullInfoService.class,
				AppRun.startedService(PullInfoService.class)).create().startCommand(0, 1);
		// The service stopping itself marks the end of the check; the main looper runs meanwhile,
		// for up to ten seconds.
		AppRun.await("the notice check to end", () -> shadowOf(pull.get()).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
