/*
 * Checks that a browser VIEW of an APK link resolves to AutoinstallActivity, which starts
 * AutoinstallService. The service downloads the file from StandInServer, posts a notification, and
 * starts the package installer with the saved file. open() runs the activity and then the service
 * it started, so each test only sets up the served file and checks the outcome. Each test first
 * starts the server and marks external storage as mounted.
 */
package jp.ixtanor.android.app10078.autoinstall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.tellelio.gaia.android.sdk.util.service.AutoinstallService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AutoinstallActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void anApkLinkIsDownloadedNotifiedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "PK partner game".getBytes("UTF-8");
		StandInServer.putFile("http://www.portal.example/apps/partner-game.apk", apk);

		// The link carries a query string that the served path lacks. The saved file is still
		// named after the path's last segment, as the name check shows.
		open("http://www.portal.example/apps/partner-game.apk?from=portal");
		Intent install = AppRun.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals("partner-game.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is the finished download. Its tap intent must point at the
		// same file as the installer start.
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.download_apk_notify_title), shadowOf(done).getContentTitle());
		assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void aFailingUrlShowsTheDownloadError() throws Exception {
		// No file is put for this path, so the download cannot succeed. The test waits for the
		// error toast and then checks that no installer was started.
		open("http://www.portal.example/apps/missing.apk");
		String error = app.getString(R.string.download_apk_error_for_other);
		AppRun.await("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The browser's VIEW of the link: it resolves to AutoinstallActivity, which starts the service. */
	private void open(String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks the manifest's intent filter, not only the
		// activity's code.
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		assertNotNull(target);
		assertEquals(AutoinstallActivity.class.getName(), target.activityInfo.name);
		Robolectric.buildActivity(AutoinstallActivity.class, view).create();
		// The activity only starts the service, so the service is built from that intent and its
		// command is run here.
		Intent service = AppRun.startedService(AutoinstallService.class);
		Robolectric.buildService(AutoinstallService.class, service).create().startCommand(0, 1);
	}
}
