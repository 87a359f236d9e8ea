/*
 * Runs an OAuth login inside a WebView dialog and reports the result to a GaiaEventListener, with
 * code 1 for failure and 2 for success. The constructor creates one DefaultHttpClient, hands it to
 * Gaia and records the WebView user agent. startLogin builds the authorize URL on a background
 * thread. It then posts back to the calling thread to copy the HttpClient cookies into the WebView
 * cookie store and open the dialog. When the WebView reaches the OAuth callback URL,
 * retrieveAccessToken runs on another thread. It merges the WebView cookies back into the
 * HttpClient store, exchanges the token and loads people data. The Handler binds to the caller's
 * Looper, so startLogin must be called from a Looper thread such as the UI thread.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * エンタユーザIDログイン機能
 */
public class LoginManager {
    /**
     * Replaced on every startLogin call and closed once the OAuth callback has been handled.
     */
    private GaiaDialogViewer dialog;
    private Context context;
    private GaiaEventListener eventListener;
    /**
     * Shown when each page starts, and dismissed when it finishes and after the token result
     * arrives.
     */
    private ProgressDialog progressDialog;
    private CookieManager cookieManager;
    /**
     * One client is shared with Gaia, so the cookies that retrieveAccessToken rebuilds in its
     * store sit in the same instance Gaia holds.
     */
    private DefaultHttpClient http;

    /**
     * コンストラクタ.
     * 
     * @param ctx
     *            Context
     */
    public LoginManager(final Context ctx, GaiaEventListener listener) {
        Gaia gaia = GaiaFactory.getGaia();
        this.context = ctx;
        this.eventListener = listener;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(context.getString(gaia.getResourceId("progress_dialog_loading", "string")));
        // Not cancelable, so the user cannot dismiss the spinner while a page loads.
        this.progressDialog.setCancelable(false);
        cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(context);
        // Starts background syncing so WebView cookies are persisted. Expired cookies are removed
        // before any login begins.
        CookieSyncManager.getInstance().startSync();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();

        // HttpClientの共有化
        http = new DefaultHttpClient();
        GaiaFactory.getGaia().setHttpClient(http);
        // Reads the default user agent from a freshly built WebView, so the constructor must run
        // on a thread that can create WebViews, normally the UI thread.
        GaiaFactory.getGaia().setUserAgent(new WebView(ctx).getSettings().getUserAgentString());

    }

    /**
     * ログイン処理開始.
     * 
     */
    public void startLogin() {
        // Created on the caller's thread. Every dialog and listener step below is posted through
        // it so that it runs back on that thread.
        final Handler han = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sessionUrl = null;
                try {

                    // The psid is appended as "&psid=..." only when it is non-null and non-empty.
                    // For a base URL "...?oauth_token=t" and psid "p1" the result is
                    // "...?oauth_token=t&psid=p1". A null or empty psid leaves the URL unchanged.
                    sessionUrl = GaiaFactory.getGaia().getAuthorizedUrl()
                            + (GaiaFactory.getGaia().getPsid() == null || GaiaFactory.getGaia().getPsid().equals("") ? "" : "&psid=" + GaiaFactory.getGaia().getPsid());
                } catch (GaiaSdkException gsE) {
                    GaiaLogUtil.d(gsE);
                    han.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 1 is the failure notification used throughout this class.
                            eventListener.notify(1, null);
                        }
                    });
                    return;
                }

                // A final copy is needed so the anonymous classes can use it. It is also reused
                // when the registration callback reloads the authorize page.
                final String authorizeUrl = sessionUrl;

                han.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cookieを構築
                        CookieStore cookieStore = http.getCookieStore();
                        List<Cookie> cookies = cookieStore.getCookies();
                        for (Cookie cookie : cookies) {
                            // Only the name and value are copied. The domain, path and expiry of
                            // the HttpClient cookie are not carried over, and every cookie is set
                            // for the gaia_cookie_full_domain URL.
                            String cookieString = cookie.getName() + "=" + cookie.getValue();
                            cookieManager.setCookie(GaiaResourceManager._getInstance()._getString(
                                    "gaia_cookie_full_domain"), cookieString);
                            GaiaLogUtil.d("cookieString:" + cookie.getName());
                        }
                        // Flushes the copied cookies to storage before the dialog loads its first
                        // page.
                        CookieSyncManager.getInstance().sync();

                        dialog = new GaiaDialogViewer(context);
                        dialog.setEventListener(eventListener);

                        dialog.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                progressDialog.show();
                            }

                            @Override
                            public void onPageFinished(WebView wv, String url) {

                                progressDialog.dismiss();

                            }

                            // Returning true tells the WebView the URL was handled here. Only the
                            // final else returns false and lets the WebView load the page itself.
                            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                                boolean result = true;
                                GaiaLogUtil.d("shouldOverrideUrlLoading = " + url);
                                // Syncs first so cookies set by the visited pages are stored
                                // before retrieveAccessToken reads them through getCookie.
                                CookieSyncManager.getInstance().sync();
                                String oauthCallbackUrl = GaiaResourceManager._getInstance()._getString(
                                        "oauth_callback_url");
                                String regist_callback_url = GaiaResourceManager._getInstance()._getString(
                                        "regist_callback_url");
                                // oAuth自動処理(トークン取り直し)
                                if (url.startsWith(oauthCallbackUrl)) {
                                    // The token exchange runs on a new thread, and its result is
                                    // posted back through the handler before the dialog is
                                    // touched.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean successFlag = retrieveAccessToken(url);
                                            if (successFlag) {
                                                // 端末情報を登録(Qualefen)
                                                QualefenUtils.informInstalled(context);
                                            }
                                            han.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    // The dialog closes on both outcomes. Success
                                                    // reports 2 and failure reports 1.
                                                    dialog.closeDialog();
                                                    if (successFlag) {
                                                        eventListener.notify(2, null);
                                                    } else {
                                                        eventListener.notify(1, null);
                                                    }
                                                }
                                            });
                                        }
                                    }).start();

                                    // 新規登録後は認可URLを読み直す
                                } else if (url.startsWith(regist_callback_url)) {
                                    // After new-user registration, clears the cache and reloads
                                    // the original authorize URL so the user continues into OAuth
                                    // authorization.
                                    view.clearCache(true);
                                    view.loadUrl(authorizeUrl);
                                } else if (url.startsWith("mailto:")) {
                                    MailTo mt = MailTo.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
                                    intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                                    intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                                    // The CC extra is null when the mailto link has no cc field.
                                    intent.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] { mt.getCc() });
                                    intent.setType("message/rfc822");
                                    context.startActivity(intent);
                                    // Reloads the current page after handing the message to a mail
                                    // app.
                                    view.reload();
                                } else if (url.startsWith("tel:")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(intent);
                                } else {
                                    // Any other URL, including normal page links, loads inside the
                                    // WebView.
                                    result = false;
                                }
                                return result;
                            }
                        });
                        dialog.loadUrl(authorizeUrl);
                    }

                });

            }
        }).start();

    }

    /**
     * Access_token取得.<br/>
     * 
     * @param callbackUrl
     *            String
     * @return boolean 成功時=true, 失敗時=false
     * */
    private boolean retrieveAccessToken(String callbackUrl) {
        // Merges cookies by name. It starts from the HttpClient cookies, then adds each WebView
        // cookie whose exact "name=value" is not already in the HttpClient store. For example,
        // HttpClient sid=a plus browser "sid=b; x=1" gives sid=b and x=1, so the browser value
        // wins on a name clash. Cookies sharing a name but on different domains collapse into one
        // entry.
        boolean result = false;
        Map<String, String> cookieMap = new HashMap<String, String>();
        List<Cookie> httpCookies = http.getCookieStore().getCookies();
        for (Cookie cookie : httpCookies) {
            cookieMap.put(cookie.getName(), cookie.getValue());
        }
        String browserCookieStr = cookieManager.getCookie(GaiaResourceManager._getInstance()._getString(
                "gaia_cookie_full_domain"));
        if (browserCookieStr != null) {
            String[] browserCookies = browserCookieStr.split(";");
            for (String browserCookie : browserCookies) {
                boolean known = false;
                for (Cookie httpCookie : httpCookies) {
                    String cookieString = httpCookie.getName() + "=" + httpCookie.getValue();
                    if (browserCookie.trim().equals(cookieString)) {
                        known = true;
                    }
                }
                if (known == false) {
                    // The limit of 2 keeps any '=' inside the value. Fragments without '=' are
                    // dropped.
                    String[] kv = browserCookie.trim().split("=", 2);
                    if(kv.length == 2 ){
                        cookieMap.put(kv[0], kv[1]);
                    }
                }
            }
        }
        // The store is cleared and rebuilt from the map. Every cookie gets gaia_cookie_domain and
        // path "/", and any original expiry or secure attributes are lost.
        http.getCookieStore().clear();
        Iterator<String> keyIte = cookieMap.keySet().iterator();
        while(keyIte.hasNext()){
            String key = keyIte.next();
            String value=cookieMap.get(key);
            BasicClientCookie cookie = new BasicClientCookie(key, value);
            cookie.setDomain(GaiaResourceManager._getInstance()._getString("gaia_cookie_domain"));
            cookie.setPath("/");
            http.getCookieStore().addCookie(cookie);
        }
        
        try {
            Gaia gaia = GaiaFactory.getGaia();
            try {
                GaiaLogUtil.d("retrieveAccessToken url:" + callbackUrl);
                // Each OAuth failure clears the access-token flag and is rethrown as a
                // GaiaSdkException. Signer and expectation failures map to 101, not-authorized to
                // 104, and communication errors to 103.
                gaia.retrieveAccessToken(callbackUrl);
                gaia.setGotAccessToken(true);
            } catch (OAuthMessageSignerException omsE) {
                gaia.setGotAccessToken(false);
                throw new GaiaSdkException("E", 0, 0, 101, omsE);
            } catch (OAuthNotAuthorizedException onaE) {
                gaia.setGotAccessToken(false);
                throw new GaiaSdkException("E", 0, 0, 104, onaE);
            } catch (OAuthExpectationFailedException oefE) {
                gaia.setGotAccessToken(false);
                throw new GaiaSdkException("E", 0, 0, 101, oefE);
            } catch (OAuthCommunicationException ocE) {
                gaia.setGotAccessToken(false);
                throw new GaiaSdkException("E", 0, 0, 103, ocE);
            }
            // 人データ取得
            gaia.getPeopleDataDirect();
            result = true;
        } catch (GaiaSdkException gsE) {
            GaiaLogUtil.e("retrieveAccessToken=>" + gsE);
            result = false;
        }
        return result;
    }

}
