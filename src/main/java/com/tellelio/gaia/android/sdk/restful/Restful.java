/*
 * Base for the REST API classes. A subclass sets path and query fields, then calls request.
 * request builds the URL from resource strings plus getTemplateString and getQueryString, and
 * passes it to an async sender whose result reaches the caller's Handler. Subclasses override the
 * two string builders to change the path or add parameters. Fields must therefore be set before
 * request, and they stay on the instance between calls.
 */
package com.tellelio.gaia.android.sdk.restful;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * REST API 共通クラス
 * パスとクエリーのパラメータを保持し、リクエストURLを組み立てて送信する
 */
public class Restful {

	/**
	 * リクエストURL取得
	 * 
	 * @param endpointKey エントリーポイントのリソースキー
	 * @return String restful_api_url + エントリーポイント + テンプレート + クエリー
	 */
	protected String getRequestUrl(String endpointKey) {
		// Both the base URL and the endpoint are resource strings read by key and joined with no
		// separator, so any slash between them and the template must already be in the resource
		// values.
		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		String entryPoint = GaiaResourceManager._getInstance()._getString(endpointKey);
		// The two builders are called virtually, so a subclass override changes the URL. With no
		// fields set, the result is restful_url + entryPoint + "@me/@self?format=json".
		return restful_url + entryPoint + this.getTemplateString() + this.getQueryString();
	}

	/**
	 * リクエスト送信（非同期処理）
	 * 
	 * @param method "GET", "POST", "PUT" or "DELETE"
	 * @param endpointKey エントリーポイントのリソースキー
	 * @param data POST と PUT で JSON にして送るデータ (GET と DELETE は null)
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	protected boolean request(String method, String endpointKey, Object data, Handler handler) {
		String request_url = getRequestUrl(endpointKey);
		GaiaLogUtil.d(getClass().getSimpleName() + " " + method + " request url = " + request_url);

		GaiaAsyncRequest request = new GaiaAsyncRequest(handler);
		// Method names match exactly and case-sensitively. Anything that is not GET or DELETE is
		// serialised, and anything among those that is not POST goes as PUT, so "get" would be
		// sent as a PUT.
		if ("GET".equals(method)) {
			request._apiRequestGet(request_url);
		} else if ("DELETE".equals(method)) {
			request._apiRequestDelete(request_url);
		} else {
			// A default Gson leaves null fields out of the JSON, and serialising null data gives
			// the string "null".
			String str = new GsonBuilder().create().toJson(data);
			GaiaLogUtil.d("str = " + str);
			if ("POST".equals(method)) {
				request._apiRequestPost(request_url, str);
			} else {
				request._apiRequestPut(request_url, str);
			}
		}
		return true;
	}

	/**
	 * テンプレート文字列取得
	 * guid(未指定時 "@me") / selector(未指定時 "@self") [/pid] [/fid]
	 * 
	 * @return String テンプレート文字列
	 */
	public String getTemplateString() {
		// Example: guid unset, selector "@friends" and pid "123" give "@me/@friends/123". fid is
		// appended whenever it is set, even if pid is null.
		String q_str = ((guid == null) ? "@me" : guid);
		q_str += ((selector == null) ? "/@self" : "/" + selector);
		if (pid != null) q_str += "/" + pid;
		if (fid != null) q_str += "/" + fid;
		return q_str;
	}

	/**
	 * クエリー文字列取得
	 * "?format=json" が常に先頭になり、以降は "&" でつなぐ
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {
		// Values are appended without URL-encoding. Example: count "10" and startIndex "1" give
		// "?format=json&count=10&startIndex=1".
		String q_str = ((format == null) ? "?format=json" : "?format=" + format);
		if (fields != null) q_str += "&fields=" + fields;
		if (count != null) q_str += "&count=" + count;
		if (startIndex != null) q_str += "&startIndex=" + startIndex;
		if (filterBy != null) q_str += "&filterBy=" + filterBy;
		if (filterOp != null) q_str += "&filterOp=" + filterOp;
		if (filterValue != null) q_str += "&filterValue=" + filterValue;
		return q_str;
	}

	/* field */
	private String guid = null;
	private String selector = null;
	private String pid = null;
	private String fid = null;
	private String format = null;
	private String fields = null;
	private String count = null;
	private String startIndex = null;
	private String filterBy = null;
	private String filterOp = null;
	private String filterValue = null;

	/* setter,getter */
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSelector() {
		return selector;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFormat() {
		return format;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public String getFilterBy() {
		return filterBy;
	}

	public void setFilterBy(String filterBy) {
		this.filterBy = filterBy;
	}

	public String getFilterOp() {
		return filterOp;
	}

	public void setFilterOp(String filterOp) {
		this.filterOp = filterOp;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
}
