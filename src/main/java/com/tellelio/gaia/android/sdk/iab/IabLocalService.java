/*
 * A started, never-bound Service that turns each start intent into a billing request.
 * onStartCommand picks the request by action and makeRequest fills the common keys.
 * sendBillingRequest calls the market and broadcasts a response-code message, then reply
 * broadcasts the typed result. Each handled action therefore sends the response-code broadcast
 * first and its typed broadcast after it, and the service stops itself for that startId when done.
 */
package com.tellelio.gaia.android.sdk.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;
import com.tellelio.gaia.android.platform.entagjp.iab.IabClientBroadcastReceiver;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.security.SecureRandom;

/**
 * Talks to the market billing service (in-app billing v2) and broadcasts each reply to
 * IabClientBroadcastReceiver as an iab_message_type_* message.
 * <br>
 * Actions: CHECK_BILLING_SUPPORTED, REQUEST_PURCHASE (from IabManager), CONFIRM_NOTIFICATION
 * (from IabClientService, extra notification_id String[]) and the market's IN_APP_NOTIFY
 * (extra notification_id), which asks the market for the purchase information.
 */
public class IabLocalService extends Service {

	public static final String ACTION_CHECK_BILLING_SUPPORTED = "com.tellelio.android.sdk.iab.CHECK_BILLING_SUPPORTED";
	public static final String ACTION_REQUEST_PURCHASE = "com.tellelio.android.sdk.iab.REQUEST_PURCHASE";
	public static final String ACTION_CONFIRM_NOTIFICATION = "com.tellelio.android.sdk.iab.CONFIRM_NOTIFICATION";
	public static final String ACTION_IN_APP_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";

	public static final String EXTRA_ITEM_ID = "item_id";
	public static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";

	/**
	 * One shared generator for all nonces, created when the class loads.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returning null means no client can bind, so work arrives only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent yields a null action that matches no branch, so nothing is sent and the
		// service just stops.
		String action = intent == null ? null : intent.getAction();
		GaiaLogUtil.d("IabLocalService onStartCommand action=" + action);
		if (ACTION_CHECK_BILLING_SUPPORTED.equals(action)) {
			Bundle res = sendBillingRequest(makeRequest("CHECK_BILLING_SUPPORTED"));
			reply("iab_message_type_check_billing_supported", "CHECK_BILLING_SUPPORTED", res);
		} else if (ACTION_REQUEST_PURCHASE.equals(action)) {
			Bundle req = makeRequest("REQUEST_PURCHASE");
			req.putString("ITEM_ID", intent.getStringExtra(EXTRA_ITEM_ID));
			req.putString("DEVELOPER_PAYLOAD", intent.getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
			Bundle res = sendBillingRequest(req);
			reply("iab_message_type_request_purchase", "REQUEST_PURCHASE", res);
		} else if (ACTION_IN_APP_NOTIFY.equals(action)) {
			Bundle req = makeRequest("GET_PURCHASE_INFORMATION");
			// The single id from the notify intent is wrapped in a one-element array, because the
			// request takes a list.
			req.putStringArray("NOTIFY_IDS", new String[] { intent.getStringExtra("notification_id") });
			// A fresh random long for every request; the nonce is sent but not kept here.
			req.putLong("NONCE", RANDOM.nextLong());
			Bundle res = sendBillingRequest(req);
			reply("iab_message_type_get_purchase_information", "GET_PURCHASE_INFORMATION", res);
			// Signed data in the reply also triggers a state-changed broadcast, so such a notify
			// produces three broadcasts: response code, purchase information and state change.
			if (res.getString("inapp_signed_data") != null) {
				reply("iab_message_type_purchase_state_changed", "GET_PURCHASE_INFORMATION", res);
			}
		} else if (ACTION_CONFIRM_NOTIFICATION.equals(action)) {
			Bundle req = makeRequest("CONFIRM_NOTIFICATIONS");
			// Unlike IN_APP_NOTIFY, this reads a whole String[] from the extra, so several
			// notifications are confirmed in one request.
			req.putStringArray("NOTIFY_IDS", intent.getStringArrayExtra("notification_id"));
			Bundle res = sendBillingRequest(req);
			reply("iab_message_type_confirm_notification", "CONFIRM_NOTIFICATIONS", res);
		}
		// stopSelf(startId) stops the service only if this is the latest start, so a start that
		// arrived meanwhile keeps it alive.
		stopSelf(startId);
		// If the process is killed, the system does not recreate the service to redeliver this
		// intent.
		return START_NOT_STICKY;
	}

	private Bundle makeRequest(String method) {
		Bundle req = new Bundle();
		req.putString("BILLING_REQUEST", method);
		// Every request states API version 1 and this app's package name.
		req.putInt("API_VERSION", 1);
		req.putString("PACKAGE_NAME", getPackageName());
		return req;
	}

	private Bundle sendBillingRequest(Bundle request) {
		// onStartCommand runs on the main thread, so that thread waits until this call returns its
		// Bundle.
		Bundle res = MarketBillingService.sendBillingRequest(this, request);
		// The market also answers every request with its RESPONSE_CODE message.
		Intent i = new Intent();
		// An explicit component, so the broadcast reaches only IabClientBroadcastReceiver.
		i.setClass(this, IabClientBroadcastReceiver.class);
		i.putExtra("iab_message_type", "iab_message_type_response_code");
		i.putExtra("BILLING_REQUEST", request.getString("BILLING_REQUEST"));
		// A reply without RESPONSE_CODE is reported as RESULT_ERROR, which is 6 because the codes
		// are enum ordinals counted from RESULT_OK as 0.
		i.putExtra("RESPONSE_CODE", res.getInt("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal()));
		sendBroadcast(i);
		return res;
	}

	private void reply(String messageType, String method, Bundle res) {
		Intent i = new Intent();
		i.setClass(this, IabClientBroadcastReceiver.class);
		i.putExtra("iab_message_type", messageType);
		i.putExtra("BILLING_REQUEST", method);
		i.putExtra("RESPONSE_CODE", res.getInt("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal()));
		// Copied only when present, so other replies carry no PURCHASE_INTENT extra.
		PendingIntent purchaseIntent = res.getParcelable("PURCHASE_INTENT");
		if (purchaseIntent != null) {
			i.putExtra("PURCHASE_INTENT", purchaseIntent);
		}
		// The signature is copied together with the signed data, and only when that data exists.
		if (res.getString("inapp_signed_data") != null) {
			i.putExtra("inapp_signed_data", res.getString("inapp_signed_data"));
			i.putExtra("inapp_signature", res.getString("inapp_signature"));
		}
		sendBroadcast(i);
	}
}
