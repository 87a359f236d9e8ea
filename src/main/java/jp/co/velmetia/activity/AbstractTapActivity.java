/*
 * Activity base class that sends analytics beacons and reads or writes the opt-in flag. Each
 * method builds a new TapSDKBeacon from the Activity passed in, not from this instance. It then
 * configures that beacon and either dispatches it or forwards the opt-in call to it, so calls
 * share no state beyond what the beacon library and cookie store keep.
 */
package jp.co.velmetia.activity;

import android.app.Activity;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.HashMap;

import jp.co.velmetia.beacon.TapSDKBeacon;
import jp.co.velmetia.util.TapSDKConstraints;

public class AbstractTapActivity extends Activity {

    /* QueryString部分 */
    static final String LSID_QUERY_STR = "lsid";
    static final String QUERY_STR_EQUAL = "=";
    static final String QUERY_STR_SEMICOLON = ";";

    /* Cookie読み込み対象URL */
    static final String COOKIE_URL = "beacon.service.example";

	public void appliStartLogDispatch(Activity activity) {
		this.appliStartLogDispatch(activity, null);
	}

    public void appliStartLogDispatch(Activity activity, HashMap<String, String> paramMap) {

    	// Cookieマネージャのインスタンスを取得
        CookieSyncManager.createInstance(activity);
        // Cookie sync is started before the beacon is built and dispatched, and dispatch reads
        // cookies for the lsid and market id.
        CookieSyncManager.getInstance().startSync();

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon appliStartBcon = new TapSDKBeacon(activity);

    	// ビーコンにセットするプロパティを設定
    	appliStartBcon.addParameter(paramMap);
    	// Caller parameters go in first, and reserved keys such as EVENT are dropped by
    	// addParameter, so the event always comes from the start URL's code.
    	appliStartBcon.setURL(TapSDKConstraints.BeaconURL.APPLICATION_START_URL.getValue());
    	appliStartBcon.setEvent(TapSDKConstraints.BeaconURL.APPLICATION_START_URL.getCode());

    	// ビーコン送信
        appliStartBcon.beaconDispatch();
    }

	public void actionLogDispatch(Activity activity, String url) {
		this.actionLogDispatch(activity, url, null);
	}

    /**
     * No event is set here, so the dispatched beacon carries no EVENT parameter.
     */
    public void actionLogDispatch(Activity activity, String url, HashMap<String, String> paramMap) {

       	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(activity);

    	// ビーコンにセットするプロパティを設定
    	otherBcon.setURL(url);
    	otherBcon.addParameter(paramMap);

    	// ビーコン送信
        otherBcon.beaconDispatch();

    }

    public void setOptIn(Activity activity, boolean optFlg){

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(activity);

    	// ビーコンを送信せず、オプトインフラグをセットするのみ
        otherBcon.setOptIn(optFlg);
    }

	public boolean getOptIn(Activity activity) {

    	// 共通化(TapSDKBeaconクラス)のインスタンスを取得
    	TapSDKBeacon otherBcon = new TapSDKBeacon(activity);

    	// オプトインフラグを返す
    	return otherBcon.getOptIn();
	}

	public Date getOptInDate(Activity activity) {

		// 共通化(TapSDKBeaconクラス)のインスタンスを取得
		TapSDKBeacon otherBcon = new TapSDKBeacon(activity);

		// オプトイン設定日時を返す
		return otherBcon.getOptInDate();
	}

}
