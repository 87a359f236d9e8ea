package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen.ApiUtils;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * モピタ連携のユーティリティークラスです.
 */
public class QualefenUtils {

	private static final String URL_KICK_CALLBACK_WITH_SESSION_BASE = "qualefen://M00001.qualefen.com/CallbackWithSession";
	private static final String URL_KICK_CREATE_SHORTCUT_BASE = "qualefen://M00001.qualefen.com/CreateExtAplShortcut";

	public static final String QUALEFEN_APL_PACKAGE = "jp.co.velmetia.sci.iai.apl.qualefen";
	public static final int QUALEFEN_APL_MIN_VERSION = 12;
	public static final String EXTRA_IAI_FROM_M00001 = "jp.co.velmetia.sci.iai.IAI_FROM_M00001";

	/* リクエストパラメータのキー */
	private static final String REQUEST_PAR_MTI_SESS     = "mtisess";
	private static final String REQUEST_PAR_MARKETID = "marketId";
	private static final String REQUEST_PAR_APPID        = "applyId";

	/**
	 * モピタの存在確認.
	 */
	public static boolean _existsQualefenApl(Context context) {
		// A missing package returns false; otherwise the version code must be at least 12, so 11
		// fails and 12 passes.
		int ver = -1;
		try {
			ver = context.getPackageManager().getPackageInfo(QualefenUtils.QUALEFEN_APL_PACKAGE,
					PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return (QualefenUtils.QUALEFEN_APL_MIN_VERSION <= ver);
	}

	/**
	 * モピタ経由の起動かどうか判断する.
	 */
	public static boolean _fromQualefenApl(Intent intent)	{
		// hasExtra alone is not enough; the extra must also be true, and a non-boolean value
		// counts as false.
		return intent.hasExtra(QualefenUtils.EXTRA_IAI_FROM_M00001)
				&& intent.getBooleanExtra(QualefenUtils.EXTRA_IAI_FROM_M00001, false);
	}

	/**
	 * モピタIntentからセッションIDを取得する.
	 */
	public static String _getIaiMtisess(Context context, Intent intent, String key, String iv)	{
		byte[] encrypted_iai_mtisess = intent.getByteArrayExtra("jp.co.velmetia.sci.iai.IAI_MTISESS");
		// The session arrives as an encrypted byte array and is decrypted with the given key and
		// iv; null when the extra is absent.
		return encrypted_iai_mtisess == null ? null : CryptUtils._decrypt(encrypted_iai_mtisess, key, iv);
	}

	/**
	 * モピタに処理を戻す.
	 */
	public static void _kickCallbackWithSession(Context context, String apId, boolean withShortcut){
		// Passes "-" as the resource id.
		_kickCallbackWithSession(context, apId, "-", withShortcut);
	}

	/**
	 * モピタに処理を戻す.
	 */
	public static void _kickCallbackWithSession(Context context, String apId, String resId, boolean withShortcut){
		// Builds base/apId/resId/flag/, so apId "A1", resId "-" and a shortcut give base +
		// "/A1/-/1/".
		String url = String.format("%s/%s/%s/%s/",
				URL_KICK_CALLBACK_WITH_SESSION_BASE,
				apId,
				resId,
				withShortcut ? "1" : "0");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * ショートカット生成.
	 */
	public void _kickCreateShortcut(Context context, String apId){
		// Produces base + "/A1/" for apId "A1" and opens it with a view intent.
		String url = String.format("%s/%s/",
				URL_KICK_CREATE_SHORTCUT_BASE,
				apId);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * インストール通知.
	 */
	public static void informInstalled(Context ctx)	{

		String market = GaiaFactory.getGaia().getDlMarket();
		// Runs only for the "default" and "qualefen" markets.
		if("default".equals(market)
				|| "qualefen".equals(market)){
			String appId = null;
			// An id of 0 means no site id, leaving appId null.
			if(GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0){
				appId = ctx.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
			}
			String iai_mtisess = GaiaEntagJpUtil._getCookieFromCookieManager(
					ctx,
					"iai_mtisess",
					GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));

			// A missing or empty app id or session cookie skips the call.
			if(appId == null || "".equals(appId) || iai_mtisess == null || "".equals(iai_mtisess)){
				return;
			}

			Map<String, Object> request = new HashMap<String, Object>();
			request.put(REQUEST_PAR_MTI_SESS, iai_mtisess);
			request.put(REQUEST_PAR_MARKETID, "MKT00001");
			request.put(REQUEST_PAR_APPID, appId);
			ApiUtils.callApi(
					GaiaResourceManager._getInstance()._getString("qualefen_restore_url"),
					request);
		}

	}
}
