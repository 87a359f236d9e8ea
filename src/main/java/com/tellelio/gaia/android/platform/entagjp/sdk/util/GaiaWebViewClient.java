/*
 * Intercepts WebView navigations. URL prefixes are looked up by resource name in
 * GaiaResourceManager on every call, and a matching URL is consumed by returning true, so the
 * WebView does not load it. The checks run in a fixed order (return to app, logout, then external
 * apps), so the first matching prefix wins.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * GAIA共通のWebViewClient
 * <br>
 * アプリ復帰(move_app_url)、ログアウト(oauth_logout_url)、
 * 外部アプリ向けURL(mailto:, tel:, market://, game://, suica)を処理する。
 * それ以外(http/https等)はfalseを返し、サブクラスとWebViewに任せる。
 */
public class GaiaWebViewClient extends WebViewClient {

	private Context context;

	public GaiaWebViewClient(Context context) {
		this.context = context;
	}

	/**
	 * @return true:処理済み false:未処理
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		GaiaResourceManager rm = GaiaResourceManager._getInstance();

		// アプリへ戻る
		if (url.startsWith(rm._getString("move_app_url"))) {
			// Finishing needs an Activity. With any other Context the URL is still consumed, but
			// no screen closes.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return true;
		}

		// ログアウト
		if (url.startsWith(rm._getString("oauth_logout_url"))) {
			// Only clears the access-token flag on the shared Gaia instance; the WebView is not
			// navigated anywhere.
			GaiaFactory.getGaia().setGotAccessToken(false);
			return true;
		}

		// 外部アプリで開く
		if (url.startsWith(rm._getString("mailto_url"))
				|| url.startsWith("tel:")
				|| url.startsWith(rm._getString("market_url"))
				|| url.startsWith(rm._getString("game_app_url"))
				|| url.startsWith(rm._getString("suica_app_url"))) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// With no app to handle the URL, the failure is only logged, and the URL still
				// counts as handled, so the WebView does not try to load it.
				GaiaLogUtil.d("GaiaWebViewClient no activity for " + url);
			}
			return true;
		}

		// Every other URL, such as http or https, is loaded by the WebView itself.
		return false;
	}
}
