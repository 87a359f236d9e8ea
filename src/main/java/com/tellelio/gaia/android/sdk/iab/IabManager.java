package com.tellelio.gaia.android.sdk.iab;

import android.content.Context;
import android.content.Intent;

/**
 * In-app billing entry points; the requests are run by IabLocalService.
 */
public class IabManager {

	/**
	 * Checks whether the market supports billing. The result comes back as the
	 * iab_message_type_check_billing_supported broadcast.
	 */
	public static void startCheckBillingSupported(Context context) {
		Intent i = new Intent(IabLocalService.ACTION_CHECK_BILLING_SUPPORTED);
		i.setClass(context, IabLocalService.class);
		context.startService(i);
	}

	/**
	 * Requests a purchase. The result comes back as the iab_message_type_request_purchase
	 * broadcast, with the market's PURCHASE_INTENT when it is OK.
	 */
	public static void startPurchase(Context context, String productId, String payload) {
		Intent i = new Intent(IabLocalService.ACTION_REQUEST_PURCHASE);
		i.setClass(context, IabLocalService.class);
		i.putExtra(IabLocalService.EXTRA_ITEM_ID, productId);
		i.putExtra(IabLocalService.EXTRA_DEVELOPER_PAYLOAD, payload);
		context.startService(i);
	}
}
