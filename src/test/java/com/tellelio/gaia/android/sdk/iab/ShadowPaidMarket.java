package com.tellelio.gaia.android.sdk.iab;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The market of a paid user, for the billing tests alone: billing is supported, a purchase answers
 * RESULT_OK with a PURCHASE_INTENT that, when sent, delivers the market's IN_APP_NOTIFY to the app
 * package, and GET_PURCHASE_INFORMATION answers the order as inapp_signed_data (unsigned: inapp_signature
 * is empty).
 */
@Implements(value = MarketBillingService.class, isInAndroidSdk = false)
public class ShadowPaidMarket {

	private static long sequence = 0;
	/** notification id -> order JSON of purchases not yet confirmed */
	private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	@Implementation
	protected static synchronized Bundle sendBillingRequest(Context context, Bundle request) throws Exception {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		if ("REQUEST_PURCHASE".equals(method)) {
			sequence++;
			String notificationId = "notify." + sequence;
			JSONObject order = new JSONObject();
			order.put("notificationId", notificationId);
			order.put("orderId", "order." + sequence);
			order.put("packageName", request.getString("PACKAGE_NAME"));
			order.put("productId", request.getString("ITEM_ID"));
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", 0);
			order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
			orders.put(notificationId, order);
			Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
			notify.setPackage(request.getString("PACKAGE_NAME"));
			notify.putExtra("notification_id", notificationId);
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getService(context, (int) sequence, notify, PendingIntent.FLAG_UPDATE_CURRENT));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			JSONArray list = new JSONArray();
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				if (orders.containsKey(id)) {
					list.put(orders.get(id));
				}
			}
			JSONObject signedData = new JSONObject();
			signedData.put("nonce", request.getLong("NONCE"));
			signedData.put("orders", list);
			response.putString("inapp_signed_data", signedData.toString());
			response.putString("inapp_signature", "");
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				orders.remove(id);
			}
		}
		response.putInt("RESPONSE_CODE", 0);
		return response;
	}
}
