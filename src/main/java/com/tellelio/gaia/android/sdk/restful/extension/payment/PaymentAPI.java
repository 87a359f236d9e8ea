package com.tellelio.gaia.android.sdk.restful.extension.payment;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;

/**
 * Payment API
 */
public class PaymentAPI extends Restful {

	/**
	 * 決済作成 (POST)
	 * 
	 * @param payment_data 支払い情報
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean createPayment(PaymentData payment_data, Handler handler) {
		return request("POST", "api_endpoint_payment", payment_data, handler);
	}

	/**
	 * 決済ステータス取得 (GET) fid に決済IDを設定して呼ぶ
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getPayment(Handler handler) {
		return request("GET", "api_endpoint_payment", null, handler);
	}
}
