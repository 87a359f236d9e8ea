/*
 * Replaces Camera.takePicture so that a capture completes at once, on the calling thread, with
 * real JPEG bytes.
 */
package jp.ixtanor.android.app10078.avatar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The camera's part in the runs: a picture is a 64x48 JPEG photo. */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
	/**
	 * The Camera being shadowed, handed back to the callback as a device camera would.
	 */
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Only the jpeg callback runs; shutter and raw are ignored, and a null jpeg callback
		// throws.
		jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
