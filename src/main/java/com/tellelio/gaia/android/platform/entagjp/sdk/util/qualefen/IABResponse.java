/*
 * Nested holders that mirror the JSON shape in the class comment. IABResponse carries the overall
 * Result and a purchaselist array, and each OrderInfo wraps one PurchaseInfo that carries its own
 * per-order Result. Only getters are defined, so the values are filled in from outside this code.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

/**
 * アプリ内課金登録API(receive_event)の応答
 * {"result":{"code"},"purchaselist":[{"purchaseinfo":{"orderid","notificationid","receptiontype","result":{"code"}}}]}
 */
public class IABResponse extends Json4Proguard {

	/**
	 * 全体の連携結果
	 */
	private Result result;

	/**
	 * Null until filled; callers walking the list should check it first.
	 */
	private OrderInfo[] purchaselist;

	public Result getResult() {
		return result;
	}

	public OrderInfo[] getPurchaselist() {
		return purchaselist;
	}

	public static class OrderInfo extends Json4Proguard {

		private PurchaseInfo purchaseinfo;

		public PurchaseInfo getPurchaseinfo() {
			return purchaseinfo;
		}
	}

	public static class PurchaseInfo extends Json4Proguard {

		private String orderid;

		private String notificationid;

		/**
		 * 受付種別(0,2:受付成功)
		 */
		private int receptiontype;

		/**
		 * 注文ごとの連携結果
		 */
		private Result result;

		public String getOrderid() {
			return orderid;
		}

		public String getNotificationid() {
			return notificationid;
		}

		public int getReceptiontype() {
			return receptiontype;
		}

		public Result getResult() {
			return result;
		}
	}
}
