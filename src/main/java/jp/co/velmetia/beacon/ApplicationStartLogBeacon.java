/*
 * Sends the application-start beacon from a Context and exposes the opt-in flag, building a new
 * TapSDKBeacon for each call.
 */
package jp.co.velmetia.beacon;

import android.content.Context;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.HashMap;

import jp.co.velmetia.util.TapSDKConstraints;

public class ApplicationStartLogBeacon {

	public void appliStartLogDispatch(Context ctx) {
		this.appliStartLogDispatch(ctx, null);
	}

    /**
     * Passing null for paramMap, as the one-argument overload does, sends only the system
     * parameters plus the start event.
     */
    public void appliStartLogDispatch(Context ctx, HashMap<String, String> paramMap) {

    	// Cookieマネージャのインスタンスを取得
        CookieSyncManager.createInstance(ctx);
        // Cookie sync starts before the beacon exists, and dispatch later reads the lsid and
        // market id cookies.
        CookieSyncManager.getInstance().startSync();

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon appliStartBcon = new TapSDKBeacon(ctx);

    	// ビーコンにセットするプロパティを設定
    	appliStartBcon.addParameter(paramMap);
    	// The URL and the event code both come from the APPLICATION_START_URL constant; a
    	// caller-supplied EVENT key was already rejected by addParameter.
    	appliStartBcon.setURL(TapSDKConstraints.BeaconURL.APPLICATION_START_URL.getValue());
    	appliStartBcon.setEvent(TapSDKConstraints.BeaconURL.APPLICATION_START_URL.getCode());

    	// ビーコン送信
        appliStartBcon.beaconDispatch();
    }

    public void setOptIn(Context ctx, boolean optFlg){

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon appliStartBcon = new TapSDKBeacon(ctx);

    	// ビーコンを送信せず、オプトインフラグをセットするのみ
        appliStartBcon.setOptIn(optFlg);
    }

	public boolean getOptIn(Context ctx) {

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon appliStartBcon = new TapSDKBeacon(ctx);

    	// オプトインフラグを返す
    	return appliStartBcon.getOptIn();
	}

	public Date getOptInDate(Context ctx) {

		// 共通化(TapSDKBeaconクラス)のインスタンスを取得
		TapSDKBeacon appliStartBcon = new TapSDKBeacon(ctx);

		// オプトイン設定日時を返す
		return appliStartBcon.getOptInDate();
	}

}
