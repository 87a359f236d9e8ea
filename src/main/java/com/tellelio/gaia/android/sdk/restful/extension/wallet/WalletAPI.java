package com.tellelio.gaia.android.sdk.restful.extension.wallet;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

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
		return request("GET", "api_endpoint_wallet", null, handler);
	}

	/**
	 * コイン支払い (PUT) fid に payment_id を設定して呼ぶ
	 * 
	 * @param act_map 支払いデータ
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean payWallet(Map<String, String> act_map, Handler handler) {
		return request("PUT", "api_endpoint_wallet", act_map, handler);
	}
}
