package com.tellelio.gaia.android.sdk.restful.core.activity;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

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
		String request_url = getRequestUrl("api_endpoint_activity");
		GaiaLogUtil.d("createActivity request url = " + request_url);

		String str = new GsonBuilder().create().toJson(act_map);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPost(request_url, str);
		return true;
	}
}
