package com.tellelio.gaia.android.sdk.restful.core.activity;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

import java.util.Map;

/**
 * Activity API
 */
public class ActivityAPI extends Restful {

	/**
	 * アクティビティ作成 (POST)
	 * 
	 * @param act_map title, url, featureUrl, webUrl
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean createActivity(Map<String, String> act_map, Handler handler) {
		return request("POST", "api_endpoint_activity", act_map, handler);
	}
}
