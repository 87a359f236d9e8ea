package com.tellelio.gaia.android.sdk.restful.extension.freeword;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Map;

/**
 * Freeword API
 */
public class FreewordAPI extends Restful {

	/**
	 * フリーワード取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getFreeword(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_freeword");
		GaiaLogUtil.d("getFreeword request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}

	/**
	 * フリーワード登録 (PUT)
	 * 
	 * @param act_map data
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean updateFreeword(Map<String, String> act_map, Handler handler) {
		String request_url = getRequestUrl("api_endpoint_freeword");
		GaiaLogUtil.d("updateFreeword request url = " + request_url);

		String str = new GsonBuilder().create().toJson(act_map);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPut(request_url, str);
		return true;
	}

	/**
	 * フリーワード削除 (DELETE)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean deleteFreeword(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_freeword");
		GaiaLogUtil.d("deleteFreeword request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestDelete(request_url);
		return true;
	}
}
