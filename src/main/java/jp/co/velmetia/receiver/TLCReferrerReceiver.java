/*
 * Takes the "referrer" extra, finds its lsid parameter and writes it as a WebView cookie, then
 * syncs cookies and dispatches an install beacon. Unlike the package install receiver, both the
 * write and the beacon happen on every call, so when no usable lsid is found the cookie string
 * starts directly with its attributes. A subclass supplies onReceive, because the class is
 * abstract.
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
 * Referrer受取用のクラス。
 * 
 * referrerからlsidを取り出してCookieにセットし、インストールビーコンを送信します。
 * 
 * 　【取得できるクッキー】<br />
 * 　- cookie名 : lsid <br />
 */
public abstract class TLCReferrerReceiver extends BroadcastReceiver {

	/**
	 * cookie取得のためのURLクエリに使用されるキー
	 */
	static final String LSID_QUERY_STR = "lsid";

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
		// "referrer"からreferrerを抜き出す
		Bundle extras = intent.getExtras();
		String referrer = extras.getString("referrer");

		// Holds "lsid=<value>" or "" when no acceptable lsid is found.
		String lsid_string = getLsid(referrer);

		// cookieマネージャのインスタンス取得
		CookieSyncManager.createInstance(context);
		// CookieSyncManager.createInstance must come before CookieSyncManager.getInstance() in the
		// sync step, which throws IllegalStateException otherwise.
		CookieManager cookieManager = CookieManager.getInstance();

		// cookie生成
		cookieManager.setCookie(CookieInfo.COOKIE_URL.getValue(), lsid_string + "; " + CookieInfo.DOMAIN_KEY.getValue() + "="
		        + CookieInfo.DOMAIN_VALUE.getValue() + "; " + CookieInfo.EXPIRES_KEY.getValue() + "="
		        + CookieExpires.COOKIE_EXPIRES.getValue() + "; " + CookieInfo.PATH_KEY.getValue() + "="
		        + CookieInfo.PATH_VALUE.getValue());

		// cookie同期
		CookieSyncManager.getInstance().sync();

		webBeacon(context);
	}

	/**
	 * getLsid
	 * 
	 * @param referrer
	 * @return "lsid=値"の文字列。見つからない場合は空文字
	 */
	private String getLsid(String referrer) {
		// The referrer is parsed as an '&'-separated query of key=value pairs, without
		// URL-decoding.
		String referrerParams[] = referrer.split("&");

		// 返却用変数
		String ret = "";
		for (int i = 0; i < referrerParams.length; i++) {
			// A limit of -1 keeps a trailing empty string, so "lsid=" gives ["lsid", ""], while a
			// bare "lsid" gives one element and is handled by the length check.
			String refParamSet[] = referrerParams[i].split("=", -1);

			// Keys match without regard to case, and only the first lsid parameter counts. The
			// loop stops there even if its value is rejected.
			if (refParamSet[0].equalsIgnoreCase(CookieInfo.LSID_KEY.getValue())) {
				String value = refParamSet.length >= 2 ? refParamSet[1] : "";
				if (isCookieValue(value)) {
					// The key is lowercased, so "utm_source=x&LSID=abc" returns "lsid=abc". A
					// value after a second '=' is dropped, because only element 1 is used.
					ret = refParamSet[0].toLowerCase() + "=" + value;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * No null check is needed, because getLsid always passes a non-null string.
	 */
	private static boolean isCookieValue(String value) {
		return value.indexOf(';') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0;
	}

	/**
	 * インストールビーコンを送信する
	 * 
	 * @param context
	 */
	private void webBeacon(Context context) {
		TapSDKBeacon bcon = new TapSDKBeacon(context);
		bcon.setURL(BeaconURL.APPLICATION_INSTALL_URL.getValue());
		bcon.setEvent(BeaconURL.APPLICATION_INSTALL_URL.getCode());
		bcon.beaconDispatch();
	}
}
