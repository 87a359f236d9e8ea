package com.tellelio.gaia.android.sdk.util;

/**
 * SDKキーの復号
 * <br>
 * Decodes nothing: the answer is always the empty string.
 */
public class GaiaCipher {

	public static String _decryptByAES(String key, byte[] data) {
		return "";
	}
}
