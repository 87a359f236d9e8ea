/*
 * Provides shared helpers that report the app's version code and the OS release, look up keys in a
 * "tapsdk" resource bundle, and read lsid and mktid back out of a cookie string. The parsers
 * expect the joined "lsid=...&mktid=..." value that the receivers write. getLsid and getMktid are
 * instance methods, while the rest are static.
 */
package jp.co.velmetia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ResourceBundle;

import jp.co.velmetia.util.TapSDKConstraints.CookieInfo;

/**
 * 共通用のUtilsクラス
 *
 */
public class TapSDKUtils {
	/** The Constant PROPERTIES_FILENAME. */
	private static final String PROPERTIES_FILENAME = "tapsdk";

	/**
	 * getApplicationiVersionNumber
	 * 
	 * アプリのバージョンNoを返す（パッケージの情報から取得）
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationiVersionNumber(Context context) {
		PackageManager pm = context.getPackageManager();
		String ret = "";
		try {
			// Returns versionCode as a decimal string, or "" if the own package cannot be found.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			ret = Integer.toString(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * getOSReleaseNumber
	 * 
	 * OSのリリースNo.を返す
	 * 
	 * @return
	 */
	public static String getOSReleaseNumber() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * getTapSdkProperties
	 * 
	 * tapsdk.propertiesに登録されているプロパティーの値をkeyから取得する。取得できない場合は空文字
	 * 
	 * @param key
	 * @return
	 */
	public static String getTapSdkProperties(String key) {
		String ret = "";
		try {
			// ResourceBundle.getBundle looks up "tapsdk" on the classpath, and any failure, such
			// as a missing bundle or key, is printed and yields "".
			ResourceBundle resourceBundle = ResourceBundle.getBundle(PROPERTIES_FILENAME);
			ret = resourceBundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/** The Constant QUERY_STR_AND. */
	static final String QUERY_STR_AND = "&";

	/** The Constant QUERY_STR_EQUAL. */
	static final String QUERY_STR_EQUAL = "=";

	/** The Constant QUERY_STR_SEMICOLON. */
	static final String QUERY_STR_SEMICOLON = ";";

	/**
	 * クッキーからlsidを取得する
	 * 
	 * @param Cookie クッキー文字列
	 */
	public String getLsid(String Cookie) {
		// 返却用変数
		String ret = "";
		// A null cookie string returns "".
		if (Cookie != null) {
			// This splits on ';' only, so the lsid entry keeps its "&mktid=..." tail until the
			// split on '&' below.
			String cookieParams[] = Cookie.split(QUERY_STR_SEMICOLON);
			for (int i = 0; i < cookieParams.length; i++) {
				String cookieParamSet[] = cookieParams[i].split(QUERY_STR_EQUAL, -1);
				// Trimming is needed because entries after the first ';' begin with a space in
				// "a=1; b=2" style cookie strings.
				if (cookieParamSet[0].trim().equalsIgnoreCase(CookieInfo.LSID_KEY.getValue())) {
					ret = cookieParamSet.length >= 2 ? cookieParamSet[1] : "";
					break;
				}

			}
			// For "lsid=abc&mktid=9; x=y", the entry "lsid=abc&mktid=9" splits on '=' into
			// ["lsid", "abc&mktid", "9"], giving "abc&mktid", and this split cuts it to "abc".
			// When no lsid is found, "" splits to [""] and "" is returned.
			cookieParams = ret.split(QUERY_STR_AND, -1);
			ret = cookieParams[0];
		}
		return ret;
	}

	/**
	 * クッキーからmktidを取得する
	 * 
	 * @param Cookie クッキー文字列
	 */
	public String getMktid(String Cookie) {
		// 返却用変数
		String ret = "";
		if (Cookie != null) {
			// Splits on '&' as well as ';', matching the joined value the install receiver
			// writes, so "lsid=abc&mktid=9; other=x" gives "9".
			String cookieParams[] = Cookie.split(QUERY_STR_AND + "|" + QUERY_STR_SEMICOLON);

			// The split pattern is the regex "&|;", and the first entry whose trimmed key equals
			// "mktid", ignoring case, wins.
			for (int i = 0; i < cookieParams.length; i++) {
				String cookieParamSet[] = cookieParams[i].split(QUERY_STR_EQUAL, -1);

				if (cookieParamSet[0].trim().equalsIgnoreCase(CookieInfo.MKTID_KEY.getValue())) {
					// "mktid=" or a bare "mktid" gives "", because of the limit of -1 and the
					// length check.
					ret = cookieParamSet.length >= 2 ? cookieParamSet[1] : "";
					break;
				}
			}
		}
		return ret;
	}

}
