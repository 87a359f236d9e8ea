package com.tellelio.gaia.android.sdk.base;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * プラットフォームのGaiaインスタンスを生成・保持する
 * <br>
 * The instance is created on first use, before initAll, so callers can test getEnvironment()
 * for null to find out whether the SDK has been initialised.
 */
public class GaiaFactory {

	private static Gaia gaia;

	public static synchronized Gaia getGaia() {
		if (gaia == null) {
			try {
				gaia = (Gaia) Class.forName(GaiaConstants.GAIA_ENTAGJP_CLASS).newInstance();
			} catch (Exception e) {
				GaiaLogUtil.e(e);
			}
		}
		return gaia;
	}
}
