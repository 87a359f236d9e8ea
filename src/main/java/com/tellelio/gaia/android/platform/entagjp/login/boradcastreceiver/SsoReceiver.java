/*
 * Shares the login session cookie between apps that opt in through the ENTAGJP_SSO manifest flag.
 * A requesting app broadcasts the sender action with its package name. Each opted-in app then
 * reads its own session cookie, encrypts it with a key from its own package name, and broadcasts
 * it, guarded by the SSO permission, to an action built from the requester's package. The
 * requester decrypts the payload and, on a background thread under a shared lock, stores it as
 * cookies with an SSO marker, so later deliveries are skipped. Both paths first make sure the Gaia
 * singleton is initialised from manifest metadata.
 */
package com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;
import com.tellelio.gaia.android.sdk.util.SigUtils;

import java.net.URLEncoder;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * GAIA(タイトル別SSO)を行うブロードキャストレシーバーです。
 */
public class SsoReceiver extends BroadcastReceiver {

    /** 送信アプリからセッションを受け取るためのアクション定数です。 */
    private static final String ACTION_RECEIVER =
        ".entagjp.SsoReceiver";
    /** 各アプリにセッションを送信するためのアクション定数です。 */
    private static final String ACTION_SENDER =
        "com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender";
    /** セッションを送受信できるアプリ(同じ署名のゲーム)だけが持つパーミッションです。 */
    private static final String PERMISSION_SSO =
        "com.tellelio.gaia.android.platform.entagjp.permission.SSO";
    /** Cookie登録処理を排他するためのロックオブジェクトです。 */
    private static Object lock = new Object();
    /**
     * OAuthプロバイダです。
     */
    protected CommonsHttpOAuthProvider mOAuthProvider;

    /**
     * Runs only when the app's manifest metadata sets ENTAGJP_SSO to true; a missing metadata
     * bundle, a missing key or a failed package lookup leaves is_sso false and the broadcast is
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean is_sso = false;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData;
            is_sso = metaData != null && metaData.getBoolean(
                    "ENTAGJP_SSO",
                    false);
            GaiaLogUtil.d("onReceive::is_sso = " + is_sso);
        } catch (NameNotFoundException e) {
            GaiaLogUtil.d("onReceive::NameNotFoundException : " + e.getMessage());
        }
        if (is_sso) {
            // The sender action is shared by all apps, while the receive action is this package's
            // name plus the receiver suffix, so only the app that asked has the session routed to
            // doReceiveSession.
            if (action.equals(ACTION_SENDER)) {
                doSendSession(context, intent);
            } else if  (action.equals(context.getPackageName() + ACTION_RECEIVER)) {
                doReceiveSession(context, intent);
            }
        }
    }

    /**
     * Cookieのセッションを暗号化し、要求元パッケージへ送信します。
     * 要求元が自パッケージの場合、またはセッションが存在しない場合は何もしません。
     * @param context コンテキスト
     * @param intent インテント
     */
    private void doSendSession(Context context, Intent intent) {
        // Initialisation comes first because the application id, name and resource strings read
        // below come from the Gaia singleton.
        selfInitAll(context);
        Intent iai_mtisess_extra = null;
        String recAppPackage = intent.getStringExtra("package");
        // A request from this same package, or one with no package extra, gets no answer.
        if (!(context.getPackageName().equals(recAppPackage))) {
            String iai_mtisess =
                GaiaEntagJpUtil._getCookieFromCookieManager(
                      context,
                      "iai_mtisess",
                      GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
            // Without a non-empty session cookie for the full cookie domain there is nothing to
            // share, so no broadcast is sent.
            if (iai_mtisess != null && !"".equals(iai_mtisess)) {
                iai_mtisess_extra = new Intent();
                // For a requester package com.example.game the target action becomes
                // com.example.game.entagjp.SsoReceiver, which is what onReceive in that app
                // matches.
                iai_mtisess_extra.setAction(recAppPackage + ACTION_RECEIVER);
                try {
                    // The key is derived from this sender's own package name, which is why the
                    // sender's package travels in the intent to the receiving side.
                    byte[] extra =
                        SigUtils.encryptAESasByte(iai_mtisess,
                              CryptUtils._getKeyString(context.getPackageName()));
                    GaiaLogUtil.e("set iai_mtisess_extra length=" + extra.length);
                    iai_mtisess_extra.putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS", extra);
                } catch (ExceptionInInitializerError eiie) {
                    GaiaLogUtil.e("" + eiie);
                } catch (Exception e) {
                    GaiaLogUtil.e("" + e);
                }
                iai_mtisess_extra.putExtra("from_application_package", context.getPackageName());
                iai_mtisess_extra.putExtra("from_application_id",
                                           GaiaFactory.getGaia().getApplicationId());
                iai_mtisess_extra.putExtra("from_application_name",
                                           GaiaFactory.getGaia().getApplicationFullName());
                // Sending with the SSO permission limits delivery to receivers that hold it.
                context.sendBroadcast(iai_mtisess_extra, PERMISSION_SSO);
            }
        }
    }

    /**
     * 他アプリからセッションを受け取り、Cookieに登録します。
     * 既存のCookieに<br>sso_flag = 1 が存在する場合、またはセッションが無効な場合は<br>何もしません。
     * @param context コンテキスト
     * @param intent インテント
     */
    private void doReceiveSession(Context context, Intent intent) {
        KeyManager km = KeyManager._getInstance();
        // The sender's package name is passed along with the SSO vector so the payload encrypted
        // on the sending side can be turned back into the session id; an empty result makes the
        // method do nothing further.
        String iai_mtisess = SigUtils.getIaiMtisess(
            intent,
            intent.getStringExtra("from_application_package"),
            km._goGetSsoVector());

        final String fromAppName = intent.getStringExtra("from_application_name");

        selfInitAll(context);
        if (!GaiaUtil._isEmpty(iai_mtisess)) {
            final String iai_mtisess_final = iai_mtisess;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The lock is static because the platform creates a new receiver instance per
                    // broadcast; holding it makes the sso_flag check and the cookie writes one
                    // step on a background thread, so two near-simultaneous deliveries cannot both
                    // store a session.
                    synchronized (lock) {
                        // Cookies are written only if no earlier SSO has set sso_flag to 1 and the
                        // received id passes the session validity check for the current user
                        // agent.
                        if (!"1".equals(GaiaEntagJpUtil._getCookieFromCookieManager(
                                           context,
                                           "sso_flag",
                                           GaiaResourceManager._getInstance()
                                                 ._getString("gaia_cookie_full_domain")))
                             && GaiaEntagJpUtil._isQualefenSessionIdValid(
                                   GaiaFactory.getGaia().getUserAgent(),
                                   iai_mtisess_final)) {
                            String domain =
                                GaiaResourceManager._getInstance()._getString("gaia_cookie_domain");
                            // Cookies are scoped to the shared cookie domain with path /, while
                            // setCookie below uses the full domain as its URL.
                            String ssoCookie =
                                String.format("sso_flag=%s; domain=" + domain + "; path=/", "1");
                            String iaiCookie = String.format(
                                "entagjp_game_session_id=%s; domain=" + domain + "; path=/",
                                iai_mtisess_final);
                            // The sender's app name is URL-encoded so spaces or separators such as
                            // ; cannot break the cookie string.
                            String ssoAppNameCookie = String.format(
                                "sso_app_name=%s; domain=" + domain + "; path=/",
                                URLEncoder.encode(fromAppName));
                            CookieManager cookieManager = CookieManager.getInstance();
                            // CookieSyncManager must be created before getInstance and sync are
                            // called on it.
                            CookieSyncManager.createInstance(context);
                            cookieManager.setCookie(GaiaResourceManager._getInstance()
                                                          ._getString("gaia_cookie_full_domain"),
                                                    iaiCookie);
                            cookieManager.setCookie(GaiaResourceManager._getInstance()
                                                          ._getString("gaia_cookie_full_domain"),
                                                    ssoCookie);
                            cookieManager.setCookie(GaiaResourceManager._getInstance()
                                                          ._getString("gaia_cookie_full_domain"),
                                                    ssoAppNameCookie);
                            // Flushes the three cookies to persistent storage so a WebView opened
                            // later sees the session.
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 必須変数が未定義の場合に自己定義します。
     * 不足している変数などがあった場合、例外をスローするため<br>
     * コンテキストは正しいものが必要になります。<br>
     * @param context コンテキスト
     */
    private static void selfInitAll(Context context) {
        // Only runs when no environment is set yet, so an already initialised Gaia is left
        // untouched.
        if (GaiaFactory.getGaia().getEnvironment() == null) {
            ApplicationInfo appliInfo = null;
            try {
                appliInfo =
                    context.getPackageManager().getApplicationInfo(
                                 context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (NameNotFoundException e) {
                GaiaLogUtil.d("selfInitAll NameNotFoundException : " + e.getMessage());
            }
            // Each value is read as an int from manifest metadata; a missing key yields 0.
            int envId        = appliInfo.metaData.getInt("environment");
            int appId        = appliInfo.metaData.getInt("application_id");
            int appFullname  = appliInfo.metaData.getInt("application_fullname");
            int appSiteId    = appliInfo.metaData.
                                   getInt("application_siteid");
            // A site id of 0, as with an absent application_siteid entry, is passed as null rather
            // than as Integer 0.
            GaiaFactory.getGaia().initAll(context,
                                          Integer.valueOf(envId),
                                          Integer.valueOf(appId),
                                          Integer.valueOf(appFullname),
                                          appSiteId == 0 ? null : Integer.valueOf(appSiteId));
        }
    }

}
