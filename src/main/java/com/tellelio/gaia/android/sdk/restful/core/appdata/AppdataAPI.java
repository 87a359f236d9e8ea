package com.tellelio.gaia.android.sdk.restful.core.appdata;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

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
		String request_url = getRequestUrl("api_endpoint_appdata");
		GaiaLogUtil.d("updateAppdata request url = " + request_url);

		String str = new GsonBuilder().create().toJson(app_map);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPut(request_url, str);
		return true;
	}

	/**
	 * アプリデータ取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getAppdata(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_appdata");
		GaiaLogUtil.d("getAppdata request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}

	/**
	 * アプリデータ削除 (DELETE)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean deleteAppdata(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_appdata");
		GaiaLogUtil.d("deleteAppdata request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestDelete(request_url);
		return true;
	}
}
