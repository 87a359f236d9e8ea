// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing, not on any Maven
// registry). No store: the user is unpaid, so every
// purchase ends FAILED. Callbacks go to the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static final String userId = UUID.randomUUID().toString();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		final BasePurchasingObserver o = observer;
		handler.post(new Runnable() {
			public void run() {
				o.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		final BasePurchasingObserver o = observer;
		if (o != null) {
			handler.post(new Runnable() {
				public void run() {
					o.onGetUserIdResponse(new GetUserIdResponse(requestId,
							GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
				}
			});
		}
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = UUID.randomUUID().toString();
		final BasePurchasingObserver o = observer;
		if (o != null) {
			final PurchaseResponse response = new PurchaseResponse(requestId,
					PurchaseResponse.PurchaseRequestStatus.FAILED, null);
			handler.post(new Runnable() {
				public void run() {
					o.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}
}
