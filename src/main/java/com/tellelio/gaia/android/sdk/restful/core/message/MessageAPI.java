package com.tellelio.gaia.android.sdk.restful.core.message;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * Message API
 */
public class MessageAPI extends Restful {

	/**
	 * メッセージ送信 (POST)
	 * 
	 * @param message_data 送信データ
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean createMessage(MessageDataEntry message_data, Handler handler) {
		String request_url = getRequestUrl("api_endpoint_message");
		GaiaLogUtil.d("createMessage request url = " + request_url);

		String str = new GsonBuilder().create().toJson(message_data);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPost(request_url, str);
		return true;
	}
}
