/*
 * Read-only holder for one market order: it has only getters, with no setters or constructor, so
 * each field keeps its default (null strings, zero state and time) unless something outside this
 * class writes it.
 */
package com.tellelio.gaia.android.sdk.iab;

/**
 * One order of the market's inapp_signed_data
 */
public class InAppBillingOrderJson {

	private String notificationId;
	private String orderId;
	private String packageName;
	private String productId;
	private String developerPayload;
	private int purchaseState;
	private long purchaseTime;

	public String getNotificationId() {
		return notificationId;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getProductId() {
		return productId;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public int getPurchaseState() {
		return purchaseState;
	}
	public long getPurchaseTime() {
		return purchaseTime;
	}
}
