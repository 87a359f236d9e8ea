package com.tellelio.gaia.android.sdk.util;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

/**
 * 環境別のURL等の文字列リソースを取得する
 * <br>
 * Gaia.getEnvironment() "production" uses ENTAGJP_PRODUCTION, anything else ENTAGJP_SANDBOX.
 * An unknown key answers null.
 */
public class GaiaResourceManager {

	private static GaiaResourceManager instance = new GaiaResourceManager();

	private GaiaResourceManager() {
	}

	public static GaiaResourceManager _getInstance() {
		return instance;
	}

	public String _getString(String key) {
		if ("production".equals(GaiaFactory.getGaia().getEnvironment())) {
			return GaiaConstants.ENTAGJP_PRODUCTION.get(key);
		}
		return GaiaConstants.ENTAGJP_SANDBOX.get(key);
	}
}
