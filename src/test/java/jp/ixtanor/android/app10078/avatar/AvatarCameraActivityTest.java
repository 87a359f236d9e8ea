package jp.ixtanor.android.app10078.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowScanningMediaScanner.class, ShadowPictureCamera.class })
public class AvatarCameraActivityTest {

	private String session;

	@Before
	public void setUp() throws Exception {
		session = AvatarRun.signedIn("hanako", "hanako-pass");
	}

	/** Hanako opens the camera with her avatar (30002) from the portal's link. */
	private AvatarCameraActivity start() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("avatar://camera?targetMemberId=10002&targetUserAvatarId=30002&sessionId=" + session));
		AvatarCameraActivity a = Robolectric.buildActivity(AvatarCameraActivity.class, intent).setup().get();
		AvatarRun.surface(a);
		return a;
	}

	@Test
	public void thePictureCombinesPhotoAndAvatarAndIsSavedAndShown() throws Exception {
		AvatarCameraActivity a = start();
		assertTrue(AvatarRun.handed("ChangeItem 0 ITEM_TYPE_HAR").isFile());
		// the device's part: the camera preview surface comes up
		SurfaceView preview = a.findViewById(R.id.surface_camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}

		a.findViewById(R.id.button_picture).performClick();

		Intent shown = AppRun.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("content", shown.getData().getScheme());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith("avatarCamera_") && name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
	}

	@Test
	public void theCacheClearEmptiesTheMaterials() throws Exception {
		AvatarCameraActivity a = start();
		File models = new File(AvatarRun.appPath(a), "self/model");
		assertTrue(new File(models, "hair_f01.LXM").isFile());

		shadowOf(a).clickMenuItem(0);
		AlertDialog confirm = AppRun.await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AppRun.await("the screen to close", () -> a.isFinishing());
		assertEquals(0, models.listFiles((dir, name) -> name.endsWith(".LXM")).length);
		assertEquals(0, new File(AvatarRun.appPath(a), "self/texture").listFiles((dir, name) -> name.endsWith(".dds")).length);
	}
}
