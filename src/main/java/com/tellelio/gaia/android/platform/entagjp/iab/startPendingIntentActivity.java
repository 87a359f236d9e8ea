/*
 * Starts the purchase UI from the PendingIntent in the "PURCHASE_INTENT" extra of the intent
 * forwarded by IabClientBroadcastReceiver, then finishes at once. startIntentSender is called on
 * an Activity here because a broadcast receiver cannot call it.
 */
package com.tellelio.gaia.android.platform.entagjp.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

public class startPendingIntentActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GaiaLogUtil.d("=====startPendingIntentActivity onCreate()");
		super.onCreate(savedInstanceState);
		PendingIntent pendingIntent = getIntent().getParcelableExtra("PURCHASE_INTENT");
		try {
			// The call passes an empty fill-in intent and zero flags; a send failure is only
			// logged.
			startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			GaiaLogUtil.e("====startPendingIntentActivity SendIntentException "+e.getMessage());
		}
		// The activity finishes whether or not the sender started, so it never stays on screen.
		finish();
	}
	
	@Override
	public void onDestroy() {
		GaiaLogUtil.d("=====startPendingIntentActivity onDestroy()");
		super.onDestroy();
	}
}
