/*
 * Exercises the app's self-update path under Robolectric, with StandInServer answering the
 * production update URLs. StartUpActivity is built so that it asks for CheckUpdateService, and
 * checkAtStart runs that service itself. It then reads whether an offer notification was posted.
 * An offer's content intent opens UpdatePackageActivity, whose confirm dialog leads either to an
 * install intent or to the download error dialog. setUp must run before every test: it restarts
 * the server, drops its files, beacons and requests, and reports external storage as mounted.
 */
package com.tellelio.gaia.android.sdk.restful.core.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.restful.core.update.activity.UpdatePackageActivity;
import com.tellelio.gaia.android.sdk.restful.core.update.service.CheckUpdateService;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.StartUpActivity;
import standin.StandInServer;

/** The update URLs are the active map's, as shipped; the stand-in serves the version file and the APK there. */
@RunWith(RobolectricTestRunner.class)
public class GaiaUpdaterTest {

	/**
	 * Prefix of the version file's URL; each test appends the package name to get the path the
	 * check is expected to fetch.
	 */
	private static final String VERSIONS = GaiaConstants.ENTAGJP_PRODUCTION.get("gaia_version_code_url");
	/**
	 * Prefix of the APK's URL; the file is served at this prefix plus the package name plus
	 * ".apk".
	 */
	private static final String DOWNLOADS = GaiaConstants.ENTAGJP_PRODUCTION.get("gaia_download_url");

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// startServer clears only beacons and requests, so served files are cleared here; each
		// test then serves only the files it needs.
		StandInServer.FILES.clear();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// External storage is reported as mounted for every test, because the install intent is
		// expected to point at a readable file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aNewerVersionIsOfferedAndItsApkHandedToTheInstaller() throws Exception {
		// The APK is arbitrary bytes; the only check on it is byte equality with the file the
		// install intent points at.
		byte[] apk = "PK apk of version 2".getBytes("UTF-8");
		// Version "2" must produce an offer, while theSameVersionOffersNothing expects none for
		// "1".
		StandInServer.putFile(VERSIONS + app.getPackageName(), "2".getBytes("UTF-8"));
		StandInServer.putFile(DOWNLOADS + app.getPackageName() + ".apk", apk);

		Notification offer = checkAtStart(true);
		// The shadow returns the intent saved in the notification's PendingIntent without firing
		// it.
		Intent update = shadowOf(offer.contentIntent).getSavedIntent();
		assertEquals(UpdatePackageActivity.class.getName(), update.getComponent().getClassName());

		// Starting the activity with the saved intent stands for the user tapping the
		// notification.
		Robolectric.buildActivity(UpdatePackageActivity.class, update).setup();
		AlertDialog confirm = awaitAlert(R.string.msg_confirm_update);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Polls, running the main looper for up to ten seconds, until the confirm click has led to
		// a started activity.
		Intent install = AppRun.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the file at the install intent's data path, so the download must have written
		// exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theSameVersionOffersNothing() throws Exception {
		StandInServer.putFile(VERSIONS + app.getPackageName(), "1".getBytes("UTF-8"));
		assertNull(checkAtStart(false));
		// The recorded GET shows the check did fetch the version file, so the missing offer
		// follows from the version and not from a request that never happened.
		assertTrue(StandInServer.REQUESTS.contains("GET " + VERSIONS + app.getPackageName()));
	}

	@Test
	public void aFailedDownloadShowsTheDownloadError() throws Exception {
		// Only the version file is served and no APK, so the download the confirm button starts
		// cannot succeed.
		StandInServer.putFile(VERSIONS + app.getPackageName(), "2".getBytes("UTF-8"));

		Robolectric.buildActivity(UpdatePackageActivity.class).setup();
		awaitAlert(R.string.msg_confirm_update).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitAlert(R.string.err_download_error);
		// After the error no installer intent may have been started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** StartUpActivity starts the check service; runs it and answers the notification it posts, if any. */
	private Notification checkAtStart(boolean expectOffer) throws Exception {
		// setup drives the activity through create, start and resume; a service it starts is only
		// recorded, not run.
		Robolectric.buildActivity(StartUpActivity.class).setup();
		// startedService empties the app's started-service queue and keeps the last
		// CheckUpdateService intent; startCommand passes flags 0 and start id 1.
		ServiceController<CheckUpdateService> check = Robolectric.buildService(CheckUpdateService.class,
				AppRun.startedService(CheckUpdateService.class)).create().startCommand(0, 1);
		// The service stopping itself marks the end of the check; until then the main looper is
		// run, for at most ten seconds.
		AppRun.await("the check to end", () -> shadowOf(check.get()).isStoppedBySelf());
		Notification n = shadowOf(notifications).getNotification(Configs.NOTIFICATION_ID);
		// With expectOffer true a notification under Configs.NOTIFICATION_ID must exist, and with
		// false there must be none.
		assertEquals(expectOffer, n != null);
		return n;
	}

	/**
	 * Waits for the latest AlertDialog to be showing with the given resource's text; a dialog with
	 * any other message keeps it waiting.
	 */
	private AlertDialog awaitAlert(int message) throws Exception {
		String text = app.getString(message);
		return AppRun.await("the dialog: " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into the text "null", which never matches, so
			// the lambda returns null and the wait goes on.
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
		});
	}
}
