/*
 * Builds REST URLs for the achievement endpoint and starts asynchronous GET or POST requests
 * through GaiaAsyncRequest, whose results reach the caller's Handler as messages. Each URL is the
 * configured base URL, then the endpoint name from resources, then a path from getTemplateString,
 * then a query from getQueryString. Both builders read id, paging and sort values held on this
 * object, some of them inherited from Restful, so any setters must be called before the task
 * method that builds the URL.
 */
package com.tellelio.gaia.android.sdk.restful.game.achievement;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * アプリ間ゲーム実績API
 */
public class AchievementAPI extends Restful {

	/**
	 * アプリ間ゲーム実績取得Task実行
	 * 
	 * @param handler
	 *            結果受け取り用ハンドラ
	 * @return boolean true：成功false：失敗
	 */
	public boolean getAchievementTask(Handler handler) {

		// リクエスト先URL取得
		String restful_url = GaiaResourceManager._getInstance()
				._getString("restful_api_url");

		// エントリーポイント
		String entryPoint = GaiaResourceManager._getInstance()
				._getString("api_endpoint_achievement");

		// テンプレート
		String template = this.getTemplateString();

		// クエリー
		String query = this.getQueryString();

		// リクエストURL作成
		String request_url = restful_url + entryPoint + template + query;

		// The URL is fixed at this point, so changing the selectors afterwards does not affect
		// this request.
		GaiaLogUtil.d("getAchievementTask request url = " + request_url);

		// リクエスト
		GaiaAsyncRequest request = new GaiaAsyncRequest(handler);
		request._apiRequestGet(request_url);

		// Returns true unconditionally; network or server failures arrive only later on the
		// handler as an error message.
		return true;
	}

	/**
	 * アプリ間ゲーム実績作成Task実行
	 * 
	 * @param handler
	 *            結果受け取り用ハンドラ
	 * @return boolean true：成功false：失敗
	 */
	public boolean putCreateAchievementTask(AchievementTask app_map,
			Handler handler) {

		// リクエスト先URL取得
		String restful_url = GaiaResourceManager._getInstance()
				._getString("restful_api_url");

		// エントリーポイント
		String entryPoint = GaiaResourceManager._getInstance()
				._getString("api_endpoint_achievement");

		// テンプレート
		String template = this.getTemplateString();

		// クエリー
		String query = this.getQueryString();

		// リクエストURL作成
		String request_url = restful_url + entryPoint + template + query;

		GaiaLogUtil.d("putCreateAchievementTask request url = " + request_url);

		// jsonのデータモデルを変換
		GsonBuilder gson_builder = new GsonBuilder();
		Gson gson = gson_builder.create();
		// Serializes the whole AchievementTask with default Gson settings, so null fields are left
		// out of the JSON body.
		String str = gson.toJson(app_map);
		GaiaLogUtil.d("str = " + str);

		// リクエスト
		GaiaAsyncRequest request = new GaiaAsyncRequest(handler);
		// Sent as a POST that carries that JSON as its body.
		request._apiRequestPost(request_url, str);

		return true;
	}

	/**
	 * テンプレート文字列取得
	 * 
	 * @return String テンプレート文字列
	 */
	public String getTemplateString() {

		String q_str;
		// userId 未指定時は "@me"
		String guid = getGuid();
		// Segments are appended in a fixed order: user, group, then the optional app and
		// achievement ids.
		if (guid == null) {
			q_str = "@me";
		} else {
			q_str = guid;
		}

		// "/"groupId 未指定時は "/@self"
		String selector = getSelector();
		if (selector == null) {
			q_str = q_str + "/@self";
		} else {
			q_str = q_str + "/" + selector;
		}

		// "/"appId
		String pid = getPid();
		// An optional segment is left out when its value is null, so the path gets shorter instead
		// of gaining an empty segment.
		if (pid != null) {
			q_str = q_str + "/" + pid;
		}

		// "/"achievementId
		String achievementId = getAchievementId();
		if (achievementId != null) {
			q_str = q_str + "/" + achievementId;
		}

		// Example: no user, no group, pid p1 and achievementId a7 give @me/@self/p1/a7.
		return q_str;
	}

	/**
	 * クエリー文字列取得
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {

		String q_str = "";

		// "?format=*"
		String format = this.getFormat();
		// A null format falls back to json, so the query always starts with ?format= and every
		// later parameter can begin with &.
		if (format == null) {
			q_str = "?format=json";
		} else {
			// "?format="フォーマット,"&count="件数,"&startIndex="開始位置,"&sortBy="ソートキー
			q_str = q_str + "?format=" + format;
		}

		// "&count=10
		String count = getCount();
		if (count != null) {
			q_str = q_str + "&count=" + count;
		}

		// "&startIndex=0"
		String startIndex = getStartIndex();
		if (startIndex != null) {
			q_str = q_str + "&startIndex=" + startIndex;
		}

		// "&sortBy="ソートキー文字列
		String sortBy = getSortBy();
		if (sortBy != null) {
			q_str = q_str + "&sortBy=" + sortBy;
		}

		// "&sortOder=*"
		String sortOder = getSortOder();
		if (sortOder != null) {
			q_str = q_str + "&sortOder=" + sortOder;
		}

		// Example: format unset, count 10, startIndex 0 and the rest null give
		// ?format=json&count=10&startIndex=0.
		return q_str;
	}

	/* field */
	private String AchievementId = null;
	/**
	 * Like the other values, these are copied into the URL verbatim with no encoding.
	 */
	private String SortBy = null;
	private String SortOder = null;

	/* setter,getter */
	public String getAchievementId() {
		return AchievementId;
	}

	public void setAchievementId(String achievementId) {
		AchievementId = achievementId;
	}

	public String getSortBy() {
		return SortBy;
	}

	public void setSortBy(String sortBy) {
		SortBy = sortBy;
	}

	public String getSortOder() {
		return SortOder;
	}

	public void setSortOder(String sortOder) {
		SortOder = sortOder;
	}

}
