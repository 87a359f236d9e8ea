package com.tellelio.gaia.android.sdk.restful.extension.rejectlist;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * RejectList API
 */
public class RejectListAPI extends Restful {

	/**
	 * 無視ユーザリスト取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getRejectList(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_rejectlist");
		GaiaLogUtil.d("getRejectList request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}
}
