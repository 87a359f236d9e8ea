package com.tellelio.gaia.android.sdk.restful.extension.payment;

import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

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
		String request_url = getRequestUrl("api_endpoint_payment");
		GaiaLogUtil.d("createPayment request url = " + request_url);

		String str = new GsonBuilder().create().toJson(payment_data);
		GaiaLogUtil.d("str = " + str);

		new GaiaAsyncRequest(handler)._apiRequestPost(request_url, str);
		return true;
	}

	/**
	 * 決済ステータス取得 (GET) fid に決済IDを設定して呼ぶ
	 * 
	 * @param handler 結果受け取り用ハンドラ
	 * @return boolean 常にtrue（結果はハンドラに通知される）
	 */
	public boolean getPayment(Handler handler) {
		String request_url = getRequestUrl("api_endpoint_payment");
		GaiaLogUtil.d("getPayment request url = " + request_url);

		new GaiaAsyncRequest(handler)._apiRequestGet(request_url);
		return true;
	}
}
