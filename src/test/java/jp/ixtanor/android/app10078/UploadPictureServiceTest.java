/*
 * Drives picture uploads end to end. A JPEG file is written to external storage and exposed
 * through a document Uri registered on the content resolver. It is picked into
 * UploadPicturePreviewActivity, and the service intent from the Upload tap is run by
 * UploadPictureService. The service's progress and outcome are read back from the notification
 * posted under the app_name id, and ImageUpload.PICTURES holds what the server side received. Each
 * test starts the server and signs a member in, then idles the main looper in 30 second steps so
 * the service's polling moves on.
 */
package jp.ixtanor.android.app10078;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ImageUpload;

@RunWith(RobolectricTestRunner.class)
public class UploadPictureServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		AppRun.signIn("taro", "taro-pass");
	}

	@Test
	public void thePictureIsUploadedAndThePollEndsInSuccessOpeningTheShowPage() throws Exception {
		// An 8 by 6 image with one coloured pixel is encoded, so the uploaded bytes form a real
		// JPEG that can be compared byte for byte with what the server holds.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		image.setRGB(2, 3, 0xff8800);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);

		uploadThroughThePreview(jpeg.toByteArray());
		assertEquals(app.getString(R.string.upload_image_notify_start), text(notification()));

		// After the first 30 seconds the start text is still shown, so the poll has not ended yet.
		// The second 30 seconds brings the success text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(app.getString(R.string.upload_image_notify_start), text(notification()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		Notification done = notification();
		assertEquals(app.getString(R.string.upload_image_notify_end_success), text(done));
		// The saved intent is the VIEW that tapping the notification sends. Its id query parameter
		// is the key of the held picture, and the held title and member id come from the preview
		// extras and the signed-in member.
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		ImageUpload.Picture held = ImageUpload.PICTURES.get(tap.getData().getQueryParameter("id"));
		assertEquals("http://sp.api.gamehub-jp.example/image/show?id=" + tap.getData().getQueryParameter("id"), tap.getDataString());
		assertArrayEquals(jpeg.toByteArray(), held.bytes);
		assertEquals("My avatar", held.title);
		assertEquals("10001", held.memberId);
	}

	@Test
	public void anEmptyPictureIsRefusedWithTheServersReason() throws Exception {
		// An empty file goes through the same preview path. The notification's ticker must carry
		// the failure text, and its body the server's reason.
		uploadThroughThePreview(new byte[0]);

		Notification failed = notification();
		assertEquals(app.getString(R.string.upload_image_notify_end_failed), failed.tickerText.toString());
		assertEquals("This kind of picture cannot be uploaded.", text(failed));
	}

	@Test
	public void anUploadThatEndsLeavesTheOtherPendingOnePolled() throws Exception {
		// Two starts are made on one created service, 30 seconds apart. Another 30 seconds later
		// the first upload has ended in success while the second is still pending, so the service
		// must not have stopped itself. A further 30 seconds ends the second, and only then does
		// it stop.
		ServiceController<UploadPictureService> service = Robolectric.buildService(UploadPictureService.class).create();
		service.withIntent(startThroughThePreview(jpeg())).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		service.withIntent(startThroughThePreview(jpeg())).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(app.getString(R.string.upload_image_notify_end_success), text(notification()));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aFifthUploadWhileFourArePendingIsRefused() throws Exception {
		// The count is taken first so that only this test's additions are compared, whatever
		// earlier tests left in PICTURES.
		int before = ImageUpload.PICTURES.size();
		ServiceController<UploadPictureService> service = Robolectric.buildService(UploadPictureService.class).create();
		// Five starts with no looper idling in between keep the first four pending when the fifth
		// arrives. The fifth is refused, and only four pictures reach the server.
		for (int i = 1; i <= 5; i++) {
			service.withIntent(startThroughThePreview(jpeg())).startCommand(0, i);
		}
		assertEquals(app.getString(R.string.upload_image_notify_end_failed), text(notification()));
		assertEquals(before + 4, ImageUpload.PICTURES.size());
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** Picks the stored file into the preview, taps Upload and runs the service it starts. */
	private void uploadThroughThePreview(byte[] bytes) throws Exception {
		Robolectric.buildService(UploadPictureService.class, startThroughThePreview(bytes)).create().startCommand(0, 1);
	}

	/** Picks the stored file into the preview, taps Upload and returns the service start it makes. */
	private Intent startThroughThePreview(byte[] bytes) throws Exception {
		// The same file name is used on every call, and Files.write truncates, so each call
		// replaces the previous bytes.
		File file = new File(app.getExternalFilesDir(null), "shot.jpg");
		Files.write(file.toPath(), bytes);
		// The storage picker's part: its document Uri reads the file.
		Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fshot.jpg");
		// FileInputStream throws a checked exception that the supplier cannot throw, so it is
		// wrapped in an unchecked one.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		// The extras give the title, description, image type and file name that the preview passes
		// on. The title later appears as the held picture's title.
		Intent pick = new Intent(app, UploadPicturePreviewActivity.class);
		pick.setDataAndType(picked, "image/jpeg");
		pick.putExtra("title", "My avatar");
		pick.putExtra("pri_data", "at the beach");
		pick.putExtra("image_type", "1");
		pick.putExtra("file_name", file.getName());
		UploadPicturePreviewActivity preview = Robolectric.buildActivity(UploadPicturePreviewActivity.class, pick).setup().get();

		// Clearing first makes getNextStartedService return the start made by the Upload tap
		// rather than an earlier one.
		shadowOf(app).clearStartedServices();
		preview.findViewById(R.id.button_upload).performClick();

		Intent start = shadowOf(preview).getNextStartedService();
		assertEquals(UploadPictureService.class.getName(), start.getComponent().getClassName());
		return start;
	}

	private Notification notification() {
		// The service's notification is looked up by the app_name string id, so only the latest
		// one posted under that id is seen.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing text into "null" instead of throwing, so a missing text
		// shows up as a failed comparison.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
