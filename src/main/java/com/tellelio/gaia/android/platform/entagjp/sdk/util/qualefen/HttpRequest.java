/*
 * Sends one signed form POST to the configured API URL and returns the body on HTTP 200. The
 * setters fill the fields before _callQualefenApi runs. Each call creates and shuts down its own
 * DefaultHttpClient, so an instance holds no connection between calls. Any exception or other
 * status is logged and becomes null.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import android.content.Context;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Qualefen API 呼び出し
 * <br>
 * パラメータをフォームでPOSTする。iai_key(キー)、iai_aplid(アプリID)と
 * 署名 iai_sig = hex(MD5(全パラメータ値を名前順に連結 + シークレット)) を付け、
 * セッションCookieとUser-Agentをヘッダに設定する。
 */
public class HttpRequest {

	private Context context;

	private String key;

	private String secret;

	private String aplId;

	private String apiUrl;

	/**
	 * Cookieヘッダの値 (例: iai_mtisess=xxx)
	 */
	private String sessionKeyValue;

	private String userAgent;

	public HttpRequest(Context context) {
		this.context = context;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setAplId(String aplId) {
		this.aplId = aplId;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setSessionKeyValue(String sessionKeyValue) {
		this.sessionKeyValue = sessionKeyValue;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * APIを呼び出す
	 * @param parameters 送信パラメータ
	 * @return 応答のJSON文字列。失敗時はnull
	 */
	public String _callQualefenApi(Map<String, Object> parameters) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// TreeMap orders keys in natural String order, which fixes both the signature input
			// and the form field order. A null value becomes "" so it can still be signed.
			TreeMap<String, String> sorted = new TreeMap<String, String>();
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
			}
			// Put after the caller's entries, so a caller key named iai_key or iai_aplid is
			// overwritten. A null key or app id is signed and sent as the empty string.
			sorted.put("iai_key", key == null ? "" : key);
			sorted.put("iai_aplid", aplId == null ? "" : aplId);

			StringBuilder base = new StringBuilder();
			List<NameValuePair> paierList = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				// Only values are signed, not names. For example, {b=2, a=1} with app id X and key
				// K is concatenated in key order a, b, iai_aplid, iai_key as "12XK", and then the
				// secret is appended.
				base.append(entry.getValue());
				paierList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// The secret goes into the digest but is never sent as a field.
			base.append(secret == null ? "" : secret);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// iai_sig is added after hashing, so it is not part of its own digest, and it comes
			// last in the form.
			paierList.add(new BasicNameValuePair("iai_sig",
					new String(GaiaHex._encodeHex(md.digest(base.toString().getBytes("UTF-8"))))));

			HttpParams params = client.getParams();
			// One Gaia-wide timeout bounds both the connect and each socket read.
			HttpConnectionParams.setConnectionTimeout(params, Gaia.getTimeoutForInternalHTTPConnection());
			HttpConnectionParams.setSoTimeout(params, Gaia.getTimeoutForInternalHTTPConnection());

			HttpPost request = new HttpPost(apiUrl);
			request.setHeader("Cookie", sessionKeyValue);
			request.setHeader("User-Agent", userAgent);
			request.setEntity(new UrlEncodedFormEntity(paierList, "UTF-8"));

			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			GaiaLogUtil.d("HttpRequest _callQualefenApi status : " + status);
			if (status == 200) {
				// Only 200 yields a body. Any other status falls through to the null return, which
				// callers cannot tell apart from an exception.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			GaiaLogUtil.d("HttpRequest _callQualefenApi failed. " + e);
		} finally {
			// Runs on every path, including the early return, and releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
