package com.tellelio.gaia.android.sdk.restful.extension.appreject;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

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
		String request_url = getRequestUrl("api_endpoint_appreject");
		GaiaLogUtil.d("getAppReject request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}
}
