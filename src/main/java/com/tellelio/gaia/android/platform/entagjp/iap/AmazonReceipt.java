/*
 * Mutable holder for one purchase receipt, made of six string fields that are each null until
 * their setter runs. Getters exist only for the order id, user id, SKU and purchase token, while
 * item type and subscription period have setters alone. Nothing is checked on set, so any value,
 * including null, is kept as given.
 */
package com.tellelio.gaia.android.platform.entagjp.iap;

/**
 * コイン付与待ちのAmazon購入レシート(SharedPreferences "amazonOrders" にJSONで保存)
 */
public class AmazonReceipt {

	private String entagOrderId;

	private String amazonUserId;

	private String itemType;

	private String sku;

	private String subscriptionPeriod;

	private String purchaseToken;

	public String getEntagOrderId() {
		return entagOrderId;
	}

	public void setEntagOrderId(String entagOrderId) {
		this.entagOrderId = entagOrderId;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public void setAmazonUserId(String amazonUserId) {
		this.amazonUserId = amazonUserId;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setSubscriptionPeriod(String subscriptionPeriod) {
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
