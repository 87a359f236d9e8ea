/*
 * Request object that adds only a nonce to IabRequest.
 */
package com.tellelio.gaia.android.sdk.iab.request;

public class ResotreTransactionsRequest extends IabRequest {
	
	private long nonce;
	
	public long getNonce() {
		return nonce;
	}

	public void setNonce(long nonce) {
		this.nonce = nonce;
	}
}
