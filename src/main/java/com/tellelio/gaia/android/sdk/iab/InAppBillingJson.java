/*
 * Plain holder for a nonce and its array of orders, with getters and setters and no checks.
 */
package com.tellelio.gaia.android.sdk.iab;

public class InAppBillingJson {
	
	private long nonce;
	private InAppBillingOrderJson[] orders;
	
	public long getNonce() {
		return nonce;
	}
	public void setNonce(long nonce) {
		this.nonce = nonce;
	}
	public InAppBillingOrderJson[] getOrders() {
		return orders;
	}
	public void setOrders(InAppBillingOrderJson[] orders) {
		this.orders = orders;
	}
}
