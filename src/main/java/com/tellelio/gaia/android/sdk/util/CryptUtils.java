package com.tellelio.gaia.android.sdk.util;

import android.util.Base64;

import com.qualefen.tap.util.CipherUtil;

/**
 * アプリ間セッション受け渡しの暗号ユーティリティ
 * <br>
 * AES/CBC/PKCS5Padding, through CipherUtil. The key is the 16 characters made from a package name by _getKeyString.
 */
public class CryptUtils {

	/**
	 * パッケージ名から16文字のキー文字列を作る（末尾から逆順に16文字、16文字未満は"1234567890123456"を前に付ける）
	 * @param src パッケージ名
	 * @return キー文字列
	 */
	public static String _getKeyString(String src) {
		final String padding = "1234567890123456";
		String myStr = (src.length() < 16) ? padding + src : src;
		char[] temp = new char[16];
		for (int i = 0; i < 16; i++) {
			temp[i] = myStr.charAt(myStr.length() - 1 - i);
		}
		return new String(temp);
	}

	/**
	 * 暗号化されたセッションを復号する
	 * @param encrypted 暗号データ
	 * @param key 暗号化したパッケージのパッケージ名（_getKeyStringでキーにする）
	 * @param iv 初期ベクトル（16文字）
	 * @return 復号文字列。失敗時はnull
	 */
	public static String _decrypt(byte[] encrypted, String key, String iv) {
		return CipherUtil.decrypt(Base64.encodeToString(encrypted, Base64.NO_WRAP), _getKeyString(key), iv);
	}
}
