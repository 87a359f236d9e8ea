package com.tellelio.gaia.android.sdk.restful.core.update;

import android.content.Context;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * アプリ更新チェックの起動
 * <br>
 * Starts the update check service. When the active resource map has no gaia_version_code_url,
 * there is nothing to check.
 */
public class GaiaUpdater {

	public static void startUpdaterService(Context context) {
		if (GaiaResourceManager._getInstance()._getString("gaia_version_code_url") == null) {
			GaiaLogUtil.d("gaia_sdk<Update>", "no gaia_version_code_url: update check skipped");
			return;
		}
		CheckUpdateUtils.startCheckUpdateService(context);
	}
}
