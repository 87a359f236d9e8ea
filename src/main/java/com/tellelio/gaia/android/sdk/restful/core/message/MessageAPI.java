package com.tellelio.gaia.android.sdk.restful.core.message;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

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
		return request("POST", "api_endpoint_message", message_data, handler);
	}
}
