/*
 * Builds an OAuth-signed SSO check and runs it on the calling thread, returning an android Message
 * that carries GaiaAsyncRequest's status codes as what. It overrides both URL builders, so guid,
 * selector and the common query fields have no effect here. Set appId and pname before getSso, and
 * call it off the UI thread because it blocks on HTTP.
 */
package com.tellelio.gaia.android.sdk.restful.core.sso;

import android.os.Message;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.ParameterStyle;
import net.oauth.client.OAuthClient;
import net.oauth.client.OAuthResponseMessage;
import net.oauth.client.httpclient4.HttpClient4;

/**
 * SSO API
 * 連携アプリのアプリIDとパッケージ名(MD5)が登録されているかを問い合わせる
 */
public class SsoAPI extends Restful {

	/**
	 * SSO検証 (GET、同期処理)
	 * コンシューマキーだけで署名する 2-legged OAuth (HMAC-SHA1, Authorizationヘッダ)
	 * 
	 * @return Message what=2 obj={ステータスコード, ボディ} / what=3 obj=Exception
	 */
	public Message getSso() {
		String request_url = getRequestUrl("api_endpoint_sso");
		GaiaLogUtil.d("Sso request url = " + request_url);

		try {
			Gaia gaia = GaiaFactory.getGaia();
			// The consumer is rebuilt on every call from the current Gaia's key and secret, so
			// changes to them apply on the next call.
			OAuthConsumer consumer = new OAuthConsumer(null, gaia.getConsumerKey(), gaia.getConsumerSecret(), null);
			OAuthAccessor accessor = new OAuthAccessor(consumer);
			accessor.consumer.setProperty(OAuth.OAUTH_SIGNATURE_METHOD, OAuth.HMAC_SHA1);
			OAuthMessage oAuthMessage = accessor.newRequestMessage("GET", request_url, null);

			OAuthClient client = new OAuthClient(new HttpClient4());
			Map<String, Object> parameters = client.getHttpParameters();
			parameters.put(HttpClient4.CONNECT_TIMEOUT, Gaia.getTimeoutForInternalHTTPConnection());
			// access() はステータスに関わらず応答を返す（ステータスの判定は呼び出し側）
			OAuthResponseMessage response = client.access(oAuthMessage, ParameterStyle.AUTHORIZATION_HEADER);

			// obj is a String[2]: element 0 is the status code as text, e.g. "200", and element 1
			// is the raw body.
			String[] return_param = { response.getHttpResponse().getStatusCode() + "", response.readBodyAsString() };
			return Message.obtain(null, GaiaAsyncRequest.STATUS_SUCCEED, return_param);
		} catch (Exception e) {
			GaiaLogUtil.e(e);
			return Message.obtain(null, GaiaAsyncRequest.STATUS_ERROR, e);
		}
	}

	/**
	 * テンプレート文字列取得 appId/@self/pname
	 * 
	 * @return String テンプレート文字列
	 */
	public String getTemplateString() {
		// Example: appId "123" and pname "abc" give "123/@self/abc". With appId null, the path
		// begins "/@self".
		String q_str = (appId == null) ? "" : appId;
		q_str = q_str + "/@self";
		if (pname != null) q_str = q_str + "/" + pname;
		return q_str;
	}

	/**
	 * クエリー文字列取得 (要求元は自アプリのアプリID)
	 * 
	 * @return String クエリー文字列
	 */
	public String getQueryString() {
		// The requestor is this app's own application id, read from Gaia on each call, and no
		// format parameter is added.
		return "?xoauth_requestor_id=" + GaiaFactory.getGaia().getApplicationId();
	}

	/* field */
	private String appId = null;
	private String pname = null;

	/* setter */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
