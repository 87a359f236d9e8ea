package jp.co.velmetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velmetia.beacon.TapSDKBeacon;
import jp.co.velmetia.util.TapSDKConstraints.BeaconURL;

public class TLCPackageReplacedReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {

		String selfPackage = context.getPackageName();

		// Package broadcasts carry a data URI such as "package:<name>"; the name after "package:"
		// must equal the own package name.
		String intentPath = intent.getData().getSchemeSpecificPart();

		// 自パッケージの更新時のみビーコンを送信する
		if ( selfPackage.equals(intentPath) ) {

			TapSDKBeacon bcon = new TapSDKBeacon(context);
			bcon.setURL(BeaconURL.APPLICATION_UPDATE_URL.getValue());
			bcon.setEvent(BeaconURL.APPLICATION_UPDATE_URL.getCode());
			bcon.beaconDispatch();

		}
	}
}
