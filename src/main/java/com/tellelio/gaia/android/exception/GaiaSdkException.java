package com.tellelio.gaia.android.exception;

/**
 * Gaia SDK 例外クラス
 * <br>
 * code: 101 署名 / 102 期待値 / 103 通信 / 104 未認可 / 200 JSON / 301 プロトコル /
 * 401-403 HMAC / 90001 IO
 */
public class GaiaSdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public GaiaSdkException(String level, int category, int subCategory, int code, Throwable cause) {
		super("[" + level + "] " + category + "-" + subCategory + " code=" + code, cause);
	}
}
