/*
 * Groups the SDK's fixed strings as enums, each holding its value behind a getter. The receivers
 * and the URL scheme manager combine CookieInfo keys and values with CookieExpires into cookie
 * strings, and take beacon paths and event codes from BeaconURL.
 */
package jp.co.velmetia.util;

/**
 * 定数クラス
 */
public class TapSDKConstraints {

	/**
	 * TapSDKのバージョン情報
	 */
	public enum ModuleVersion {
		VERSION("2.1.1");

		private String value;

		private ModuleVersion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * クッキー情報
	 */
	public enum CookieInfo {
		/**
		 * COOKIE_URL is the URL passed to CookieManager.setCookie, while DOMAIN_VALUE, with its
		 * leading dot, goes into the domain attribute.
		 */
		COOKIE_URL("tlc.qualefen.com"), 
		LSID_KEY("lsid"), 
		DOMAIN_KEY("domain"), 
		PATH_KEY("path"), 
		MAX_AGE_KEY("max-age"), 
		EXPIRES_KEY("expires"), 
		DOMAIN_VALUE(".qualefen.com"), 
		PATH_VALUE("/"), 
		MKTID_KEY("mktid");

		private String value;

		private CookieInfo(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * ビーコンポスト先のURL情報
	 */
	public enum BeaconURL {
		/**
		 * The constructor takes the code first and the path second, so getCode() yields "0", "1"
		 * or "2" and getValue() the path. Callers pass these to setEvent and setURL respectively.
		 */
		APPLICATION_INSTALL_URL("0", "TapSdk/ApplicationInstallEvent"),

		APPLICATION_START_URL("1", "TapSdk/ApplicationStartEvent"),

		APPLICATION_UPDATE_URL("2", "TapSdk/ApplicationReplacedEvent");

		private String value;
		private String code;

		private BeaconURL(String code, String value) {
			this.code = code;
			this.value = value;
		}

		public String getCode() {
			return this.code;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * クッキーの期限
	 */
	public enum CookieExpires {
		/**
		 * The cookie builders insert this string as-is after "expires=", so it must stay in the
		 * HTTP-date form that cookie parsers expect.
		 */
		COOKIE_EXPIRES("Tue, 31 Dec 2030 00:00:00 GMT");

		private String value;

		private CookieExpires(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
}
