package com.tellelio.gaia.android.sdk.restful.extension.wallet;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Map;

/**
 * Wallet API
 */
public class WalletAPI extends Restful {

	/**
	 * コイン残高取得 (GET)
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getWallet(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_wallet");
		GaiaLogUtil.d("getWallet request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}

	/**
	 * コイン支払い (PUT) fid に payment_id を設定して呼ぶ
	 * 
	 * @param act_map 支払いデータ
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean payWallet(Map<String, String> act_map, Handler handler) {
		String request_url = getRequestUrl("api_endpoint_wallet");
		GaiaLogUtil.d("payWallet request url = " + request_url);

		String str = new GsonBuilder().create().toJson(act_map);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPut(request_url, str);
		return true;
	}
}
