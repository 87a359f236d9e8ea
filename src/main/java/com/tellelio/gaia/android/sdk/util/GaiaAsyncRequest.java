/*
 * Carries out one signed HTTP request to the REST API and reports its progress to an Android
 * Handler. A request method stores the URL, body and verb in fields and registers this object with
 * GaiaAsyncRequestManager. run then builds a fresh HttpClient, signs the request with Gaia's OAuth
 * consumer, and sends STATUS_START followed by either STATUS_SUCCEED with the status code and body
 * or STATUS_ERROR with the exception. Because run reads the stored fields, each instance serves
 * one request, and run calls the manager's _end after both success and caught exceptions.
 */
package com.tellelio.gaia.android.sdk.util;

import android.os.Handler;
import android.os.Message;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * GAIA APIリクエストManager
 * 
 */
public class GaiaAsyncRequest implements Runnable {

	/**
	 * These are the what codes of the messages sent to the handler; the start message carries no
	 * object.
	 */
	public static final int STATUS_START = 1; // START
	public static final int STATUS_SUCCEED = 2; // SUCCESS
	public static final int STATUS_ERROR = 3; // ERROR
	/**
	 * Internal verb codes, chosen by the request methods and dispatched in run.
	 */
	private static final int GET = 1;
	private static final int POST = 2;
	private static final int PUT = 3;
	private static final int DELETE = 4;

	private Handler handler = null;
	private String url = null;
	private String data = null;
	private int method;

	/**
	 * コンストラクタ 
	 */
	public GaiaAsyncRequest(Handler handler) {
		this.handler = handler;
	}

	/**
	 * REST APIにGETリクエスト送信を行う（非同期処理）
	 * 
	 * @param url リクエスト先URL
	 */
	public void _apiRequestGet(String url) {
		createManager(url, null, GET);
	}

	/**
	 * REST APIにPOSTリクエスト送信を行う（非同期処理）
	 * 
	 * @param url リクエスト先URL
	 * @param post POSTデータ
	 */
	public void _apiRequestPost(String url, String post) {
		createManager(url, post, POST);
	}

	/**
	 * REST APIにPUTリクエスト送信を行う（非同期処理）
	 * 
	 * @param url リクエスト先URL
	 * @param put PUTデータ
	 */
	public void _apiRequestPut(String url, String put) {
		createManager(url, put, PUT);
	}

	/**
	 * REST APIにDELETEDリクエスト送信を行う（非同期処理）
	 * 
	 * @param url リクエスト先URL
	 */
	public void _apiRequestDelete(String url) {
		createManager(url, null, DELETE);
	}

	/**
	 * GaiaAsyncRequestManagerにリクエストManagerを追加
	 * 
	 * @param url リクエスト先URL
	 * @param data 送信データ
	 * @param method
	 */
	private void createManager(String url, String data, int method) {
		// These fields are overwritten, so a second request method called on the same object
		// before run reads them changes the pending request.
		this.url = url;
		this.data = data;
		this.method = method;

		// Nothing is sent here; the request happens only when run executes this object.
		GaiaAsyncRequestManager._getInstance()._add(this);
	}

	/**
	 * APIにGETリクエストを行う
	 * 
	 * @return HttpResponse HTTPレスポンス 
	 */
	private HttpResponse get() throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException,
			ClientProtocolException, IOException {

		//認証取得
		Gaia gaia = GaiaFactory.getGaia();
		
		DefaultHttpClient client = new DefaultHttpClient();
		// Only the connection timeout is set. The user agent comes from Gaia, which
		// GaiaDialogViewer sets from the WebView's user agent string.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				Gaia.getTimeoutForInternalHTTPConnection());

		// 送信するHttp Request Headerのなかの、User-Agentフィールドに記述する文字列を変更
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				gaia.getUserAgent());

		HttpGet get = new HttpGet(url);
		// Signing comes after the request is fully built because it adds the authorization data to
		// this request object.
		gaia.getmOAuthConsumer().sign(get);

		return client.execute(get);
	}

	/**
	 * APIにPOSTリクエストを行う
	 * 
	 * @return HttpResponse HTTPレスポンス
	 */
	private HttpResponse post() throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException,
			ClientProtocolException, IOException {

			
		// 認証取得
		Gaia gaia = GaiaFactory.getGaia();

		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				Gaia.getTimeoutForInternalHTTPConnection());

		// クライアントのUser－Agent取得
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				gaia.getUserAgent());

		HttpPost post = new HttpPost(url);

		// post用データ
		post.setHeader("Content-Type", "application/json");
		// タイムゾーン設定
		post.setHeader("Time-Zone", TimeZone.getDefault().getID());
		// A null body makes the StringEntity constructor throw, and run reports that as
		// STATUS_ERROR.
		StringEntity postData = new StringEntity(data, "utf-8");
		post.setEntity(postData);
		// 認証
		gaia.getmOAuthConsumer().sign(post);

		return client.execute(post);
	}

	/**
	 * APIにPUTリクエストを行う
	 * 
	 * @return HttpResponse HTTPレスポンス
	 */
	private HttpResponse put() throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException,
			ClientProtocolException, IOException {

		// 認証取得
		Gaia gaia = GaiaFactory.getGaia();

		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				Gaia.getTimeoutForInternalHTTPConnection());

		// クライアントのUser－Agent取得
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				gaia.getUserAgent());

		HttpPut put = new HttpPut(url);

		// put用データ
		put.setHeader("Content-Type", "application/json");
		StringEntity postData = new StringEntity(data, "utf-8");
		// Unlike post, no Time-Zone header is added.
		put.setEntity(postData);
		// 認証
		gaia.getmOAuthConsumer().sign(put);

		return client.execute(put);
	}

	/**
	 * APIにDELETEリクエストを行う
	 * 
	 * @return HttpResponse HTTPレスポンス
	 */
	private HttpResponse delete() throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException,
			ClientProtocolException, IOException {

		// OAuth認証取得
		Gaia gaia = GaiaFactory.getGaia();

		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				Gaia.getTimeoutForInternalHTTPConnection());

		// クライアントのUser－Agent取得
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				gaia.getUserAgent());

		HttpDelete httpd = new HttpDelete(url);
		gaia.getmOAuthConsumer().sign(httpd);

		return client.execute(httpd);
	}

	/**
	 * リクエスト実行
	 */
	@Override
	public void run() {

		if (handler != null) {
			// Sent before any network work, so the receiver can show progress.
			handler.sendMessage(Message.obtain(handler, STATUS_START));
		} else {
			GaiaLogUtil.d("run() : handler null error");
		}

		// リクエスト
		try {
			HttpResponse response = null;

			switch (method) {
			case GET:
				response = get();
				break;
			case POST:
				response = post();
				break;
			case PUT:
				response = put();
				break;
			case DELETE:
				response = delete();
				break;
			default:
			}

			// Any status code, including 4xx and 5xx, is reported through the success path, so the
			// receiver must check the code. If method matched no case, response is still null,
			// this call throws, and the catch reports it as an error.
			exit(response.getEntity(), response.getStatusLine().getStatusCode());

		} catch (Exception e) {
			if (handler != null) {
				// The exception itself is sent as the message object.
				handler.sendMessage(Message.obtain(handler, STATUS_ERROR, e));
			} else {
				GaiaLogUtil.d("run() : request error [" + e.toString() + "]");
			}
		}

		// Reached after both the success path and caught exceptions, so the manager learns that
		// this request has finished.
		GaiaAsyncRequestManager._getInstance()._end(this);
	}

	/**
	 * リクエスト完了処理
	 * 
	 * @param entity
	 * @param statusCode
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void exit(HttpEntity entity, int statusCode)
			throws IllegalStateException, IOException {

		// The body is decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				entity.getContent()));

		String result = "";
		while (true) {
			String msg = br.readLine();
			if (msg == null) {
				break;
			}
			// Line breaks are dropped, so a body of a, newline, b arrives as ab.
			result = result + msg;
		}

		// The message object is a two-element array: the status code as text, then the body, for
		// example 200 and the JSON text.
		String[] return_param = { statusCode + "", result };

		Message message = Message.obtain(handler, STATUS_SUCCEED, return_param);

		if (handler != null) {
			handler.sendMessage(message);
		} else {
			GaiaLogUtil.d("exit() : handler null error [" + statusCode
					+ " result:" + result + "]");
		}
	}
}
