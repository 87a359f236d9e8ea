package com.tellelio.gaia.android.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDKの動作モード（デバッグモード）
 * <br>
 * Debug mode is on when the application is debuggable.
 */
public class GaiaModeUtil {

	private static boolean debugMode = false;

	public static void _initialize(Context context) {
		debugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean _isDebugMode() {
		return debugMode;
	}
}
