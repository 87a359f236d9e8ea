package com.tellelio.gaia.android.sdk.restful.game.matching;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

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
		String request_url = getRequestUrl("api_endpoint_matching");
		GaiaLogUtil.d("getInfoFromMatching request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}

	/**
	 * 対戦結果送信 (PUT)
	 * 
	 * @param scoreData pointFrom|pointTo, nonce, hashFrom|hashTo
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean updateMatchingInfo(Map<String, String> scoreData, Handler handler) {
		String request_url = getRequestUrl("api_endpoint_matching");
		GaiaLogUtil.d("updateMatchingInfo request url = " + request_url);

		String str = new GsonBuilder().create().toJson(scoreData);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPut(request_url, str);
		return true;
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
