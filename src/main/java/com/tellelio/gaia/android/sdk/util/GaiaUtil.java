/*
 * Small static checks shared by the SDK: empty strings, airplane mode, and whether a Gaia object
 * is the entag.jp one.
 */
package com.tellelio.gaia.android.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.base.Gaia;

/**
 * SDK共通ユーティリティ
 */
public class GaiaUtil {

	public static boolean _isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 機内モードかどうか
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAirplaneMode(Context context) {
		// Reads the airplane-mode setting and treats a missing value as 0, meaning off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * entag.jpプラットフォームのGaiaかどうか
	 */
	public static boolean _isEntagPlatform(Gaia gaia) {
		// Compares the exact runtime class name, so a subclass of that class does not count; null
		// gives false.
		return gaia != null && GaiaConstants.GAIA_ENTAGJP_CLASS.equals(gaia.getClass().getName());
	}
}
