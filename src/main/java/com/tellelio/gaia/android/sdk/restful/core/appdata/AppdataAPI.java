package com.tellelio.gaia.android.sdk.restful.core.appdata;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

/**
 * Appdata API
 */
public class AppdataAPI extends Restful {

	/**
	 * アプリデータ更新 (PUT)
	 * 
	 * @param app_map 更新データ
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean updateAppdata(AppdataRequestData app_map, Handler handler) {
		return request("PUT", "api_endpoint_appdata", app_map, handler);
	}

	/**
	 * アプリデータ取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getAppdata(Handler handler) {
		return request("GET", "api_endpoint_appdata", null, handler);
	}

	/**
	 * アプリデータ削除 (DELETE)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean deleteAppdata(Handler handler) {
		return request("DELETE", "api_endpoint_appdata", null, handler);
	}
}
