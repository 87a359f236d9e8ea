/*
 * Thin wrappers over android.util.Log at debug and error level that use the tag gaia_sdk unless
 * one is given. String.valueOf turns a null message into "null", and the Throwable forms log its
 * toString together with the stack trace.
 */
package com.tellelio.gaia.android.sdk.util;

import android.util.Log;

/**
 * SDKのログ出力ユーティリティ
 */
public class GaiaLogUtil {

	private static final String TAG = "gaia_sdk";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Throwable t) {
		Log.d(TAG, String.valueOf(t), t);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
