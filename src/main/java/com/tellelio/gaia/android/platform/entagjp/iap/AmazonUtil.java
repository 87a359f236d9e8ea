/*
 * Reports an Amazon in-app purchase to a settlement server and keeps purchase-related strings in a
 * private SharedPreferences file. giveCoin reads the iai_mtisess session cookie from the WebView
 * cookie store and copies it into an Apache HttpClient cookie. It then signs the order fields plus
 * the consumer secret with an MD5 hex digest, builds a query-string URL and sends it through
 * doGet. The three preference helpers all open the same file, AMAZONPREFERKEY, and the key
 * constants name entries that callers store there.
 */
package com.tellelio.gaia.android.platform.entagjp.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public class AmazonUtil {

	/**
	 * Name of the SharedPreferences file used by all three preference helpers.
	 */
	public static final String AMAZONPREFERKEY = "amazoniappre";

	public static final String currentUserKey = "currentUser";

	public static final String currentOrderKey = "currentOrder";

	public static final String amazonOrdersKey = "amazonOrders";

	/**
	 * Uses commit rather than apply, so the write finishes before returning and the boolean
	 * reports whether it was persisted.
	 */
	public static boolean saveToSharedPreferences(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(AMAZONPREFERKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean removeFromSharedPreferences(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(AMAZONPREFERKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		return editor.commit();
	}

	public static String getFromSharedPreferences(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(AMAZONPREFERKEY, Context.MODE_PRIVATE);
		// A key that was never saved, or was removed, comes back as null.
		String returnStr = preferences.getString(key, null);
		return returnStr;
	}

	/**
	 * Returns true only when the server answers 200 with a body of "OK". A missing MD5 provider,
	 * an encoding failure, a non-200 status or a network error each return false.
	 */
	public static boolean giveCoin(Context ctx, String entagOrderId, String amazonProdId, String amazonUserId, String purchaseToken) {

		GaiaLogUtil.d("giveCoin = [" + entagOrderId + "][" + amazonProdId + "][" + amazonUserId + "]["
				+ purchaseToken + "]");

		String iaiCoockie = getCookieFromCookieManager(ctx, "iai_mtisess");
		BasicClientCookie cookiee = new BasicClientCookie("iai_mtisess", iaiCoockie);
		// The domain is set both on the cookie and as an explicit domain attribute, taken from the
		// gaia_cookie_domain resource.
		cookiee.setDomain(GaiaResourceManager._getInstance()._getString("gaia_cookie_domain"));
		cookiee.setAttribute(ClientCookie.DOMAIN_ATTR, cookiee.getDomain());
		cookiee.setPath("/");
		ArrayList<BasicClientCookie> cookieList = new ArrayList<BasicClientCookie>();
		cookieList.add(cookiee);
		
		String ua = GaiaFactory.getGaia().getUserAgent();

		byte[] digest;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The signature input is the five values joined with no separators, in this fixed
			// order, with the consumer secret last. The bytes use the platform default charset.
			md.update((entagOrderId + amazonProdId + amazonUserId + purchaseToken + GaiaFactory.getGaia()
					.getConsumerSecret()).getBytes());
			digest = md.digest();
		} catch (NoSuchAlgorithmException nsE) {
			GaiaLogUtil.d("giveCoin failed NoSuchAlgorithmException . " + nsE);
			return false;
		}

		String url = GaiaResourceManager._getInstance()._getString("gaia_settle_amazon_settle_api_url") + "?";

		try {
			url += "entag_order_id=" + URLEncoder.encode(entagOrderId, "UTF-8");
			url += "&amazon_sku=" + URLEncoder.encode(amazonProdId, "UTF-8");
			url += "&amazon_user_id=" + URLEncoder.encode(amazonUserId, "UTF-8");
			url += "&amazon_purchase_token=" + URLEncoder.encode(purchaseToken, "UTF-8");
			// MD5 yields 16 bytes, so the sig parameter is 32 hex characters.
			url += "&sig=" + URLEncoder.encode(new String(GaiaHex._encodeHex(digest)), "UTF-8");
		} catch (UnsupportedEncodingException unEE) {
			GaiaLogUtil.d("giveCoin failed UnsupportedEncodingException . " + unEE);
			return false;
		}

		GaiaLogUtil.d("Amazon-IAP url = " + url);

		String res = doGet(url, ua, cookieList);

		GaiaLogUtil.d("Amazon-IAP url response = " + res);

		// Trimming accepts "OK" followed by a newline. The null that doGet returns on any failure
		// gives false.
		return (res != null && res.trim().equals("OK") ? true : false);
	}

	/**
	 * Splits the cookie header on ';' and each pair on '='. For "a=1; iai_mtisess=xyz" this
	 * returns "xyz". A pair whose value itself contains '=' splits into more than two parts and is
	 * skipped. Returns null when the environment is null, no cookies exist, or the key is absent.
	 */
	private static String getCookieFromCookieManager(Context ctx, String key) {
		if (GaiaFactory.getGaia().getEnvironment() != null) {
			CookieManager clearCookieManager = CookieManager.getInstance();
			// Creates the CookieSyncManager before reading, because older Android requires this
			// instance to exist for WebView cookie access.
			CookieSyncManager.createInstance(ctx);
			// [必須] cookieを読み込む
			String cookiess = clearCookieManager.getCookie(GaiaResourceManager._getInstance()._getString(
					"gaia_cookie_full_domain"));
			if (cookiess != null) {
				String[] split = cookiess.split(";");
				for (String sp : split) {
					String[] split2 = sp.split("=");
					if (split2.length == 2 && key.equals(split2[0].trim())) {
						return split2[1].trim();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Uses a fresh client for each call, so only the given cookies and User-Agent go with the
	 * request. A non-200 status is thrown so that it reaches the same logging catch as network
	 * errors, and the method returns null. The finally block always shuts down the connection
	 * manager.
	 */
	private static String doGet(String url, String ua, ArrayList<BasicClientCookie> cockies) {
		DefaultHttpClient client = new DefaultHttpClient();
		String res = null;
		try {
			HttpGet method = new HttpGet(url);
			method.setHeader("User-Agent", ua);
			for (BasicClientCookie cookie : cockies) {
				client.getCookieStore().addCookie(cookie);
			}

			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			GaiaLogUtil.d("Amazon  http status : " + status);

			if (status == 200) {
				res = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				throw new Exception("status code is not 200!");
			}
		} catch (Exception ex) {
			GaiaLogUtil.d("AmazonUtil doGet Failed. " + ex);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return res;
	}

}
