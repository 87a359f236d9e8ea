package com.tellelio.gaia.android.sdk.restful.core.update;

import android.content.Context;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;

/**
 * アプリ更新チェックの起動
 * <br>
 * Starts the update check service.
 */
public class GaiaUpdater {

	public static void startUpdaterService(Context context) {
		CheckUpdateUtils.startCheckUpdateService(context);
	}
}
