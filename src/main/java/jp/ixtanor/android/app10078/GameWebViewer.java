/*
 * Hosts the app's web content in one WebView and connects it to native login, billing and push
 * registration. onCreate builds the layout and loads the "url" extra. Header buttons, the options
 * menu and login redirects caught by ClientWeb all go through execPlatformLogin, which either
 * loads a page at once or first runs the Gaia platform login. On login success it tags the push
 * channel from the user's profile, posts the push id through GcmAPI, and then calls loadUrl.
 * loadUrl treats its argument as a resource key first and as a plain URL second. Image uploads and
 * in-app purchases are bridged through openFileChooser and JsHandler.
 */
package jp.ixtanor.android.app10078;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewClient;
import com.tellelio.gaia.android.sdk.p2p.JavaScript4Proguard;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabManager;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleData;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;
import com.urbanairship.push.PushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.ixtanor.android.app10078.api.GcmAPI;

public class GameWebViewer extends Activity {
    private WebView webView;

    private Button btn_logo;
    private Button btn_top;
    private Button btn_mypage;

    /**
     * Item ids shared by onCreateOptionsMenu, which adds the items, and onOptionsItemSelected,
     * which dispatches on them.
     */
    private final int MENU_BACK   = 1;
    private final int MENU_RELOAD = 2;
    private final int MENU_IXTANOR = 3;

    /**
     * Callback from the page's file input, held from openFileChooser until onActivityResult
     * answers it once and clears it.
     */
    private ValueCallback<Uri> mUploadMessage ;

    public void onCreate(Bundle savedInstanceState) {
        // Activityの初期化
        super.onCreate(savedInstanceState);

        // レイアウトを作成
        createLayout();

        // このアプリのUAを設定する。
        Gaia gaia = GaiaFactory.getGaia();
        // The WebView's default agent string is handed to Gaia, and the value Gaia returns is set
        // back, so page requests carry Gaia's agent string rather than the stock one.
        WebSettings webSettings = webView.getSettings();
        gaia.setUserAgent(webSettings.getUserAgentString());
        webSettings.setUserAgentString(gaia.getUserAgent());

        // 初期表示URLを設定
        String view_url = getIntent().getStringExtra("url");
        if (view_url == null){
            finish();
        }
        webView.loadUrl(view_url);
    }

    /**
     * Called from onCreate before webView is touched. requestWindowFeature has to come before
     * setContentView, because Android refuses window features once content is set.
     */
    private void createLayout()
    {
        // タイトルバーを非表示に
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // contentviewを設定
        setContentView(R.layout.game_viewer);

        DisplayMetrics dSize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dSize);

        // buttonリソースを取得
        btn_logo = (Button) findViewById(R.id.btn_logo);
        btn_top = (Button) findViewById(R.id.btn_top);
        btn_mypage =  (Button) findViewById(R.id.btn_mypage);

        // Each button gets a click listener for navigation and a touch listener that swaps its
        // pressed image.
        btn_logo.setOnClickListener(new ClickListener());
        btn_logo.setOnTouchListener(new BtnTouchListerner());
        btn_top.setOnClickListener(new ClickListener());
        btn_top.setOnTouchListener(new BtnTouchListerner());
        btn_mypage.setOnClickListener(new ClickListener());
        btn_mypage.setOnTouchListener(new BtnTouchListerner());

        // Viewの取得
        webView = (WebView) findViewById(R.id.mygamewebview);
        // ClientWeb catches login redirects; see shouldOverrideUrlLoading below.
        webView.setWebViewClient(new ClientWeb(this));

        // file input タグ画像選択対応

        webView.setWebChromeClient(new WebChromeClient(){
            // Request code 1 is the one onActivityResult checks, and the chooser is limited to
            // images whatever acceptType the page asks for.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "画像選択"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "画像選択"), 1);
            }

            // The one-argument form delegates to the three-argument form, so all overloads open
            // the same image chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "", "");
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page script reaches JsHandler as jsEventHandler. Because it is built with a null
        // payload, a purchase payload ends right after the order id pair and its "&".
        webView.addJavascriptInterface( new JsHandler(null), "jsEventHandler") ;
    }

    /**
     * Hands the chooser result to the waiting file input: the picked Uri on RESULT_OK with data,
     * otherwise null, which tells the page nothing was chosen. Clearing the field afterwards makes
     * the null check ignore a late or repeated result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (mUploadMessage == null)
                return;

            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
    
    public void onResume() {
        super.onResume();
    }

    /**
     * A "url" extra that arrives while the activity is alive goes through loadUrl, so it may be a
     * resource key or a literal URL; an intent without it leaves the page as it is.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String view_url = intent.getStringExtra("url");
        if ( view_url != null ){
            loadUrl(view_url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * The bitmap is wrapped with the activity's resources so the icon is scaled for the screen
     * density.
     */
    private void setMenuIcon(MenuItem menuItem, int iconId) {
        Bitmap menuIcon = BitmapFactory.decodeResource(getResources(), iconId);
        BitmapDrawable menuIconDrawable =
                new BitmapDrawable(getResources(), menuIcon);
        menuItem.setIcon(menuIconDrawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        MenuItem menuItem = menu.add(0, MENU_BACK, 0, getString(R.string.menu_back));
        setMenuIcon(menuItem, R.drawable.ic_menu_back);

        menuItem = menu.add(0, MENU_RELOAD, 0, getString(R.string.menu_refresh));
        setMenuIcon(menuItem, R.drawable.ic_menu_refresh);

        menuItem = menu.add(0, MENU_IXTANOR, 0, getString(R.string.menu_top));
        setMenuIcon(menuItem, R.drawable.ic_menu_top);

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_BACK) { // 戻る
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (item.getItemId() == MENU_RELOAD) { // 更新
            webView.reload();
        } else if (item.getItemId() == MENU_IXTANOR) { // トップページ
            // The top item goes through the login check rather than loading directly, so a
            // logged-out user gets platform login first.
            execPlatformLogin("gaia_top_url");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * JS - Android連携のためのハンドラクラス。
     */
    class JsHandler extends JavaScript4Proguard {

        /**
         * Text appended after the order id in the purchase payload; null is treated as an empty
         * string.
         */
        private String payload;

        public JsHandler( String payload ) {
            this.payload = payload;
        }

        /**
         * Called from page script with the order and product ids. The payload is "iai_ordid=", the
         * order id, "&" and the payload, so order 42 with a null payload gives "iai_ordid=42&".
         * The completion page loads as soon as startPurchase returns, at the
         * gaia_settle_complete_url resource with the product id appended. The cache is cleared
         * first so that page is not served from cache.
         */
        @JavascriptInterface
        public void doInAppBilling( String iaiOrdId , String productId ) {
            GaiaLogUtil.d( "====doInAppBilling iaiOrdId=" + iaiOrdId + " productId=" + productId );

            // インアプリに繋ぐ
            IabManager.startPurchase(getApplicationContext(), productId, "iai_ordid=" + iaiOrdId + "&" + (payload==null?"":payload)) ;

            // 決済完了画面の表示
            webView.clearCache(true);
            webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_complete_url")+productId);
        }

    }

    public void onClickButton(View v) {
    }

    /**
     * Default form, which skips login when Gaia already reports a session.
     */
    private void execPlatformLogin(String view_page){
        execPlatformLogin(view_page, false);
    }

    /**
     * isreLogin forces platform login even when Gaia reports a session; ClientWeb uses this for
     * login redirects. Event type 2 is handled as success and 1 as failure; any other type is
     * ignored and nothing is loaded.
     */
    private void execPlatformLogin(final String view_page , boolean isreLogin) {
        Gaia gaia = GaiaFactory.getGaia();
        if ( gaia.isLoggedIn()  && !isreLogin) {
            loadUrl(view_page);
        }
        else {
            gaia.platformLogin(GameWebViewer.this, new GaiaEventListener() {
                @Override
                public void notify(Integer aEventType, Map<String, Object> aParams) {
                    // On success the profile fetch and the push id post are started, and the page
                    // load is not made to wait for either handler.
                    if(aEventType == 2) { // ログイン成功
                        // Web API使ってユーザーの情報を取得する
                        Handler mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case GaiaAsyncRequest.STATUS_SUCCEED:
                                        // The result is a string array holding the status code
                                        // text first and the body second; only "200" is parsed.
                                        String[] response = (String[]) msg.obj;
                                        if (response[0].equals("200")) {

                                            // ResultがSUCCESSのときはそのResponseをセットする
                                            PeopleData people = new PeopleData();

                                            // JsonでくるのでGsonでパースする
                                            Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd").create();
                                            // Birthdays in the profile JSON are parsed with the
                                            // yyyy/MM/dd pattern, and only the first entry is read
                                            // for tags.
                                            people = gson.fromJson(response[1], PeopleData.class);

                                            // Set型つくる
                                            Set<String> tags = new HashSet<String>();

                                            // member付与する
                                            tags.add("member");

                                            // ざっくりgender付与する
                                            if (people.getEntry()[0].getGender() != null && !"".equals(people.getEntry()[0].getGender())) {
                                                GaiaLogUtil.d("people.getEntry()[0].getGender() " + people.getEntry()[0].getGender());
                                                tags.add(people.getEntry()[0].getGender());
                                            }

                                            // age付与する
                                            // birthdayからageを割り出して付与する
                                            if (people.getEntry()[0].getBirthday() != null && !"".equals(people.getEntry()[0].getBirthday())) {
                                                GaiaLogUtil.d("people.getEntry()[0].getBirthday() " + people.getEntry()[0].getBirthday());
                                                int age = getAge(people.getEntry()[0].getBirthday(), new Date());

                                                GaiaLogUtil.d("age" + age);
                                                // Ages map to five-year buckets: under 5 gives "0",
                                                // 5 to 9 gives "5", 10 to 99 keeps the tens digit
                                                // and adds "0" or "5" by the units digit, and 100 or
                                                // more gives "100". For example, 37 splits into "3"
                                                // and "7", and 7 is at least 5, so the tag is "35";
                                                // 42 gives "40". A negative age also lands in "0".
                                                if (age < 5) {
                                                    tags.add("0");
                                                } else if (age >= 5 && age < 10) {
                                                    tags.add("5");
                                                } else if (age >= 10 && age < 100) {
                                                    String ageTag1 = String.valueOf(age).substring(0, 1);
                                                    String ageTag2 = String.valueOf(age).substring(1, 2);
                                                    if (Integer.parseInt(ageTag2) < 5) {
                                                        tags.add(ageTag1+"0");
                                                    } else {
                                                        tags.add(ageTag1+"5");
                                                    }
                                                } else if (age >= 100) {
                                                    tags.add("100");
                                                }
                                            }
                                            // In this branch the set always holds "member", plus
                                            // gender and the age bucket when those fields are
                                            // non-empty, and it is handed to PushManager as the
                                            // device's tags.
                                            PushManager.shared().setTags(tags);
                                        }

                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        // Starts the profile fetch, whose result goes to mHandler above.
                        GaiaFactory.getGaia().getUserProfileSelfAsync(mHandler);

                        Handler apiHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case GaiaAsyncRequest.STATUS_SUCCEED:
                                        String[] response = (String[]) msg.obj;
                                        if (response[0].equals("200")) {
                                            GaiaLogUtil.d("APID Post Succeed");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        // The Airship push id and Gaia's download market are posted through
                        // GcmAPI; apiHandler only logs a 200 reply.
                        Map<String, String> map = new HashMap<String, String>();

                        map.put("registrationid", PushManager.shared().getAPID());
                        map.put("market", GaiaFactory.getGaia().getDlMarket());

                        new GcmAPI().postRid(apiHandler, map);


                        // The requested page loads right after both requests are started.
                        loadUrl(view_page);
                    } else if(aEventType == 1) { // ログイン失敗
                        // Login failure shows an error dialog, and pressing OK closes this
                        // activity.
                        AlertDialog.Builder ad = new AlertDialog.Builder(GameWebViewer.this);
                        ad.setTitle(getString(R.string.error_title));
                        ad.setMessage(getString(R.string.access_token_fail));
                        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                        ad.create();
                        ad.show();
                    }
                }
            });
        }
    }

    /**
     * Resolves view_page in order. If a non-empty resource string exists under that key, it is
     * loaded. Otherwise an empty view_page reloads the current page, and anything else is loaded
     * as a URL. Reaching the second test means the lookup was empty, so only the emptiness of
     * view_page decides it. For example, "gaia_top_url" loads the configured top URL, and ""
     * reloads.
     */
    private void loadUrl(String view_page){
        if(!GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(view_page))){
            webView.loadUrl(GaiaResourceManager._getInstance()._getString(view_page));
        }
        else if(!GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(view_page)) || GaiaUtil._isEmpty(view_page)){
            webView.reload();
        }
        else{
            webView.loadUrl(view_page);
        }
    }

    class ClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Logo and top both lead to the top page, and mypage leads to the my-page resource,
            // each through the login check.
            if(v == btn_logo || v == btn_top){
                execPlatformLogin("gaia_top_url");
            } else if(v == btn_mypage){
                execPlatformLogin("gaia_mypage_url");
            }
        }

    }

    class BtnTouchListerner implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v == btn_logo){
                setBtnClickImage(v, event, R.drawable.header_apk_logo, R.drawable.header_apk_logo_on);
            } else if(v == btn_top){
                setBtnClickImage(v, event, R.drawable.header_apk_top, R.drawable.header_apk_top_on);
            }else if(v == btn_mypage){
                setBtnClickImage(v, event, R.drawable.header_apk_mypage, R.drawable.header_apk_mypage_on);
            }


            // Returning false leaves the event unconsumed, so the click listener still runs after
            // the image swap.
            return false;
        }
    }

    /**
     * Shows btnDim while the finger is down and restores btn when it lifts; other actions such as
     * moves leave the image unchanged.
     */
    private void setBtnClickImage(View v, MotionEvent event, int btn, int btnDim){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                Bitmap onBtnIcon = BitmapFactory.decodeResource(getResources(), btnDim);
                BitmapDrawable onBtnIconDrawable =
                        new BitmapDrawable(getResources(), onBtnIcon);
                v.setBackgroundDrawable(onBtnIconDrawable);
            } else if(event.getAction() == MotionEvent.ACTION_UP){
                Bitmap onBtnIcon = BitmapFactory.decodeResource(getResources(), btn);
                BitmapDrawable onBtnIconDrawable =
                        new BitmapDrawable(getResources(), onBtnIcon);
                v.setBackgroundDrawable(onBtnIconDrawable);
            }
    }

    /**
     * WebView client that lets GaiaWebViewClient handle each URL first and turns login redirects
     * into a native platform login.
     */
    protected class ClientWeb extends GaiaWebViewClient {

        public ClientWeb(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // GaiaWebViewClientクラスで処理済み、またはログインのURLを処理した時は true を返す。
            boolean handled = true;

            // OAuthログイン後復帰時のリダイレクトフック処理
            String login_url = GaiaResourceManager._getInstance()._getString("oauth_login_url") ;
            // Any URL the parent class handles returns true unchanged. The rest is checked against
            // the oauth_login_url resource, and a URL that does not match returns false, so the
            // WebView loads it itself.
            if( super.shouldOverrideUrlLoading(view, url) == false ) {
                if ( url.startsWith(login_url) ) {
                    try {
                        // The four login prefixes are removed longest first; removing the bare
                        // prefix first would leave "/?url=" behind. The remainder is then
                        // URL-decoded as UTF-8. For example, a remainder of "gaia_mypage_url"
                        // yields that key, which loadUrl resolves.
                        String view_page = URLDecoder.decode(url.replace("entag://login/?url=","").replace("entag://login?url=","").replace("entag://login/","").replace("entag://login","") , "UTF-8") ;

                        // A remainder that starts with "?" is only a query and becomes empty,
                        // which makes loadUrl reload. A remainder without "?" but with "&" after
                        // its first character is cut at the first "&", so "page&from=app" gives
                        // "page".
                        if ( view_page.startsWith("?") ) {
                            view_page = "" ;
                        }
                        else if ( view_page.indexOf("?") < 0 && view_page.indexOf("&") > 0) {
                            view_page = view_page.substring(0,view_page.indexOf("&")) ;
                        }

                        // Forces a fresh platform login even if Gaia already has a session.
                        execPlatformLogin(view_page, true);
                    } catch (UnsupportedEncodingException e) {
                        // If UTF-8 decoding is unavailable, the URL is left to the WebView.
                        handled = false;
                    }
                } else {
                    handled = false;
                }
            }

            return handled;
        }

    }

    /**
     * 生年月日から指定日時点の年齢を求める。
     */
    private int getAge(Date birthDay, Date specifiedDay) {
        Calendar evalCalendar = Calendar.getInstance();
        evalCalendar.setTime(specifiedDay);
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTime(birthDay);

        // Starts from the difference in calendar years and subtracts one when the birthday has not
        // yet come in the evaluation year: either an earlier month, or the same month with an
        // earlier day. For example, with a year difference of 34 and a birthday on day 20,
        // evaluating on day 10 of the same month gives 33, while day 20 keeps 34.
        int age = evalCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);

        if (evalCalendar.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)) {
            if (evalCalendar.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH)) {
                --age;
            }
        } else if (evalCalendar.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)) {
            --age;
        }

        return age;
    }

}
