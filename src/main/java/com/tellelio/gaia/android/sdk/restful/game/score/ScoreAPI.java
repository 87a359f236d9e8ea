package com.tellelio.gaia.android.sdk.restful.game.score;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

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
		return request("GET", "api_endpoint_score", null, handler);
	}

	/**
	 * スコア送信 (POST)
	 * 
	 * @param app_map score, nonce, hash [, notRegist]
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean postScore(Map<String, String> app_map, Handler handler) {
		return request("POST", "api_endpoint_score", app_map, handler);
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
