/*
 * Broadcast receiver whose onReceive forwards every context and intent unchanged to the parent's
 * onReceiveReferrerForTLC method, adding no handling of its own.
 */
package jp.ixtanor.android.app10078.tlc;

import android.content.Context;
import android.content.Intent;

import jp.co.velmetia.receiver.TLCPackageInstallReceiver;

public class TlcPackageInstallReceiver extends TLCPackageInstallReceiver {
	
	public void onReceive(Context context, Intent intent) {
		
		super.onReceiveReferrerForTLC(context, intent);
	}

}
