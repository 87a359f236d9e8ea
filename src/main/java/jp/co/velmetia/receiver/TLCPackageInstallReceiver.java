/*
 * Reads a campaign id and a market id from broadcast extras, stores both in one WebView cookie,
 * forces a cookie sync and then dispatches an install beacon through TapSDKBeacon. The class is
 * abstract and leaves onReceive unimplemented, so a subclass supplies onReceive and can hand its
 * intent to onReceiveReferrerForTLC. The beacon is sent only when the cookie has been written.
 */
package jp.co.velmetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.co.velmetia.beacon.TapSDKBeacon;
import jp.co.velmetia.util.TapSDKConstraints.BeaconURL;
import jp.co.velmetia.util.TapSDKConstraints.CookieExpires;
import jp.co.velmetia.util.TapSDKConstraints.CookieInfo;

/**
* TapSDK Module.
*
* <H4>1. パッケージインストールレシーバー</H4>
*
* 　extrasのapl_lsid・apl_dl_market_idからCookieをセットし、インストールビーコンを送信します。
*/
public abstract class TLCPackageInstallReceiver extends BroadcastReceiver {

	/**
	 * cookie取得のためのURLクエリに使用されるキー
	 */
	static final String LSID_QUERY_STR = "apl_lsid";
	/**
	 * The extra keys carry an "apl_" prefix, while the cookie uses the plain lsid and mktid names
	 * from CookieInfo.
	 */
	final static String DL_MARKET_ID_QUERY_STR = "apl_dl_market_id";

	/**
	 * URLクエリのセパレータ
	 */
	static final String QUERY_STR_AND = "&";
	static final String QUERY_STR_EQUAL = "=";

	/**
	 * onReceiveReferrerForTLC
	 * 
	 * @param context
	 * @param intent
	 */
	public void onReceiveReferrerForTLC(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		String lsid = extras.getString(LSID_QUERY_STR);
		String mktid = extras.getString(DL_MARKET_ID_QUERY_STR);

		// mktid is required and non-empty, while lsid may be absent (then written empty). Values
		// containing ';', CR or LF are refused so they cannot end the cookie value early.
		if (mktid != null && !"".equals(mktid) && isCookieValue(mktid) && isCookieValue(lsid)) {

			// cookieマネージャのインスタンス取得
			CookieSyncManager.createInstance(context);

			// CookieSyncManager.createInstance must run before CookieSyncManager.getInstance() in
			// the sync step, which throws IllegalStateException if no instance exists. With lsid
			// absent and mktid "9", the value written is "lsid=&mktid=9; domain=...; expires=...;
			// path=/".
			CookieManager cookieManager = CookieManager.getInstance();

			// cookie生成
			cookieManager.setCookie(CookieInfo.COOKIE_URL.getValue(), CookieInfo.LSID_KEY.getValue() + QUERY_STR_EQUAL + (lsid != null ? lsid : "") + QUERY_STR_AND
			        + CookieInfo.MKTID_KEY.getValue() + QUERY_STR_EQUAL + mktid + "; " + CookieInfo.DOMAIN_KEY.getValue() + QUERY_STR_EQUAL
			        + CookieInfo.DOMAIN_VALUE.getValue() + "; " + CookieInfo.EXPIRES_KEY.getValue() + QUERY_STR_EQUAL
			        + CookieExpires.COOKIE_EXPIRES.getValue() + "; " + CookieInfo.PATH_KEY.getValue() + QUERY_STR_EQUAL
			        + CookieInfo.PATH_VALUE.getValue());

			// cookie同期
			CookieSyncManager.getInstance().sync();

			// Running only inside the check ties the install beacon to a successful cookie write.
			webBeacon(context);
		}
	}

	/**
	 * A null result is accepted because lsid is optional here.
	 */
	private static boolean isCookieValue(String value) {
		return value == null || (value.indexOf(';') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0);
	}

	/**
	 * インストールビーコンを送信する
	 * 
	 * @param context
	 */
	private void webBeacon(Context context) {
		// The beacon gets the install path as its URL and the event code "0".
		TapSDKBeacon bcon = new TapSDKBeacon(context);
		bcon.setURL(BeaconURL.APPLICATION_INSTALL_URL.getValue());
		bcon.setEvent(BeaconURL.APPLICATION_INSTALL_URL.getCode());
		bcon.beaconDispatch();
	}
}
