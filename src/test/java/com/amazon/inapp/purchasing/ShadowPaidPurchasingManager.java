package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The store of a paid user, for the purchase tests alone: a purchase ends SUCCESSFUL with a consumable receipt. */
@Implements(value = PurchasingManager.class, isInAndroidSdk = false)
public class ShadowPaidPurchasingManager {

	@Implementation
	protected static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		BasePurchasingObserver observer = ReflectionHelpers.getStaticField(PurchasingManager.class, "observer");
		PurchaseResponse response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt(sku, Item.ItemType.CONSUMABLE, UUID.randomUUID().toString()));
		new Handler(Looper.getMainLooper()).post(() -> observer.onPurchaseResponse(response));
		return requestId;
	}
}
