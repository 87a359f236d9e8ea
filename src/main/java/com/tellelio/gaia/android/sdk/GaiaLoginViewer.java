/*
 * Routing activity that reads the sso_flag cookie for the configured cookie domain and then
 * finishes itself. If the flag is "0", it forwards to SsoActivity. Otherwise, including when the
 * cookie or environment is absent, it restarts the app's launch activity with CLEAR_TOP.
 */
package com.tellelio.gaia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class GaiaLoginViewer extends Activity {
	/**
	 * 
	 * Activityライフサイクル
	 * sso_flag Cookieの値に応じて、SSO画面／アプリの起動画面へ遷移。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("0".equals(getCookieFromCookieManager(this, "sso_flag"))) {
			// The incoming intent is reused, so its extras reach SsoActivity. Only its target
			// class changes.
			Intent i = getIntent();
			i.setClassName(getApplicationContext(),
					"com.tellelio.gaia.android.platform.entagjp.login.SsoActivity");
			startActivity(i);
		} else {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
	}

	/**
	 * CookieManagerに保存されたCookieから、指定したキーの値を取得します。
	 *
	 * @param ctx	Activityクラスのcontext
	 * @param key	Cookieのキー
	 * @return Cookieの値（見つからない場合はnull）
	 */
	private String getCookieFromCookieManager(Context ctx, String key) {
		if(GaiaFactory.getGaia().getEnvironment() != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = null;
			// A CookieSyncManager instance must exist before CookieManager is used on older
			// Android versions.
			CookieSyncManager.createInstance(ctx);
			cookie = cookieManager.getCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));

			if(cookie != null) {
				String[] datas = cookie.split(";");

				for(String data : datas) {
					String[] param = data.split("=");

					// A value containing "=", such as "a=b=c", splits into more than two parts and
					// is skipped, so the lookup returns null.
					if(param.length == 2 && key.equals(param[0].trim())) {
						return param[1].trim();
					}
				}
			}
		}

		return null;
	}

}
