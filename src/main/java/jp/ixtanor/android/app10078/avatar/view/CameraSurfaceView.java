/*
 * Runs a camera preview on a supplied SurfaceView and turns each capture into a composite JPEG:
 * the photo is overlaid with the image at the path given to takePicture, after its pure black
 * pixels are made transparent. Create registers this object on the surface holder, so the camera
 * is opened in surfaceCreated, set up in surfaceChanged and released in surfaceDestroyed. The
 * camera and the overlay path are state shared across these callbacks. The finished bytes go to
 * the hosting AvatarCameraActivity.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.ixtanor.android.app10078.avatar.AvatarCameraActivity;

public class CameraSurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

	private static final String TAG = CameraSurfaceView.class.getName();
	private static final String CNUM = "CSV";

	private SurfaceView view;
	private Camera camera;
	private Activity activity;
	private String glfile;

	/**
	 * When this is handed to the camera's autoFocus, it takes the picture once focusing ends,
	 * whether or not focus succeeded.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	public CameraSurfaceView() {
		GaiaLogUtil.d(TAG + CNUM);
	}

	/**
	 * Must run before the surface exists, because the camera is opened only through the holder
	 * callback registered here. The activity must be an AvatarCameraActivity, because
	 * onPictureTaken casts it to one.
	 */
	public void Create(SurfaceView v, Activity a) {
		this.view = v;
		this.activity = a;
		SurfaceHolder holder = view.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			GaiaLogUtil.e(TAG, e.toString());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		camera.stopPreview();
		camera.setDisplayOrientation(90);
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(width, height);
        camera.startPreview();
	}

	public void takePicture(String imagePath) {
		// The path is stored first because the capture finishes asynchronously in onPictureTaken.
		// Only the JPEG callback is supplied.
		this.glfile = imagePath;
		camera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] photographyData, Camera camera) {
		// 合成用画像の書き出し完了を待ちながら読み込む
		Bitmap glbmp = null;
        // Tries at most three times and sleeps 100 ms after each failed decode, so the overlay
        // file gets about 300 ms to appear.
        for(int i = 0; i < 3; i++){ 
            glbmp = BitmapFactory.decodeFile(glfile);
            if(glbmp != null) {break;}
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
        }
        if (glbmp == null) {
            // 合成用画像が読めない場合は写真を作らずプレビューに戻す
            camera.startPreview();
            return;
        }
        byte[] gdata = bmp2data(glbmp, Bitmap.CompressFormat.PNG, 100);

        int scale = getScale(gdata, 960, 640);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// Pixels of exactly opaque black become transparent so the photo shows through them. The
		// overlay is then turned 90 degrees counter-clockwise so it lines up with the photo, which
		// stays unrotated until the final step.
		glbmp = createTransparentBitmap(glbmp, Color.BLACK); 

		Matrix mx = new Matrix();
		mx.postRotate(-90);
		glbmp = Bitmap.createBitmap(glbmp, 0, 0, glbmp.getWidth(), glbmp.getHeight(), mx, true);

		// The overlay's height is passed as the target width and its width as the target height.
		// Example: a 2592x1944 photo against a rotated overlay 960 wide and 640 tall gives
		// max(1944/960+1, 2592/640+1) = max(3, 5) = 5.
		scale = getScale(photographyData, glbmp.getHeight(), glbmp.getWidth());
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;

		Bitmap photoBmp = BitmapFactory.decodeByteArray(photographyData, 0, photographyData.length, options);
		// The photo is copied into a new ARGB_8888 bitmap of the same size. The overlay is then
		// drawn at its own size from the top-left corner, without being scaled to the photo.
		Bitmap b = Bitmap.createBitmap(
				photoBmp.getWidth(),
				photoBmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(b);
		Rect snap_rect_1 = new Rect(
				0,
				0,
				photoBmp.getWidth(),
				photoBmp.getHeight());
		cv.drawBitmap(photoBmp, null, snap_rect_1, null);
		Rect snap_rect_2 = new Rect(
				0,
				0,
				glbmp.getWidth(),
				glbmp.getHeight());
		cv.drawBitmap(glbmp, null, snap_rect_2, null);

		Matrix matrix = new Matrix();
		matrix.postRotate(90); // 画像を90度回転
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true); // 回転した画像を作成

		// Preview is restarted because the camera stops it after a capture. The result is sent as
		// JPEG at quality 80.
		camera.startPreview();
		((AvatarCameraActivity)activity).onPictureTaken(bmp2data(b, Bitmap.CompressFormat.JPEG, 80), camera);
	}

	private static byte[] bmp2data(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(format, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * Only pixels equal to rgb, alpha included, become fully transparent; every other pixel is
	 * copied unchanged. Two int arrays of width*height are allocated, so a 960x640 image needs
	 * 614,400 ints in each.
	 */
	private Bitmap createTransparentBitmap(Bitmap src, int rgb) {
	    int width = src.getWidth();
	    int height = src.getHeight();
	    int[] srcPixels = new int[width * height];
	    int[] destPixels = new int[width * height];
	    src.getPixels(srcPixels, 0, width, 0, 0, width, height);
	    for (int i = 0; i < srcPixels.length; i++) {    
	        destPixels[i] =  (srcPixels[i] == rgb) ? Color.TRANSPARENT : srcPixels[i];
	    }
	    return Bitmap.createBitmap(destPixels, width, height, Bitmap.Config.ARGB_8888);
	}
	/**
	 * Decodes only the bounds and returns a sample size at which both dimensions fit the targets.
	 * Because of the +1, an exact multiple still steps up: 1280 wide against a 640 target gives 3,
	 * not 2.
	 */
	public int getScale(byte[] data,int targetWidth,int targetHeight)  {
        BitmapFactory.Options options=new BitmapFactory.Options();
              
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        
        int height=options.outHeight/targetHeight+1;
        int width=options.outWidth/targetWidth+1;
        int scale = Math.max(height, width);
        options.inJustDecodeBounds=false;
        return scale;
    }
	
	private final class AutoFocusCallback
	implements android.hardware.Camera.AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			camera.autoFocus(null);
			camera.takePicture(null, null, CameraSurfaceView.this);
		}

	}
}
