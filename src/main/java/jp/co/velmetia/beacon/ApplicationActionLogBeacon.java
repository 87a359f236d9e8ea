/*
 * Context-based counterpart of the action and opt-in methods of the activity base class. Every
 * method creates a fresh TapSDKBeacon for the given Context and either dispatches it with the
 * caller's URL and parameters or forwards the opt-in call.
 */
package jp.co.velmetia.beacon;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;

public class ApplicationActionLogBeacon {

	public void actionLogDispatch(Context ctx, String url) {
		this.actionLogDispatch(ctx, url, null);
	}

	/**
	 * A null paramMap is ignored and no EVENT is set, so only the URL, the caller's parameters and
	 * the system parameters are sent.
	 */
	public void actionLogDispatch(Context ctx, String url, HashMap<String, String> paramMap) {

       	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(ctx);

    	// ビーコンにセットするプロパティを設定
    	otherBcon.setURL(url);
    	otherBcon.addParameter(paramMap);

    	// ビーコン送信
        otherBcon.beaconDispatch();

	}

    public void setOptIn(Context ctx, boolean optFlg){

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(ctx);

    	// ビーコンを送信せず、オプトインフラグをセットするのみ
        otherBcon.setOptIn(optFlg);
    }

	public boolean getOptIn(Context ctx) {

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(ctx);

    	// オプトインフラグを返す
    	return otherBcon.getOptIn();
	}

	public Date getOptInDate(Context ctx) {

		// 共通化(TapSDKBeaconクラス)のインスタンスを取得
		TapSDKBeacon otherBcon = new TapSDKBeacon(ctx);

		// オプトイン設定日時を返す
		return otherBcon.getOptInDate();
	}

}
