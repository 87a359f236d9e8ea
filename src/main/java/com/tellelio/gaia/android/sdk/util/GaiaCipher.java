package com.tellelio.gaia.android.sdk.util;

/**
 * SDKキーの復号
 * <br>
 * KeyManager holds no key in this build, so there is nothing to decode: the answer is always the
 * empty string.
 */
public class GaiaCipher {

	public static String _decryptByAES(String key, byte[] data) {
		return "";
	}
}
