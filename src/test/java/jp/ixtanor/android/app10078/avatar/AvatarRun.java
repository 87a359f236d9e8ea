package jp.ixtanor.android.app10078.avatar;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;

import java.io.File;

import jp.ixtanor.android.Avatar3D.SMS.ShadowSMS;
import jp.ixtanor.android.app10078.AppRun;
import jp.ixtanor.android.app10078.avatar.view.AbstractAvatarGLSurfaceView;

import org.robolectric.shadows.ShadowEnvironment;

/** What the avatar screen tests share: the device's storage, a signed-in member, the GL thread's part. */
final class AvatarRun {

	private AvatarRun() {
	}

	/** Starts the stand-in, mounts the storage and signs the member in; answers the portal session. */
	static String signedIn(String loginId, String password) throws Exception {
		AppRun.startServer();
		ShadowSMS.CALLS.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.signIn(loginId, password);
		String cookies = CookieManager.getInstance().getCookie("http://pf.gamehub.portal.example/");
		return cookies.replaceAll(".*iai_mtisess=([^;]*).*", "$1");
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The screen's GL view once its avatar is loaded, after the GL thread's surface callbacks. */
	static AbstractAvatarGLSurfaceView surface(Activity a) throws InterruptedException {
		AbstractAvatarGLSurfaceView gl = AppRun.await("the avatar view", () -> find(a.getWindow().getDecorView(), AbstractAvatarGLSurfaceView.class));
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 480, 800);
		return gl;
	}

	/** The file the engine was handed by the first call starting with the prefix, waiting for the GL thread. */
	static File handed(String prefix) throws InterruptedException {
		String call = AppRun.await("the engine to get " + prefix, () -> ShadowSMS.calls(prefix).isEmpty() ? null : ShadowSMS.calls(prefix).get(0));
		return new File(call.substring(call.lastIndexOf(' ') + 1));
	}

	static File appPath(Activity a) {
		return a.getExternalFilesDir(null);
	}
}
