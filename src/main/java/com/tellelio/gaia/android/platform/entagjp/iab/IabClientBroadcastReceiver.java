/*
 * Routes in-app billing broadcasts by their "iab_message_type" extra and compares "RESPONSE_CODE"
 * with ordinals of IabConstants.ResponseCode. A successful purchase request is handed to
 * startPendingIntentActivity, which starts the purchase flow. A successful purchase-state change
 * is passed to IabClientService, which registers the purchase. Failed purchase, billing-support or
 * purchase-information requests show a localized toast, and the billing-support result is also
 * recorded on the shared Gaia instance.
 */
package com.tellelio.gaia.android.platform.entagjp.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabConstants;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

public class IabClientBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String messageType = intent.getStringExtra("iab_message_type");
		// A missing response code defaults to RESULT_ERROR's ordinal, so an intent without one is
		// treated as a failure in every branch.
		int resCode = intent.getIntExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
		if("iab_message_type_request_purchase".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver REQUEST_PURCHAS coming resCode=" + resCode);
			if(IabConstants.ResponseCode.RESULT_OK.ordinal() == resCode) {
				// Copying the received intent keeps its extras, including the "PURCHASE_INTENT"
				// that startPendingIntentActivity reads. NEW_TASK is required because a receiver's
				// context is not an Activity.
				Intent i = new Intent(intent);
				i.setClass(context, startPendingIntentActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}else {
				// The toast text is looked up by resource name through Gaia's getResourceId, so
				// the string must exist in the app's resources.
				Toast.makeText(context, context.getString(GaiaFactory.getGaia().getResourceId("iab_request_purchase", "string")), Toast.LENGTH_SHORT).show();
			}
		}else if("iab_message_type_check_billing_supported".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver CHECK_BILLING_SUPPORTED coming. resCode=" + resCode);
			if(IabConstants.ResponseCode.RESULT_OK.ordinal() != resCode) {
				GaiaFactory.getGaia().setInAppBillingSupport(false);
				Toast.makeText(context, context.getString(GaiaFactory.getGaia().getResourceId("iab_check_billing_supported", "string")), Toast.LENGTH_SHORT).show();
			}else {
				GaiaFactory.getGaia().setInAppBillingSupport(true);
			}
		}else if("iab_message_type_get_purchase_information".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver GET_PURCHASE_INFORMATION coming. resCode=" + resCode);
			if(IabConstants.ResponseCode.RESULT_OK.ordinal() != resCode) {
				Toast.makeText(context, context.getString(GaiaFactory.getGaia().getResourceId("iab_get_purchase_information", "string")), Toast.LENGTH_SHORT).show();
			}
		}else if("iab_message_type_purchase_state_changed".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver PURCHASE_STATE_CHANGED. coming. resCode=" + resCode);
			if(IabConstants.ResponseCode.RESULT_OK.ordinal() == resCode) {
				// The copy carries the "inapp_signed_data" and "inapp_signature" extras that
				// IabClientService.onStartCommand reads.
				Intent i = new Intent(intent);
				i.setClass(context, IabClientService.class);
				context.startService(i);
			}
		}else if("iab_message_type_response_code".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver RESPONSE_CODE. Coming. resCode=" + resCode + " method=" + intent.getStringExtra("BILLING_REQUEST"));
			// A user cancel of REQUEST_PURCHASE is only logged; no other response-code message
			// leads to any action.
			if("REQUEST_PURCHASE".equals(intent.getStringExtra("BILLING_REQUEST"))) {
				if(IabConstants.ResponseCode.RESULT_USER_CANCELED.ordinal() == resCode) {
					GaiaLogUtil.d("====Back key is pressed!");
				}
			}
		}else if("iab_message_type_confirm_notification".equals(messageType)) {
			GaiaLogUtil.d("IabClientBroadcastReceiver CONIFRM_NOTIFICATION. coming. resCode=" + resCode);
		}
	}
}
