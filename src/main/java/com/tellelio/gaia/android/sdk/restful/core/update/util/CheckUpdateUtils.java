/*
 * Static helpers for the update flow. They start or stop CheckUpdateService, cancel its
 * notification, look up resources by name, and compare the server's versionCode with the installed
 * one. checkUpdate blocks on HTTP, so its callers in the service and CheckUpdateTask run it off
 * the UI thread.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.restful.core.update.service.CheckUpdateService;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 更新チェックのユーティリティ
 * <br>
 * The server's version file is gaia_version_code_url + package name, a plain text integer
 * versionCode.
 */
public class CheckUpdateUtils {

	/** 更新あり */
	public static final int RESULT_UPDATE = 257;
	/** 更新不要 */
	public static final int RESULT_NO_UPDATE = 258;
	/** 通信エラー */
	public static final int RESULT_NETWORK_ERROR = 259;

	/**
	 * Each call is a new start request, and the service runs one check per start.
	 */
	public static void startCheckUpdateService(Context context) {
		context.startService(new Intent(context, CheckUpdateService.class));
	}

	public static void suspendCheckUpdateService(Context context) {
		context.stopService(new Intent(context, CheckUpdateService.class));
	}

	public static void dismissUpdateNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Configs.NOTIFICATION_ID);
	}

	/**
	 * Searches the host app's package and returns 0 when no such resource exists; passing that 0
	 * to getString throws Resources.NotFoundException.
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * アプリのversionCodeとサーバーのバージョンを比較する
	 * @return 257 更新あり / 258 更新不要 / 259 通信エラー
	 */
	public static int checkUpdate(Context context) {
		String url = GaiaResourceManager._getInstance()._getString("gaia_version_code_url");
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// Both the connect and socket timeouts use the SDK's internal timeout, so a stalled
			// server ends in RESULT_NETWORK_ERROR instead of blocking.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
			HttpConnectionParams.setSoTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
			HttpResponse response = client.execute(new HttpGet(url + context.getPackageName()));
			// Any non-200 status, e.g. 404, is reported as a network error, not as no update.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				GaiaLogUtil.d("gaia_sdk<Update>", "version status : " + response.getStatusLine().getStatusCode());
				return RESULT_NETWORK_ERROR;
			}
			// Example: the body "42\n" trims to 42. An installed versionCode of 41 gives
			// RESULT_UPDATE, and 42 or higher gives RESULT_NO_UPDATE. A body that is not an
			// integer throws NumberFormatException, which the catch turns into
			// RESULT_NETWORK_ERROR.
			int serverVersion = Integer.parseInt(EntityUtils.toString(response.getEntity(), "UTF-8").trim());
			int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return serverVersion > appVersion ? RESULT_UPDATE : RESULT_NO_UPDATE;
		} catch (Exception e) {
			GaiaLogUtil.d("gaia_sdk<Update>", "version check failed. " + e);
			return RESULT_NETWORK_ERROR;
		} finally {
			// Runs on every path, including the early return, so the client's connections are
			// released.
			client.getConnectionManager().shutdown();
		}
	}
}
