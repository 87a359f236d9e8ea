package com.tellelio.gaia.android.sdk;

/**
 * SDKのキー管理クラス
 * <br>
 * Holds no key: the consumer and Qualefen key getters answer the empty string, so the OAuth
 * consumer is the empty key. The initial vectors and the Qualefen application id are plain
 * protocol values used as they are.
 */
public class KeyManager {

	private static final String SSO_VECTOR = "gaiaSsoVector016";
	private static final String SHOP_VECTOR = "gaiaShopVector16";
	private static final String MALL_VECTOR = "gaiaMallVector16";
	private static final String QUALEFEN_APL_ID = "A10078";

	private static KeyManager instance = new KeyManager();

	private KeyManager() {
	}

	public static KeyManager _getInstance() {
		return instance;
	}

	public void _init() {
	}

	public String _goGetConsumerKey() {
		return "";
	}

	public String _goGetSecretKey() {
		return "";
	}

	public String _goGetQualefenKey() {
		return "";
	}

	public String _goGetQualefenSecret() {
		return "";
	}

	public String _goGetQualefenAplId() {
		return QUALEFEN_APL_ID;
	}

	public String _goGetSsoVector() {
		return SSO_VECTOR;
	}

	public String _goGetShopVector() {
		return SHOP_VECTOR;
	}

	public String _goGetMallVector() {
		return MALL_VECTOR;
	}
}
