// Stand-in for Google Play's in-app billing v2 service (MarketBillingService, reached through
// IMarketBillingService.sendBillingRequest(Bundle)); the service is shut down and no registry
// serves it. No store: the user is unpaid, so every request answers RESULT_BILLING_UNAVAILABLE
// (billing unsupported, purchase not OK).
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

public class MarketBillingService {

	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	public static Bundle sendBillingRequest(Context context, Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return response;
	}
}
