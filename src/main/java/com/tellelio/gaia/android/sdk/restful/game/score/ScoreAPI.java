package com.tellelio.gaia.android.sdk.restful.game.score;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Map;

/**
 * Score API
 */
public class ScoreAPI extends Restful {

	/**
	 * スコア取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getScore(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_score");
		GaiaLogUtil.d("getScore request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}

	/**
	 * スコア送信 (POST)
	 * 
	 * @param app_map score, nonce, hash [, notRegist]
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean postScore(Map<String, String> app_map, Handler handler) {
		String request_url = getRequestUrl("api_endpoint_score");
		GaiaLogUtil.d("postScore request url = " + request_url);

		String str = new GsonBuilder().create().toJson(app_map);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPost(request_url, str);
		return true;
	}

	/**
	 * クエリー文字列取得 (共通クエリー + "&category=")
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {
		String q_str = super.getQueryString();
		if (category != null) q_str += "&category=" + category;
		return q_str;
	}

	/* field */
	private String category = null;

	/* setter */
	public void setCategory(String category) {
		this.category = category;
	}
}
