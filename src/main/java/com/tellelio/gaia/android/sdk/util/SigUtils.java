package com.tellelio.gaia.android.sdk.util;

import android.content.Intent;

import com.tellelio.gaia.android.sdk.KeyManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * アプリ間で受け渡すI-AIセッションの暗号化・復号
 * <br>
 * AES/CBC/PKCS5Padding, by default with the SSO initial vector of KeyManager. The key is the 16-character key
 * string of the sending package (CryptUtils._getKeyString).
 */
public class SigUtils {

	/** 暗号化セッションのIntent extra */
	private static final String EXTRA_IAI_MTISESS = "jp.co.velmetia.sci.iai.IAI_MTISESS";

	/**
	 * セッション文字列を暗号化する
	 * @param src セッション
	 * @param key 16文字のキー文字列
	 * @return 暗号データ
	 */
	public static byte[] encryptAESasByte(String src, String key)
			throws GeneralSecurityException, UnsupportedEncodingException {
		return encryptAESasByte(src, key, KeyManager._getInstance()._goGetSsoVector());
	}

	/**
	 * セッション文字列を指定の初期ベクトルで暗号化する
	 * @param src セッション
	 * @param key 16文字のキー文字列
	 * @param iv 初期ベクトル（16文字）
	 * @return 暗号データ
	 */
	public static byte[] encryptAESasByte(String src, String key, String iv)
			throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher.doFinal(src.getBytes("UTF-8"));
	}

	/**
	 * 受け取ったIntentから暗号化セッションを復号する
	 * @param intent 受信Intent
	 * @param fromPackage 送信元パッケージ名
	 * @param iv 初期ベクトル
	 * @return セッション。無い・復号できない場合はnull
	 */
	public static String getIaiMtisess(Intent intent, String fromPackage, String iv) {
		byte[] encrypted = intent.getByteArrayExtra(EXTRA_IAI_MTISESS);
		if (encrypted == null || fromPackage == null) {
			return null;
		}
		return CryptUtils._decrypt(encrypted, fromPackage, iv);
	}
}
