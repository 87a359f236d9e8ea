/*
 * Wraps a Beacon from the tap SDK library, filtering caller parameters and adding fixed system
 * parameters before sending. Callers set a URL, an optional event and parameters in any order,
 * then call beaconDispatch. It adds EVENT, lsid, OS release, app version, application kind and SDK
 * version in that order, then dispatches. Caller keys matching a reserved name are silently
 * dropped, while the system setters write to the Beacon directly and bypass that filter, and
 * opt-in calls go straight to the Beacon.
 */
package jp.co.velmetia.beacon;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qualefen.tap.sdk.android.Beacon;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.velmetia.util.TapSDKConstraints;
import jp.co.velmetia.util.TapSDKUtils;

public class TapSDKBeacon {

	// ------------------------------------------------
	// ------------------ Constants -------------------
	// ------------------------------------------------

	/* ビーコンパラメータ名定義 */
	static final String LSID_PARAM_NAME = "lsid";
	/**
	 * Reserved parameter names: addParameter(String, String) rejects each of these, ignoring case,
	 * together with the names declared below.
	 */
	static final String EVENT_PARAM_NAME = "EVENT";
	static final String OS_RELEASE_NUMBER_PARAM_NAME = "OS-RELEASE-NUMBER";
	static final String APPLI_VERSION_CODE_PARAM_NAME = "APPLI-VERSION-CODE";
	static final String APPLI_KIND = "APPLI-KIND";
	/**
	 * Application kind sent when no market id value is obtained from the cookie.
	 */
	private static final String APPLI_KIND_VALUE_ANDROID_MARKET = "01";
	static final String SDK_VERSION = "TLCSDK_VER";

    /* SDK予約語パラメータ */
    static final String DEFAULT_KTR_SITE = "ktr_site";
    static final String DEFAULT_KTR_UID = "ktr_uid";
    static final String DEFAULT_KTR_URL = "ktr_url";
    static final String DEFAULT_TRANS = "__trans";
    static final String DEFAULT_OPTFLG = "__optflg";
    static final String DEFAULT_TIMESTAMP = "__timestamp";
    static final String DEFAULT_APPVER = "__appver";

	// ------------------------------------------------
	// ------------------- Variables ------------------
	// ------------------------------------------------

	/* コンテキスト */
	private Context context = null;

	/* ビーコンにセットするイベントパラメータ */
    private String bconParamEvent = null;

    /**
     * Created in the constructor and never replaced, so every setter on one instance adds to the
     * same Beacon.
     */
    private Beacon bcon = null;

	// ------------------------------------------------
	// ---------------------- New ---------------------
	// ------------------------------------------------

    public TapSDKBeacon(Context context) {
    	this.context = context;
    	// The wrapper classes construct a new instance per call, so a new Beacon is also built
    	// each time.
    	this.bcon = new Beacon(this.context);
    }

	// ------------------------------------------------
	// ----------------- Public Methods ---------------
	// ------------------------------------------------

    /**
     * オプトインフラグを保持する.
     * オプトインフラグをステートとして保持する。
     * このメソッドの呼び出しだけでは、ビーコンは発信されない。
     *
     * @param flg オプトインフラグ
     */
    public void setOptIn(boolean flg){
    	// Sends nothing; whether the flag outlives this instance depends on Beacon.
    	this.bcon.setOptIn(flg);
    }

    /**
     * 保持しているオプトインフラグを返すメソッド.
     *
     * @return 保持しているオプトインフラグ
     */
    public boolean getOptIn(){
    	return this.bcon.getOptIn();
    }

	/**
	 * オプトイン設定が変更された日時を返すメソッド
	 *
	 * @return 設定日時
	 */
	public Date getOptInDate(){
		return this.bcon.getOptInDate();
	}

	/**
	 * ビーコンイベントを保持するメソッド
	 *
	 * このメソッドの呼び出しだけでは、ビーコンは発信されない。
	 *
	 * @param event ビーコンイベント
	 */
	public void setEvent(String event){
		// Kept here rather than on the Beacon until beaconDispatch, which adds it only when
		// non-null.
		this.bconParamEvent = event;
	}

	/**
	 * URLをセットするメソッド
	 *
	 * @param url URL
	 */
	public void setURL(String url){
		this.bcon.setUrl(url);
	}

    /**
     * ビーコンにパラメータをセットするメソッド.
     *
     * 引数のHashMapに保持したパラメータを全てセットする。
     * 指定されたパラメータがNullの場合は、ビーコンパラメータを作成しない。
     *
     * @param paramMap 呼び出し元で保持したパラメータMap.
     */
    public void addParameter(HashMap<String, String> paramMap){

    	if(paramMap == null){
    		return;
    	}

    	Iterator<String> iteParamKeys = paramMap.keySet().iterator();
    	String paramKey;
    	while(iteParamKeys.hasNext()){
    		paramKey = iteParamKeys.next();
    		// Each entry goes through the filtering overload, so reserved keys in the map are
    		// skipped one by one while the rest are still added.
    		this.addParameter(paramKey, paramMap.get(paramKey));
    	}
    }

    /**
     * ビーコンにパラメータをセットするメソッド.
     *
     * 以下のパラメータは上書き不可
     * ・キー名がブランク
     * ・lsid
     * ・EVENT
     * ・OS-RELEASE-NUMBER
     * ・APPLI-VERSION-CODE
     * ・APPLI-KIND
     * ・TLCSDK_VER
     * ・__appver
     * ・ktr_site
     * ・ktr_uid
     * ・ktr_url
     * ・__optflg
     * ・__timestamp
     * ・__trans
     *
     * @param paramKey ビーコンパラメータ名
     * @param paramValue ビーコンパラメータ値
     */
    public void addParameter(String paramKey, String paramValue){

    	// ブランク判定用にキーを変換
    	String trimmedKey = paramKey == null ? "" : paramKey.trim();

    	// 上書き禁止パラメータが指定されたら、何もせず return;
    	if(trimmedKey.equals("") ||
    			paramKey.equalsIgnoreCase(LSID_PARAM_NAME) ||
    			paramKey.equalsIgnoreCase(EVENT_PARAM_NAME) ||
    			paramKey.equalsIgnoreCase(OS_RELEASE_NUMBER_PARAM_NAME) ||
    			paramKey.equalsIgnoreCase(APPLI_VERSION_CODE_PARAM_NAME) ||
    			paramKey.equalsIgnoreCase(APPLI_KIND) ||
    			paramKey.equalsIgnoreCase(SDK_VERSION) ||
    			paramKey.equalsIgnoreCase(DEFAULT_APPVER) ||
    			paramKey.equalsIgnoreCase(DEFAULT_KTR_SITE) ||
    			paramKey.equalsIgnoreCase(DEFAULT_KTR_UID) ||
    			paramKey.equalsIgnoreCase(DEFAULT_KTR_URL) ||
    			paramKey.equalsIgnoreCase(DEFAULT_OPTFLG) ||
    			paramKey.equalsIgnoreCase(DEFAULT_TIMESTAMP) ||
    			paramKey.equalsIgnoreCase(DEFAULT_TRANS)){
    		// Example: "Lsid" or "event" match ignoring case and return here, and so does a null
    		// or whitespace-only key, which trims to ""; a null key never reaches equalsIgnoreCase
    		// because the blank test comes first.
    		return;
    	}

    	// Values are not checked, so a null value is passed on as is.
    	bcon.addParameter(paramKey, paramValue);
    }

	/**
	 * lsidをセットするメソッド
	 *
	 * Cookie Managerからlsidを取得後にビーコンにセットする。
	 */
	private void setLSIDToBeacon() {

		// ユーティリティクラスのインスタンスを取得
        TapSDKUtils utils = new TapSDKUtils();

        // Defaults to "", so the lsid parameter is added on every dispatch even when no cookie is
        // present.
        String lsid = "";
        String cookies = null;

    	CookieSyncManager.createInstance(this.context);
	    CookieSyncManager.getInstance().startSync();

	    CookieManager cookieManager = CookieManager.getInstance();

        // Cookies for the SDK's cookie URL; null means none are stored for it.
        cookies = cookieManager.getCookie(TapSDKConstraints.CookieInfo.COOKIE_URL.getValue());
        if(cookies != null){
        	lsid = utils.getLsid(cookies);
        }

    	// Written directly to the Beacon because the public addParameter would reject this
    	// reserved name.
    	bcon.addParameter(LSID_PARAM_NAME, lsid);
	}

	/**
	 * EVENTをセットするメソッド
	 *
	 * 保持しているEVENTがあればビーコンにセットする
	 */
	private void setEVENTToBeacon() {
		if(this.bconParamEvent != null){
	    	bcon.addParameter(EVENT_PARAM_NAME, this.bconParamEvent);
		}
	}


	/**
	 * AppliKindをセットするメソッド
	 *
	 * CookieからマーケットIDを取得し、取得できなければ既定値をセットする。
	 */
	private void setAppliKindToBeacon() {

		// ユーティリティクラスのインスタンスを取得
        TapSDKUtils utils = new TapSDKUtils();

        String appliKind = "";
        String dlMarketId = "";
        String cookies = null;

    	CookieSyncManager.createInstance(this.context);
	    CookieSyncManager.getInstance().startSync();

	    CookieManager cookieManager = CookieManager.getInstance();

       	cookies = cookieManager.getCookie(TapSDKConstraints.CookieInfo.COOKIE_URL.getValue());
        if(cookies != null){
        	dlMarketId = utils.getMktid(cookies);
        }

        // Falls back to "01" when no cookie was read or getMktid returns null or ""; any other
        // market id is sent unchanged.
        appliKind = (dlMarketId == null || "".equals(dlMarketId)) ? APPLI_KIND_VALUE_ANDROID_MARKET : dlMarketId;

    	bcon.addParameter(APPLI_KIND, appliKind);
	}

	/**
	 * アプリケーションバージョンをセットするメソッド<BR>
	 *
	 * ビーコンにセットするパラメータAPPLI-VERSION-CODEに<BR>
	 * アプリバージョンを指定<BR>
	 */
	private void setAppliVersionToBeacon() {
    	// Like the other system setters, this writes straight to the Beacon, bypassing the
    	// reserved-key filter.
    	bcon.addParameter(APPLI_VERSION_CODE_PARAM_NAME,
    			TapSDKUtils.getApplicationiVersionNumber(this.context));
	}

	/**
	 * OSバージョンをセットするメソッド<BR>
	 *
	 * ビーコンにセットするパラメータOS-RELEASE-NUMBERに<BR>
	 * 端末のOSリリース番号を指定<BR>
	 *
	 */
	private void setOSVersionNumberToBeacon() {
    	bcon.addParameter(OS_RELEASE_NUMBER_PARAM_NAME,
    			TapSDKUtils.getOSReleaseNumber());
	}

	/**
	 * TAP SDKモジュールバージョンをセットするメソッド<BR>
	 *
	 * ビーコンにセットするパラメータTLCSDK_VERに<BR>
	 * TAP SDKモジュールのバージョン情報を指定<BR>
	 *
	 */
	private void setTLCSDKVersion() {
    	// Last parameter added before beaconDispatch sends the Beacon.
    	bcon.addParameter(SDK_VERSION,
    			TapSDKConstraints.ModuleVersion.VERSION.getValue());
	}

	/**
	 * ビーコンを送信するメソッド<BR>
	 * ビーコンを発信する
	 *
	 */
	public void beaconDispatch(){

		// EVENTをセット
    	this.setEVENTToBeacon();

    	// LSIDをセット
    	this.setLSIDToBeacon();

    	// OSバージョンをセット
    	this.setOSVersionNumberToBeacon();

    	// アプリバージョンをセット
    	this.setAppliVersionToBeacon();

    	// AppliKind(マーケットID)をセット
    	this.setAppliKindToBeacon();

    	// TAP SDKモジュールのバージョンをセット
    	this.setTLCSDKVersion();

    	// ビーコン送信
        bcon.dispatch();
	}

}
