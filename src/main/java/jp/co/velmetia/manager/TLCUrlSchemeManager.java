/*
 * Copies lsid and mktid from the query of the data URI on a launching intent into a WebView
 * cookie, using key names and cookie attributes from TapSDKConstraints. Nothing is written unless
 * lsid is present and non-empty and neither value could end the cookie early.
 */
package jp.co.velmetia.manager;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import jp.co.velmetia.util.TapSDKConstraints.CookieExpires;
import jp.co.velmetia.util.TapSDKConstraints.CookieInfo;

public class TLCUrlSchemeManager {
	
	/**
	 * setCookieFromUrl
	 * URLスキームから流入された場合のCookieセット用のＩＦになります。
	 * 
	 * @param		intent		インターセプトの上、URLスキームによってアクティビティを起動した時のＩＮＴＥＮＴ
	 * @param		cookieMng	ＷｅｂＶｉｅｗで使用しているＣｏｏｋｉｅの管理クラス
	 */
	public static void setCookieFromUrl( Intent intent , CookieManager cookieMng ){
		String lsid = "";
		String mktid = "";
		
		Uri uri = intent.getData();
		// Without a data URI no cookie is written.
		if( uri != null ) {
			lsid = uri.getQueryParameter( CookieInfo.LSID_KEY.getValue() );
			mktid = uri.getQueryParameter( CookieInfo.MKTID_KEY.getValue() );
			// mktid is optional here, so a null mktid passes isCookieValue and is simply left out
			// of the cookie.
			if (lsid != null && lsid.length() > 0 && isCookieValue(lsid) && isCookieValue(mktid)) {
				// For a URI ending "?lsid=abc&mktid=9" the value becomes "lsid=abc&mktid=9;
				// domain=...; expires=...; path=/", the same joined form the install receiver
				// writes.
				cookieMng.setCookie(
						CookieInfo.COOKIE_URL.getValue(),
						CookieInfo.LSID_KEY.getValue() + "=" + lsid +
						( mktid != null ? "&" + CookieInfo.MKTID_KEY.getValue() + "=" + mktid : "" ) + "; " + 
						CookieInfo.DOMAIN_KEY.getValue() + "=" + CookieInfo.DOMAIN_VALUE.getValue() + "; " + 
						CookieInfo.EXPIRES_KEY.getValue() + "=" + CookieExpires.COOKIE_EXPIRES.getValue() + "; " + 
						CookieInfo.PATH_KEY.getValue() + "=" + CookieInfo.PATH_VALUE.getValue());
			}
		}
	}

	/**
	 * A ';', CR or LF would end the value or break the cookie header, so any of them rejects the
	 * value, while null counts as acceptable.
	 */
	private static boolean isCookieValue( String value ){
		return value == null || ( value.indexOf( ';' ) < 0 && value.indexOf( '\r' ) < 0 && value.indexOf( '\n' ) < 0 );
	}
}
