// Stand-in for Google Play's in-app billing v2 service (MarketBillingService, reached through
// IMarketBillingService.sendBillingRequest(Bundle)); the service is shut down and no registry
// serves it. No store: the user is unpaid, so every request answers RESULT_BILLING_UNAVAILABLE
// (billing unsupported, purchase not OK). Only test code may call setPaid(true); then billing is
// supported, a purchase answers RESULT_OK with a PURCHASE_INTENT that, when sent, delivers the
// market's IN_APP_NOTIFY to the app package, and GET_PURCHASE_INFORMATION answers the order as
// inapp_signed_data (unsigned: inapp_signature is empty).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MarketBillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;

	private static boolean paid = false;
	private static long sequence = 0;
	/** notification id -> order JSON of purchases not yet confirmed */
	private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	/** Test code only: whether purchases are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized Bundle sendBillingRequest(Context context, Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		if (!paid) {
			response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return response;
		}
		int code = RESULT_OK;
		try {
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
		} catch (Exception e) {
			code = RESULT_ERROR;
		}
		response.putInt("RESPONSE_CODE", code);
		return response;
	}
}
