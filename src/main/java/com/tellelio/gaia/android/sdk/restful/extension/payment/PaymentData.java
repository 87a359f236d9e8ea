package com.tellelio.gaia.android.sdk.restful.extension.payment;

/**
 * Payment API 支払いデータ（PaymentAPI.createPayment で JSON にして送る）
 */
public class PaymentData {
}
