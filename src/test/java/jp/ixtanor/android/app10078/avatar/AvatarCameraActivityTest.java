package jp.ixtanor.android.app10078.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.view.CameraSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowScanningMediaScanner.class, ShadowPictureCamera.class })
public class AvatarCameraActivityTest {

	// The session id from signing in; it is put into every link.
	private String session;

	@Before
	public void setUp() throws Exception {
		session = AvatarRun.signedIn("hanako", "hanako-pass");
	}

	/** Hanako opens the camera with her avatar (30002) from the portal's link. */
	private AvatarCameraActivity start() throws InterruptedException {
		return start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("game://camera?targetMemberId=10002&targetUserAvatarId=30002&sessionId=" + session)));
	}

	private AvatarCameraActivity start(Intent intent) throws InterruptedException {
		AvatarCameraActivity a = Robolectric.buildActivity(AvatarCameraActivity.class, intent).setup().get();
		AvatarRun.surface(a);
		return a;
	}

	/** The camera preview surface comes up (the device's part), then the picture button is pressed; answers the saved picture. */
	private static File takePicture(AvatarCameraActivity a) {
		SurfaceView preview = a.findViewById(R.id.surface_camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks by itself, so surfaceCreated is sent to each
		// registered one, as happens when a device's preview comes up.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		a.findViewById(R.id.button_picture).performClick();
		// Exactly one avatarCamera_ JPEG must exist after the click.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith("avatarCamera_") && name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		return saved[0];
	}

	@Test
	public void aPictureWhoseAvatarImageIsMissingIsNotMade() throws Exception {
		AvatarCameraActivity a = start();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // the device's decoder: a missing file decodes to no image
		// A CameraSurfaceView is built directly on a new SurfaceView so that takePicture can be
		// given an avatar image path that does not exist. With invalid data refused, no picture
		// may be saved.
		SurfaceView preview = new SurfaceView(a);
		CameraSurfaceView camera = new CameraSurfaceView();
		camera.Create(preview, a);
		camera.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());

		camera.takePicture(new File(a.getExternalCacheDir(), "avatar_missing.bmp").getPath());
		assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith("avatarCamera_")).length);
	}

	@Test
	public void thePictureCombinesPhotoAndAvatarAndIsSavedAndShown() throws Exception {
		AvatarCameraActivity a = start();
		// The engine must already have been handed the hair item; the File returned for that
		// command must exist.
		assertTrue(AvatarRun.handed("ChangeItem 0 ITEM_TYPE_HAR").isFile());

		File saved = takePicture(a);

		Intent shown = AppRun.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		// The picture is shown through a content Uri, not a file path, and the saved file must
		// decode as an image.
		assertEquals("content", shown.getData().getScheme());
		assertTrue(saved.length() > 0);
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
	}

	@Test
	public void aPagesFileInputGetsThePictureAsTheResult() throws Exception {
		start(); // the portal's link saved her avatar for later starts
		// An openable image GET_CONTENT, as a page's file input sends it, must resolve to the
		// camera under the default-only match.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		assertEquals(AvatarCameraActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(pick, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		AvatarCameraActivity a = start(pick);

		File saved = takePicture(a);

		// The result can only be read once the activity is finishing, so the test waits for that
		// first.
		AppRun.await("the camera to finish", a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Uri picture = shadowOf(a).getResultIntent().getData();
		// The trailing row id is stripped so the Uri can be compared with the images collection.
		// The inserted row's display name ties that row to the saved file.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.parse(picture.toString().replaceAll("/\\d+$", "")));
		assertEquals(saved.getName(), shadowOf(a.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Test
	public void theCacheClearEmptiesTheMaterials() throws Exception {
		AvatarCameraActivity a = start();
		File models = new File(AvatarRun.appPath(a), "self/model");
		assertTrue(new File(models, "hair_f01.LXM").isFile());

		// Menu item 0 clears the cache after a confirmation. After the positive button the screen
		// closes, and no .LXM model or .dds texture may remain.
		shadowOf(a).clickMenuItem(0);
		AlertDialog confirm = AppRun.await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AppRun.await("the screen to close", () -> a.isFinishing());
		assertEquals(0, models.listFiles((dir, name) -> name.endsWith(".LXM")).length);
		assertEquals(0, new File(AvatarRun.appPath(a), "self/texture").listFiles((dir, name) -> name.endsWith(".dds")).length);
	}

	@Test
	public void aPhotoThatCannotBeDecodedIsNotShownAsSaved() throws Exception {
		AvatarCameraActivity a = start();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder

		// Three bytes that do not decode are passed as the photo, with a null camera. No activity
		// may then be started.
		a.onPictureTaken(new byte[] { 1, 2, 3 }, null);

		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
