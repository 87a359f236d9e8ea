/*
 * Platform-specific Gaia SDK entry class. initAll stores the app identity and resource IDs,
 * decrypts the consumer credentials, and records version info, download market and the WebView
 * user agent, then starts a pull-info service. platformLogin checks the iai_mtisess cookie on a
 * worker thread, then, back on the caller's thread, chooses direct login, parent-app SSO or
 * broadcast-based game SSO. The SSO flows pass state through WebView cookies under
 * gaia_cookie_full_domain: sso_flag is polled every 500 ms, and a chosen app's session id is
 * copied into iai_mtisess before LoginManager starts.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.platform.entagjp.login.LoginManager;
import com.tellelio.gaia.android.platform.entagjp.login.SsoActivity;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaSubWebViewer;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabManager;
import com.tellelio.gaia.android.sdk.util.GaiaCipher;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaModeUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;
import com.tellelio.gaia.android.sdk.util.service.PullInfoService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Platform dependent Gaia SDK public class
 */
public class GaiaEntagJp extends GaiaEntagAdaptor {

	/**
	 * Session id stored by setPsid and returned unchanged by getPsid; nothing else in this class
	 * reads it.
	 */
	private String pSid;

	@Override
	public String getPsid() {
		return pSid;
	}

	@Override
	public void setPsid(String psid) {
		pSid = psid;
	}
	
	/**
	 * version of this SDK
	 * @return String sdk version
	 */
	@Override
	public String getVersion() {
		return GaiaConstants.GAIA_SDK_VERSION_4_ENTAG_JP;
	}
	
	@Override
	public String getUserAgent() {
		// Each field is prepended, so the final order is reversed from the code: with version code
		// 3 and name "1.2" the suffix reads "gaia_app_ver(3 1.2) gaia_dlm(<market>)
		// gaia_sdk(<version>) gaia_appid(<id>) <user_agent_add>". userAgent comes from initAll, so
		// initAll must run first.
		String add_param = (GaiaResourceManager._getInstance()
				._getString("user_agent_add"));
		add_param = "gaia_appid(" + mApplicationId + ") " + add_param;
		add_param = "gaia_sdk(" + this.getVersion() + ") " + add_param;
		add_param = "gaia_dlm(" + getDlMarket() + ") " + add_param;
		add_param = "gaia_app_ver("
				+ getAppVersionCode() + " "
				+ getAppVersionName() + ") " + add_param;

		if (GaiaModeUtil._isDebugMode()) {
			// In debug mode every "sdk" substring of the WebView user agent is replaced by a fixed
			// device token before the suffix is appended.
			return (userAgent.replace("sdk", "HTCX06HT")) + " " + add_param;
		} else {
			return (userAgent) + " " + add_param;
		}
	}

	/**
	 * Before SDK is used,Enable initialization
	 * 
	 * @param ctx
	 *            Context
	 * @param envId
	 *            application's environment
	 * @param appId
	 *            application's applicationId
	 * @param appName
	 * 			        application's full name
	 * @param appSiteId
	 * 			        application's site id
	 */
	@Override
	public void initAll(final Context ctx, final Integer envId,
			final Integer appId, final Integer appName, final Integer appSiteId) {

		GaiaModeUtil._initialize(ctx);

		// The resolved strings are stored here, while the raw resource IDs go to the shared
		// GaiaResourceIDManager below so other code can resolve them again.
		this.setResources(ctx.getResources());
		this.setEnvironment(ctx.getString(envId));
		this.setApplicationId(ctx.getString(appId));
		this.setApplicationFullName(ctx.getString(appName));
		this.setmApplicationPackageName(ctx.getPackageName());

		GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();
		resIDManager._setEnvironment(envId);
		resIDManager._setApplicationID(appId);
		resIDManager._setApplicationFullName(appName);
		// A null site ID is simply not set; hasParentApl and showSsoLoginDialog treat an ID of 0
		// as no site, which rules out parent-app and shop SSO.
		if(appSiteId != null){
			resIDManager._setApplicationSiteID(appSiteId);
		}

		// Drawables are looked up by name through getResourceId and cached as IDs in the shared
		// manager for use elsewhere.
		resIDManager._setGaiaLogo(getResourceId("gaia_logo", "drawable"));
		resIDManager._setGaiaLogoS(getResourceId("gaia_logo_s", "drawable"));
		resIDManager._setGaiaGame(getResourceId("gaia_game", "drawable"));
		resIDManager._setGaiaGameDim(getResourceId("gaia_game_dim",
				"drawable"));
		resIDManager._setGaiaMenu(getResourceId("gaia_menu", "drawable"));
		resIDManager._setGaiaMenuDim(getResourceId("gaia_menu_dim",
				"drawable"));
		resIDManager._setGaiaBar(getResourceId("gaia_bar", "drawable"));
		resIDManager._setGaiaClose(getResourceId("gaia_close", "drawable"));
		resIDManager._setGaiaCloseDim(getResourceId("gaia_close_dim",
				"drawable"));
		resIDManager._setGaiaHeader(getResourceId("gaia_header", "drawable"));
		resIDManager._setMenuBack(getResourceId("gaia_ic_menu_back", "drawable"));
		resIDManager
				._setMenuClose(getResourceId("gaia_ic_menu_close", "drawable"));
		resIDManager
				._setMenuMygame(getResourceId("gaia_ic_menu_mygame", "drawable"));
		resIDManager._setMenuRefresh(getResourceId("gaia_ic_menu_refresh",
				"drawable"));

		// Decrypt consumer key and secret
		KeyManager km = KeyManager._getInstance();
		// The key manager is initialised before its getters run. Each key is hex-decoded and then
		// AES-decrypted with the application ID, so setApplicationId above must already have run.
		km._init();
		this.setConsumer(
				GaiaCipher._decryptByAES(
						getApplicationId(),GaiaHex._decodeHex(km._goGetConsumerKey())),
				GaiaCipher._decryptByAES(
						this.getApplicationId(),GaiaHex._decodeHex(km._goGetSecretKey())));
		// Login starts with no access token recorded.
		this.setGotAccessToken(false);

		// application version
		try {
			// A failure here is only logged, so the version code and name keep their earlier
			// values and getUserAgent embeds them as they are.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			this.setAppVersionCode(Integer.valueOf(packageInfo.versionCode)
					.toString());
			this.setAppVersionName(packageInfo.versionName);
		} catch (Exception e) {
			GaiaLogUtil
					.e("===========get application versionCode VersionName failed ."
							+ e.getMessage());
		}

		try {
			ApplicationInfo appliInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
			// dl_market is optional meta-data; when it is missing or empty the stored market is
			// left unchanged.
			String market = appliInfo.metaData == null ? null : appliInfo.metaData.getString("dl_market");
			if (market != null && !"".equals(market)) {
				GaiaFactory.getGaia().setDlMarket(market);
				GaiaLogUtil.d("===========download market = " + market);
			}
		} catch (PackageManager.NameNotFoundException e) {
			GaiaLogUtil.d("initAll get dl_market NameNotFoundException : "
					+ e.getMessage());
		}

		// A throwaway WebView supplies the platform's default user agent string; constructing a
		// WebView requires the main thread, so initAll has to be called from it.
		String useragent = (new WebView(ctx)).getSettings().getUserAgentString();
		GaiaFactory.getGaia().setUserAgent(useragent);

		// Check billing supported
		if ("android".equals(GaiaFactory.getGaia().getDlMarket())) {
			// The billing check runs only when the market string is exactly "android".
			IabManager.startCheckBillingSupported(ctx);
		}

		// The service receives the pull-info URL from the resource strings as its "url" extra.
		Intent i = new Intent(ctx, PullInfoService.class);
		i.putExtra("url", GaiaResourceManager._getInstance()
				._getString("pull_infor_url"));
		ctx.startService(i);
	}

	/**
	 * There may be a need to exit method of SDK, Before exiting,
	 * it should invoke this method.
	 * 
	 * @param act
	 *            Activity
	 */
	@Override
	public void finish(Activity act) {
	}

	/**
	 * start a common WebViewer of SDK
	 * 
	 * @param act
	 *            Activity
	 * @param url url
	 */
	@Override
	public void startWebViewer(Activity act, String url) {
		// URLs meant for the sub viewer are handed to startSubWebViewer, which mirrors this check
		// the other way round; every other URL opens GaiaWebViewer.
		if (GaiaEntagJpUtil._isForSubWebViewerUrl(url)) {
			startSubWebViewer(act, url);
		} else {
			Intent intent = new Intent(act, GaiaWebViewer.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		}
	}

	/**
	 * start a sub WebViewer of SDK
	 * 
	 * @param act
	 *            Activity
	 * @param url
	 *            url
	 */
	@Override
	public void startSubWebViewer(Activity act, String url) {
		// URLs meant for the main viewer go back to startWebViewer; everything else opens
		// GaiaSubWebViewer with the URL as its "url" extra.
		if (GaiaEntagJpUtil._isForWebViewerUrl(url)) {
			startWebViewer(act, url);
		} else {
			Intent intent = new Intent(act, GaiaSubWebViewer.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		}
	}

	/**
	 * SDK login processing
	 * 
	 * @param act
	 *            Activity
	 * @param listener
	 *            GaiaEventListener
	 */
	@Override
	public void platformLogin(Activity act, final GaiaEventListener listener) {
		// SSO is enabled by the ENTAGJP_SSO meta-data boolean. It defaults to false, and a failed
		// package lookup also leaves it false.
		boolean is_sso = false;
		try {
			ApplicationInfo appliInfo = act.getPackageManager()
					.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			is_sso = appliInfo.metaData != null && appliInfo.metaData.getBoolean("ENTAGJP_SSO", false);
		} catch (PackageManager.NameNotFoundException e) {
			GaiaLogUtil.d("platformLogin::NameNotFoundException : "
					+ e.getMessage());
		}

		final Activity activity = act;
		// The Handler binds to the calling thread's Looper, so the decision below runs back on
		// that thread. platformLogin therefore has to be called from a Looper thread such as the
		// UI thread, because the branches show dialogs.
		final Handler han = new Handler();
		final boolean ssoFlag = is_sso;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The iai_mtisess session check runs on the worker thread, off the caller's
				// thread.
				final boolean isValid = GaiaEntagJpUtil._isQualefenSessionIdValid(
						GaiaFactory.getGaia().getUserAgent(),
						GaiaEntagJpUtil._getCookieFromCookieManager(
								activity.getApplicationContext(),
								"iai_mtisess",
								GaiaResourceManager._getInstance()
								._getString("gaia_cookie_full_domain")));

				han.post(new Runnable() {
					@Override
					public void run() {
						// A valid session always goes straight to login. Otherwise, with SSO
						// enabled, a usable parent app leads to searchParentApl and no parent app
						// leads to searchEntagJpGame; with SSO disabled, login starts directly.
						// Example: ENTAGJP_SSO true but no qualefen app leads to
						// searchEntagJpGame.
						if(isValid) {
							new LoginManager(activity, listener).startLogin();
						} else if(hasParentApl(activity.getApplicationContext()) && ssoFlag) {// 親アプリのSSO
							searchParentApl(activity, listener);
						} else if(ssoFlag) {// 無期限アプリのSSO
							searchEntagJpGame(activity, listener);
						} else {
							new LoginManager(activity, listener).startLogin();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Shows a non-cancelable spinner, resets sso_flag to "0" and launches SsoActivity. A worker
	 * then polls sso_flag until it reads "1" and hands off to showSsoLoginDialog on this thread.
	 * Unlike searchEntagJpGame, the loop has no attempt limit.
	 */
	private void searchParentApl(Activity act, final GaiaEventListener listener) {
		Gaia gaia = GaiaFactory.getGaia();
		final ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(act.getString(
				gaia.getResourceId("progress_dialog_loading", "string")));
		progressDialog.setCancelable(false);
		progressDialog.show();

		saveCookie(act.getApplicationContext(), "sso_flag", "0");

		Intent i = new Intent(act.getApplicationContext(), SsoActivity.class);
		act.startActivity(i);

		final Activity activity = act;
		final Handler handler = new Handler();

		// Each PARENT_APLS entry starts as false. showSsoLoginDialog reads and sets the "shop"
		// entry so a shop offer is made at most once per login attempt.
		final Map<String,Boolean> map = new HashMap<String, Boolean>();
		for(String parent: GaiaConstants.PARENT_APLS) {
			map.put(parent, false);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Sleeping before each read means the first check happens 500 ms after the
					// activity is launched.
					SystemClock.sleep(500);
					String sso = GaiaEntagJpUtil._getCookieFromCookieManager(
							activity.getApplicationContext(),
							"sso_flag",
							GaiaResourceManager._getInstance()
							._getString("gaia_cookie_full_domain")
					);

					if(sso != null && "1".equals(sso)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showSsoLoginDialog(activity, listener, map);
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Resets sso_flag to "0", empties the game session cookie and broadcasts the app ID and
	 * package so a responding app can set the cookies. It then polls sso_flag up to 10 times at
	 * 500 ms intervals.
	 */
	private void searchEntagJpGame(Activity act, final GaiaEventListener listener) {
		Gaia gaia = GaiaFactory.getGaia();
		final ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(act.getString(
				gaia.getResourceId("progress_dialog_loading", "string")));
		progressDialog.setCancelable(false);
		progressDialog.show();

		saveCookie(act.getApplicationContext(), "sso_flag", "0");
		// Emptying the session id here keeps copyCookie from copying a value left by an earlier
		// attempt, because copyCookie skips empty values.
		saveCookie(act.getApplicationContext(), "entagjp_game_session_id", "");

		{
			Intent i = new Intent();
			i.setAction("com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender");
			i.putExtra("application_id", GaiaFactory.getGaia().getApplicationId());
			i.putExtra("package", act.getPackageName());
			act.sendBroadcast(i);
		}

		final Activity activity = act;
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean over5Sconds = true;
				// 10 reads at 500 ms give a wait of about 5000 ms before falling back to normal
				// login.
				for (int i = 0; i < 10; i++) {
					SystemClock.sleep(500);
					String sso = GaiaEntagJpUtil._getCookieFromCookieManager(
							activity.getApplicationContext(),
							"sso_flag",
							GaiaResourceManager._getInstance()
									._getString("gaia_cookie_full_domain")
					);

					if(sso != null && "1".equals(sso)) {
						over5Sconds = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog.isShowing()) progressDialog.dismiss();
								showDialog(activity, listener);
							}
						});
						break;
					}
				}

				if(over5Sconds) {
					//5秒近く待ったら普通に
					saveCookie(activity.getApplicationContext(), "sso_flag", "1");
					// On timeout, normal login starts on the handler's thread and the spinner is
					// dismissed there, because UI calls must stay on that thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							new LoginManager(activity, listener).startLogin();
							if (progressDialog.isShowing()) progressDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * The cookie is stored under the URL from the resource, for the domain gaia_cookie_domain.
	 * createInstance must run before CookieSyncManager.getInstance() is used.
	 */
	@SuppressWarnings("deprecation")
	private void saveCookie(Context context, String key, String value) {
		// The key and domain are concatenated into the format pattern, so for key "sso_flag" and
		// value "0" the result is "sso_flag=0; domain=<gaia_cookie_domain>; path=/". A '%' in the
		// key or domain would be read as a format specifier.
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(context);
		String cookie = String.format(key + "="
				+ "%s; domain=" + GaiaResourceManager._getInstance()._getString("gaia_cookie_domain") + "; path=/", value);

		cookieManager.setCookie(GaiaResourceManager._getInstance()
				._getString("gaia_cookie_full_domain"), cookie);
		// sync pushes the change from CookieManager to persistent cookie storage.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Returns true only when login through the parent app is allowed, the qualefen app exists, and a
	 * site ID string is set. The meta-data flag defaults to true, and it also stays true if the
	 * package lookup fails.
	 */
	private boolean hasParentApl(Context ctx) {
		boolean isLogin = true;

		try {
			ApplicationInfo appliInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			isLogin = appliInfo.metaData == null || appliInfo.metaData.getBoolean("qualefen_market_login", true);
		} catch (PackageManager.NameNotFoundException ignored) {}

		if(isLogin){
			String siteID = "";
			// A site ID of 0 means none was set; otherwise the ID is resolved to its string, which
			// must be non-empty.
			if(GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0){
				siteID = ctx.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
			}

			if(QualefenUtils._existsQualefenApl(ctx) && !GaiaUtil._isEmpty(siteID)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the handler thread that searchParentApl posts to. The shop SSO is offered only if it
	 * has not been offered yet, the qualefen app exists and a site ID is set. Any other case, or
	 * an invalid shop_session_id, falls back to searchEntagJpGame.
	 */
	private void showSsoLoginDialog(final Activity act, final GaiaEventListener listener, final Map<String,Boolean> map) {
		final Gaia gaia = GaiaFactory.getGaia();

		String siteID = "";
		if(GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0){
			siteID = act.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
		}
		if (!map.get("shop") && //ショップチェックしてない
				QualefenUtils._existsQualefenApl(act) && !GaiaUtil._isEmpty(siteID)) { //マイタンがいる

			// Created on the current thread, so the dialog result is posted back to it after the
			// worker thread checks the session.
			final Handler han = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean isValid = GaiaEntagJpUtil._isQualefenSessionIdValid(
							GaiaFactory.getGaia().getUserAgent(),
							GaiaEntagJpUtil._getCookieFromCookieManager(
									act.getApplicationContext(),
									"shop_session_id",
									GaiaResourceManager._getInstance()
											._getString("gaia_cookie_full_domain")));

					han.post(new Runnable() {
						@Override
						public void run() {
							if(isValid) {
								//マイタンログインしてる
								map.put("shop", true);

								String title = act.getString(
										gaia.getResourceId("sso_shop_tilte", "string"));
								String message = act.getString(
										gaia.getResourceId("sso_shop_message", "string"));

								showDialog("shop", title, message, act, listener, map);
							} else {
								//マイタンログインしてない
								searchEntagJpGame(act, listener);
							}
						}
					});
				}
			}).start();

		} else {
			// マイタンない、身を任せる
			searchEntagJpGame(act, listener);
		}
	}

	/**
	 * Positive copies "<type>_session_id" into iai_mtisess and starts login. Negative re-enters
	 * showSsoLoginDialog with the same map, where "shop" is now true, so that call falls through
	 * to searchEntagJpGame.
	 */
	private void showDialog(final String type, String title, String message,
							final Activity act,
							final GaiaEventListener eventListener,
							final Map<String,Boolean> map) {
		final Gaia gaia = GaiaFactory.getGaia();

		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(
				act.getString(gaia.getResourceId("btn_positive", "string")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						copyCookie(type, act.getApplicationContext());
						new LoginManager(act, eventListener).startLogin();
					}
				});
		alert.setNegativeButton(act.getString(
						gaia.getResourceId("btn_negative", "string")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showSsoLoginDialog(act, eventListener, map);
					}
				});
		alert.setCancelable(false);
		alert.create().show();
	}

	/**
	 * Dialog for an SSO-capable game found by the broadcast. Both buttons start login, but only
	 * the positive one first copies entagjp_game_session_id into iai_mtisess.
	 */
	private void showDialog(final Activity act, final GaiaEventListener listener) {
		final Gaia gaia = GaiaFactory.getGaia();
		final String appName = GaiaEntagJpUtil._getCookieFromCookieManager(
				act.getApplicationContext(),
				"sso_app_name",
				GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));

		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		alert.setTitle(act.getString(
				gaia.getResourceId("sso_entag_game_tilte", "string")));
		alert.setMessage(act.getString(
				gaia.getResourceId("sso_entag_game_message", "string"),
				URLDecoder.decode(appName)));
		alert.setPositiveButton(
				act.getString(gaia.getResourceId("btn_positive", "string")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						copyCookie("entagjp_game", act.getApplicationContext());
						new LoginManager(act, listener).startLogin();
					}
				});
		alert.setNegativeButton(
				act.getString(gaia.getResourceId("btn_negative", "string")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LoginManager(act, listener).startLogin();
					}
				});
		alert.setCancelable(false);
		alert.create().show();

		// cookie clear
		String domain = GaiaResourceManager._getInstance()._getString("gaia_cookie_domain");
		// Clears sso_app_name by writing an empty value with the same domain and path format that
		// saveCookie uses. This happens after the dialog has already read the name.
		String ssoAppNameCookie = String.format("sso_app_name=%s; domain=" + domain + "; path=/", "");

		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(act.getApplicationContext());

		cookieManager.setCookie(GaiaResourceManager._getInstance()
				._getString("gaia_cookie_full_domain"), ssoAppNameCookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Builds the source key from the type: "shop" reads shop_session_id and "entagjp_game" reads
	 * entagjp_game_session_id. A non-empty value is written as iai_mtisess, the cookie
	 * platformLogin validates. A null or empty value leaves iai_mtisess unchanged.
	 */
	private void copyCookie(String type, Context ctx) {
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(ctx);

		String GaiaCookieIdKey = "_session_id";
		String sessionId = GaiaEntagJpUtil._getCookieFromCookieManager(ctx,
				type + GaiaCookieIdKey,
				GaiaResourceManager._getInstance()
				._getString("gaia_cookie_full_domain")
		);

		if(sessionId != null && !"".equals(sessionId)) {
			String cookie = String.format("iai_mtisess=%s; domain=" + GaiaResourceManager._getInstance()._getString("gaia_cookie_domain") + "; path=/", sessionId);
			cookieManager.setCookie(GaiaResourceManager._getInstance()
					._getString("gaia_cookie_full_domain"), cookie);
			CookieSyncManager.getInstance().sync();
		}
	}
}
