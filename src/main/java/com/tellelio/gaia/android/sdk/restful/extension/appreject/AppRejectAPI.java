package com.tellelio.gaia.android.sdk.restful.extension.appreject;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

/**
 * AppReject API
 */
public class AppRejectAPI extends Restful {

	/**
	 * アプリをRejectしているユーザ取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getAppReject(Handler handler) {
		return request("GET", "api_endpoint_appreject", null, handler);
	}
}
