/*
 * A short-lived Activity tries single sign-on through a companion app using the Qualefen helpers,
 * then closes itself. onCreate shows a spinner. If the WebView cookie sso_flag is already "1", it
 * finishes. Otherwise startApltoGetSession asks the companion app for a session and closes the
 * activity after about five seconds. When the companion app replies with a new Intent, onNewIntent
 * stores the extracted session as the shop_session_id cookie and hands the partner site id to
 * Gaia. onDestroy always writes sso_flag=1, so a later onCreate or onNewIntent that sees that flag
 * finishes at once.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.FirstLaunchDao;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.util.HashMap;
import java.util.Map;

public class SsoActivity extends Activity {
    /**
     * Stays null when the application site resource ID is 0.
     */
    private String ApplicationSiteId;
    private ProgressDialog progressDialog;
    /**
     * Holds a flag for each entry in PARENT_APLS. startApltoGetSession sets the "shop" entry to
     * true so that the session request is sent only once per activity instance.
     */
    private Map<String, Boolean> map = new HashMap<String, Boolean>();
    private static final String EXTRA_IAI_PARTNER_SITE_ID = "jp.co.velmetia.sci.iai.PARTNER_SITE_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gaia gaia = GaiaFactory.getGaia();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0) {
            ApplicationSiteId = getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
        }
        for (String parent : GaiaConstants.PARENT_APLS) {
            map.put(parent, false);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(GaiaFactory.getGaia().getResourceId("progress_dialog_loading", "string")));
        // Cancelling the spinner blanks every parent session cookie before finishing.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                initCookie();
                finish();
            }
        });
        progressDialog.show();

        if ("1".equals(GaiaEntagJpUtil._getCookieFromCookieManager(getApplicationContext(), "sso_flag", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain")))) {
            finish();
        } else {
            startApltoGetSession();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Gaia gaia = GaiaFactory.getGaia();

        if ("1".equals(GaiaEntagJpUtil._getCookieFromCookieManager(getApplicationContext(), "sso_flag", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain")))) {
            finish();
        } else if (QualefenUtils._fromQualefenApl(intent) == true) {
            String key = getPackageName();
            String iv = gaia.getShopInitialVector();
            String iai_mtisess = QualefenUtils._getIaiMtisess(this, intent, key, iv);

            String psid = intent.getStringExtra(EXTRA_IAI_PARTNER_SITE_ID);
            // The psid may be null when the extra is absent. LoginManager treats null or empty as
            // having no psid.
            gaia.setPsid(psid);

            if (iai_mtisess != null) {
                saveCookie("shop_session_id", iai_mtisess);
            }

            // The "shop" entry was already set to true by the first request, so this call takes
            // the else branch and finishes immediately.
            startApltoGetSession();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        // Runs on every exit path, including cancel, the timeout and the early finish, so the SSO
        // attempt is marked done for this cookie domain.
        saveCookie("sso_flag", "1");
        super.onDestroy();
    }

    /**
     * Reads the first-launch flag and then marks it launched before the callback, so only the
     * first call ever passes true. Any exception is logged and ignored.
     */
    private void kickCallbackWithSessionForQualefen(Context context) {
        try {
            FirstLaunchDao dao = new FirstLaunchDao(context);
            boolean firstLaunch = dao._isFirstLaunch();
            if ( firstLaunch == true ) {
                dao._launched();
            }
            String siteID = context.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
            QualefenUtils._kickCallbackWithSession(context, siteID, firstLaunch);
        } catch (Exception e){
            GaiaLogUtil.d(e.getMessage());
        }
    }

    private void startApltoGetSession() {
        if (QualefenUtils._existsQualefenApl(this) && !GaiaUtil._isEmpty(ApplicationSiteId) && (map.get("shop") != true)) {
            map.put("shop", true);
            kickCallbackWithSessionForQualefen(this);
            new Thread(new Runnable() {
                public void run() {
                    boolean over5Sconds = true;
                    // Five one-second sleeps, about 5 s in total. Then the spinner is dismissed
                    // and the activity finishes, whether or not a reply arrived.
                    for (int i = 0; i < 5; i++) {
                        SystemClock.sleep(1000);//5s待つ
                    }
                    if (over5Sconds) {
                        progressDialog.dismiss();
                        SsoActivity.this.finish();
                    }
                }
            }).start();
        } else {
            progressDialog.dismiss();
            finish();
        }
    }

    private void initCookie() {
        for (String parent : GaiaConstants.PARENT_APLS) {
            // For the parent "shop", this writes "shop_session_id=" with an empty value.
            saveCookie(parent + "_" + "session_id", "");
        }
    }

    private void saveCookie(String key, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(this);
        // For key "sso_flag", value "1" and domain d, this builds "sso_flag=1; domain=d; path=/".
        // The cookie is set for the full-domain URL and synced immediately.
        String cookie = String.format(key + "=%s; domain=" + GaiaResourceManager._getInstance()._getString("gaia_cookie_domain") + "; path=/", value);
        cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookie);
        CookieSyncManager.getInstance().sync();
    }
}
