/*
 * Holds the notification ID shared by CheckUpdateService's notify and dismissUpdateNotification's
 * cancel, plus the app-icon lookup.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.content.Context;

/**
 * 更新処理の設定値
 */
public class Configs {

	/** 更新通知のID */
	public static final int NOTIFICATION_ID = 0x5550;

	/**
	 * @return アプリケーションアイコンのリソースID
	 */
	public static int getAppIcon(Context context) {
		return context.getApplicationInfo().icon;
	}
}
