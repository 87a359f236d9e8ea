package com.tellelio.gaia.android.sdk.restful.extension.freeword;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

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
		return request("GET", "api_endpoint_freeword", null, handler);
	}

	/**
	 * フリーワード登録 (PUT)
	 * 
	 * @param act_map data
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean updateFreeword(Map<String, String> act_map, Handler handler) {
		return request("PUT", "api_endpoint_freeword", act_map, handler);
	}

	/**
	 * フリーワード削除 (DELETE)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean deleteFreeword(Handler handler) {
		return request("DELETE", "api_endpoint_freeword", null, handler);
	}
}
