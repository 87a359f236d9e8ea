package com.tellelio.gaia.android.sdk.restful.game.leaderboard;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

/**
 * LeaderBoard API
 */
public class LeaderBoardAPI extends Restful {

	/**
	 * リーダーボード取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getLeaderBoardInfo(Handler handler) {
		return request("GET", "api_endpoint_leaderboard", null, handler);
	}

	/**
	 * テンプレート文字列取得 guid / selector [/appid]
	 * 
	 * @return String テンプレート文字列
	 */
	public String getTemplateString() {
		String guid = getGuid();
		String q_str = ((guid == null) ? "@me" : guid);
		String selector = getSelector();
		q_str += ((selector == null) ? "/@self" : "/" + selector);
		if (appid != null) q_str += "/" + appid;
		return q_str;
	}

	/**
	 * クエリー文字列取得 (共通クエリー + "&period=" + "&category=")
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {
		String q_str = super.getQueryString();
		if (period != null) q_str += "&period=" + period;
		if (category != null) q_str += "&category=" + category;
		return q_str;
	}

	/* field */
	private String period = null;
	private String appid = null;
	private String category = null;

	/* setter */
	public void setPeriod(String period) {
		this.period = period;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
