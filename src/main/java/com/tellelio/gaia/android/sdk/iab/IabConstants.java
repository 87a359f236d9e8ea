package com.tellelio.gaia.android.sdk.iab;

/**
 * In-app billing constants
 */
public class IabConstants {

	/**
	 * Response codes of the market billing service; the ordinal is the code.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}
}
