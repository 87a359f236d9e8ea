package com.tellelio.gaia.android.sdk.restful.extension.rejectlist;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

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
		return request("GET", "api_endpoint_rejectlist", null, handler);
	}
}
