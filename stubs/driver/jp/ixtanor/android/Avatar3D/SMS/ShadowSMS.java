// Stand-in for the avatar renderer (Avatar3D/SMS's native libAvatarActivity.so, which is absent), applied
// to every run through robolectric.properties: it records the files and avatar setups SMS is handed, and
// TakePicture writes a plain image where it is asked to.
package jp.ixtanor.android.Avatar3D.SMS;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SMS.class, isInAndroidSdk = false)
public class ShadowSMS {
	/** "call arg arg ..." in the order the engine received them. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static {
		// ImageIO loads its writers at first use, which can take longer than the half second the app waits
		// for a picture file: they load here, before any TakePicture.
		try {
			for (String format : new String[] { "jpg", "bmp" }) {
				ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), format, new ByteArrayOutputStream());
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Implementation
	protected static void jniChangeBody(int nID, String strModelName) {
		CALLS.add("ChangeBody " + nID + " " + strModelName);
	}

	@Implementation
	protected static void jniChangeBodyTex(int nID, int nType, String[] strTexture) {
		CALLS.add("ChangeBodyTex " + nID + " " + BDY_TEX.values()[nType] + " " + String.join(" ", strTexture));
	}

	@Implementation
	protected static void jniChangeItem(int nNo, int nType, String strModelName, String strTextureName) {
		CALLS.add("ChangeItem " + nNo + " " + ITEM_TYPE.values()[nType] + " " + strModelName + " " + strTextureName);
	}

	@Implementation
	protected static void jniChangeBg(int nNo, String strTextureName) {
		CALLS.add("ChangeBg " + nNo + " " + strTextureName);
	}

	@Implementation
	protected static void jniSetAnimation(int nNo, int nMotion, String strAnimation) {
		CALLS.add("SetAnimation " + nNo + " " + AVATAR_MOTION.values()[nMotion] + " " + strAnimation);
	}

	@Implementation
	protected static boolean jniSetupAvatar(int nID) {
		CALLS.add("SetupAvatar " + nID);
		return false;
	}

	@Implementation
	protected static void jniTakePicture_BMP(String sFilePath) throws IOException {
		snapshot(sFilePath, "bmp");
	}

	@Implementation
	protected static void jniTakePicture_JPEG(String sFilePath, int nQuality) throws IOException {
		snapshot(sFilePath, "jpg");
	}

	private static void snapshot(String path, String format) throws IOException {
		CALLS.add("TakePicture " + path);
		ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), format, new File(path));
	}

	/** The calls whose text starts with the prefix. */
	public static List<String> calls(String prefix) {
		List<String> out = new ArrayList<String>();
		synchronized (CALLS) {
			for (String c : CALLS) {
				if (c.startsWith(prefix)) {
					out.add(c);
				}
			}
		}
		return out;
	}
}
