// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing, not on any Maven
// registry). No store: the user is unpaid, so every
// purchase ends FAILED. Only test code may call setPaid(true); then a purchase ends SUCCESSFUL
// with a consumable receipt. Callbacks go to the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static boolean paid = false;
	private static final String userId = UUID.randomUUID().toString();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Test code only: whether purchases are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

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
			final PurchaseResponse response = paid
					? new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
							new Receipt(sku, Item.ItemType.CONSUMABLE, UUID.randomUUID().toString()))
					: new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
			handler.post(new Runnable() {
				public void run() {
					o.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}
}
