/*
 * Sends a parameter map as one JSON string in the form field iai_req of an HTTP POST and turns the
 * reply's "result" object into a SetAppHistoryResult. callApi serializes the map with
 * JsonUtils.getJsonString and hands it to callHttpApi, which posts it with 5000 ms connect and
 * read timeouts and returns the body only for status 200. The reply is parsed by
 * JsonUtils.getJsonMap and built into a result by Result.generateDto.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiUtils {

	/**
	 * Single form field name that carries the whole request as one JSON string.
	 */
	private static String PARAM_IAI_REQ = "iai_req";

	/**
	 * 接続タイムアウト(単位:ms)
	 */
	private static int CONNECTION_TIMEOUT = 5000;
	/**
	 * 読み込みタイムアウト(単位:ms)
	 */
	private static int SO_TIMEOUT = 5000;

	/**
	 * Returns null instead of throwing on any failure, for example a non-200 status, a timeout,
	 * reply text that is not a JSON object (getJsonMap gives null, so response.get throws), or a
	 * "result" without "code".
	 */
	public static SetAppHistoryResult callApi(String uri, Map<String, Object> parameters) {
		SetAppHistoryResult result = null;

		try {
			String iaiReq = JsonUtils.getJsonString(parameters);

			Map<String, String> qualefenParameters = new HashMap<String, String>();
			qualefenParameters.put(PARAM_IAI_REQ, iaiReq);

			String responseStr = callHttpApi(uri, qualefenParameters, CONNECTION_TIMEOUT, SO_TIMEOUT);

			Map<String, Object> response = JsonUtils.getJsonMap(responseStr);

			result = new SetAppHistoryResult();
			result.setResult(Result.generateDto((Map<String, Object>) response.get("result")));
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	private static String callHttpApi(String uri, Map<String, String> parameters, int connectionTimeout, int soTimeout) throws IOException {

		List<NameValuePair> paierList = getNameValuePaier(parameters);
		// A new client is made on each call, so the timeouts set below apply only to this request.
		HttpClient httpclient = new DefaultHttpClient();

		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		HttpPost request = new HttpPost(uri);
		request.setEntity(new UrlEncodedFormEntity(paierList, "UTF-8"));

		HttpResponse response = httpclient.execute(request);

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} else {
			// The status code becomes the exception message: a 404 reply throws
			// IOException("404"), which callApi turns into a null result.
			throw new IOException(Integer.toString(statusCode));
		}
	}

	private static List<NameValuePair> getNameValuePaier(Map<String, String> parameters) {
		List<NameValuePair> paierList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			paierList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return paierList;
	}

}
