package com.tellelio.gaia.android.sdk.restful.game.matching;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

import java.util.Map;

/**
 * Matching API
 */
public class MatchingAPI extends Restful {

	/**
	 * 対戦情報取得 (GET)
	 * infoType 0:未終了の対戦 1:終了した対戦 2:指定対戦相手との対戦結果
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getInfoFromMatching(Handler handler) {
		return request("GET", "api_endpoint_matching", null, handler);
	}

	/**
	 * 対戦結果送信 (PUT)
	 * 
	 * @param scoreData pointFrom|pointTo, nonce, hashFrom|hashTo
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean updateMatchingInfo(Map<String, String> scoreData, Handler handler) {
		return request("PUT", "api_endpoint_matching", scoreData, handler);
	}

	/**
	 * クエリー文字列取得 (共通クエリー + "&msId=" + "&infoType=")
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {
		String q_str = super.getQueryString();
		if (msId != null) q_str += "&msId=" + msId;
		if (infoType != null) q_str += "&infoType=" + infoType;
		return q_str;
	}

	/* field */
	private String msId = null;
	private Integer infoType = null;

	/* setter */
	public void setMsId(String msId) {
		this.msId = msId;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
}
