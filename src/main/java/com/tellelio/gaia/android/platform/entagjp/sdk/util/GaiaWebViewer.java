/*
 * Hosts a WebView screen that loads the intent's "url" extra, or the "app_webviewer_url" resource,
 * and ties header image buttons, an options menu and the back key to navigation inside it.
 * createLayoutForEntag builds the view once in onCreate. It installs the client from
 * setWebViewClient or a ClientWeb, an image chooser whose callback waits in mUploadMessage until
 * onActivityResult, and JavaScript bridges picked by Gaia's download market. ClientWeb sends login
 * URLs through execPlatformLogin and loadUrl, which open a new viewer and finish this one. It
 * turns settle URLs into the cancel page when billing is unsupported.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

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
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import jp.ixtanor.android.app10078.R;
import com.tellelio.gaia.android.platform.entagjp.iap.AmazonPurchasingObserver;
import com.tellelio.gaia.android.platform.entagjp.iap.AmazonUtil;
import com.tellelio.gaia.android.sdk.p2p.JavaScript4Proguard;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabManager;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * マイゲーム表示用のActivityクラスです.
 */
public class GaiaWebViewer extends Activity {

	/**
     * 課金アクション要求.
     */
    class JsHandler extends JavaScript4Proguard{
    	/**
    	 * Extra text appended to the purchase payload; the only construction shown passes null, so
    	 * nothing is appended.
    	 */
    	private String payload;

    	public JsHandler(String payload){
    		this.payload = payload;
    	}

    	/**
    	 * Exposed to page scripts as jsEventHandler, only when the market is "android". The page
    	 * supplies both ids; the completion page is loaded right after the purchase is started,
    	 * without waiting for its outcome.
    	 */
    	@SuppressWarnings("unused")
        @JavascriptInterface
    	public void doInAppBilling(String iaiOrdId, String productId){
    		GaiaLogUtil.d("====doInAppBilling iaiOrdId=" + iaiOrdId + " productId=" + productId);
    		// The payload joins the order id and the extra text, so iaiOrdId "123" with a null
    		// payload gives "iai_ordid=123&", keeping the trailing ampersand.
    		IabManager.startPurchase(
    				GaiaWebViewer.this.getApplicationContext(),
    				productId,
    				"iai_ordid=" + iaiOrdId + "&" + (payload == null ? "" :  payload));
    		// Clearing the cache first makes the completion page come from the server rather than
    		// a cached copy; the product id is appended directly to the configured URL.
    		webView.clearCache(true);
    		webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_complete_url") + productId);
    	}
    }

    /**
     * 課金アクション要求(Amazon）.
     */
    class JsHandler4Amazon extends JavaScript4Proguard{
    	/**
    	 * Exposed as jsEventHandler4Amazon for the "amazon" market. The order id is written to
    	 * shared preferences under "currentOrder" before the user-id and purchase requests are
    	 * started, and the completion page loads at once with the product id appended.
    	 */
    	@SuppressWarnings("unused")
		@JavascriptInterface
    	public void doInAppPurchasing(String entagOrdId, String productId){
    		GaiaLogUtil.d("====doInAppPurchasing entagOrdId=" + entagOrdId + " productId=" + productId);
    		AmazonUtil.saveToSharedPreferences(GaiaWebViewer.this.getApplicationContext(), "currentOrder", entagOrdId);
    		PurchasingManager.initiateGetUserIdRequest();
    		PurchasingManager.initiatePurchaseRequest(productId);
    		webView.clearCache(true);
    		webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_amazon_complete_url") + productId);
    	}
    }

    /**
     * Bridge registered as "gaia_sdk"; ClickListener's HTML-source branch injects script that
     * calls showHTML with the page markup.
     */
    class WebViewerJavaScriptInterface {

        @JavascriptInterface
        public void showHTML(String html)
        {
	       Gaia gaia = GaiaFactory.getGaia();
	       // Shows the HTML in a dialog that can only be closed with its OK button, because
	       // setCancelable(false) ignores back and outside taps.
	       new AlertDialog.Builder(GaiaWebViewer.this)
	       .setTitle("HTML")
	       .setMessage(html)
	       .setPositiveButton(gaia.getResourceId("ok", "string"), null)
	       .setCancelable(false)
	       .create()
	       .show();
        }
    }

    /** WebViewクラス */
	private WebView webView;

	/** リソースIDと対応付けしてボタンに割り当てる */
	private ImageView imv_return_game; // ゲームに戻るボタン
	private ImageView imv_logo; // ガイアロゴ
	private ImageView imv_game_top; // ガイアゲームTOPボタン

	// HTMLソース表示用ボタン
	private ImageView btn_htmlsource;

	/**
	 * Pending file-input callback from the chooser; it is set when a chooser starts and cleared
	 * once onActivityResult hands back a result.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/** オーバーライド可能なWebViewClientクラス */
	private WebViewClient webViewClient = null;

	/** 画像リソースのIDを特定 */
	private GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();

	/**
	 * Item ids for the three options-menu entries, matched in onOptionsItemSelected.
	 */
	private final int MENU_MYGAME = 1;
	private final int MENU_BACK = 2;
	private final int MENU_RELOAD = 3;

	/**
	 * Read from the "UseBrowserHistory" intent extra, default true; when false the back key skips
	 * WebView history and goes straight to the activity.
	 */
	private boolean useBrowserHistory = true;

	/**
	 * WebViewClientを設定する
	 */
	protected void setWebViewClient(WebViewClient webViewClient){
		// Must be called before onCreate runs createLayoutForEntag, because the client is
		// installed only there; a later call does not reach the WebView.
		this.webViewClient = webViewClient;
	}

	/**
	 * WebViewの参照を取得する
	 */
	protected WebView getWebView(){
		return webView;
	}

	/**
	 * Default client, used only when no subclass supplied one through setWebViewClient.
	 */
	protected class ClientWeb extends GaiaWebViewClient {

		public ClientWeb(Context ctx) {
			super(ctx);
		}

		/**
		 * Applies only when the market is "android" and billing support is null or false. Any page
		 * under the settle URL prefix is replaced by the cancel page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			String settleUrl = GaiaResourceManager._getInstance()._getString("settle_url");

			if("android".equals(GaiaFactory.getGaia().getDlMarket())){
				if(GaiaFactory.getGaia().isInAppBillingSupport() == null
						|| !GaiaFactory.getGaia().isInAppBillingSupport()){
					if(url.startsWith(settleUrl)){
						GaiaLogUtil.d("GaiaWebViewer  in-app billing dose not be supported");
						// The equality check leaves the cancel page alone when it is what is
						// loading, so its own load is not redirected again.
						if(!url.equals(GaiaResourceManager._getInstance()._getString("gaia_settle_cancel_url"))){
							webView.clearCache(true);
							webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_cancel_url"));
						}
					}
				}
			}
		}

		/**
		 * Returns true when this code handled the URL, false to let the WebView load it. URLs the
		 * superclass already claimed keep true.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String login_url = GaiaResourceManager._getInstance()._getString("oauth_login_url");
			boolean isOverride = true;
			//OAuth認証
			if(!super.shouldOverrideUrlLoading(view, url)){
				if(url.startsWith(login_url)){
					try {
						String decodedUrl =
								URLDecoder.decode(url.replace("entag://login?url=","")
										.replace("entag://login",""), "UTF-8");
						execPlatformLogin(decodedUrl);
					} catch (UnsupportedEncodingException e) {
						isOverride = false;
					}
				//ソーシャルリンクサブWebViewer起動
				}else if(GaiaEntagJpUtil._isForSubWebViewerUrl(url)){
					// Sub-viewer URLs open in a separate viewer; stopLoading keeps this WebView
					// from also navigating.
					GaiaFactory.getGaia().startSubWebViewer(GaiaWebViewer.this, url);
					webView.stopLoading();
				}else{
					isOverride = false;
				}
			}
            return isOverride;
        }
	}

	/**
	 * In airplane mode the activity finishes before any layout exists, so webView is never created
	 * on that path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GaiaLogUtil.d("onCreate");

		Gaia gaia = GaiaFactory.getGaia();

		if(GaiaUtil.isAirplaneMode(this)){
			Toast.makeText(this,
					getString(gaia.getResourceId("toast_airplane_mode", "string")),
					Toast.LENGTH_LONG).show();
			GaiaWebViewer.this.finish();
		}else{

			// layoutの生成
			createLayoutForEntag();

			// user agentの設定
			WebSettings webSettings = webView.getSettings();
			// The WebView's default agent is given to Gaia first, and Gaia's result is applied
			// back, so this order of calls matters.
			gaia.setUserAgent(webSettings.getUserAgentString());
			webSettings.setUserAgentString(gaia.getUserAgent());

			// 追加オプション設定
			Intent intent = getIntent();
			String view_url =
					intent.getStringExtra("url");
			// url指定がなければデフォルトのURL
			if(view_url == null){
				view_url = GaiaResourceManager._getInstance()
						._getString("app_webviewer_url");
			}

			// The URL and history flag are read after the layout exists, because loading needs
			// webView.
			useBrowserHistory = intent.getBooleanExtra("UseBrowserHistory",
					true);

			GaiaLogUtil.d(view_url);

			webView.loadUrl(view_url);
		}
	}

	/**
	 * layoutを生成する.
	 */
	private void createLayoutForEntag() {

		Gaia gaia = GaiaFactory.getGaia();
		// Android requires the window feature to be requested before setContentView, or the
		// request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// entagPFの場合のレイアウトを生成
		if(GaiaUtil._isEntagPlatform(gaia)){
			// The platform layout has a third button (game top). It is dimmed when logged out, and
			// the click and touch listeners ignore it then.
			setContentView(gaia.getResourceId("gaia_jp_web_viewer_new", "layout"));
			imv_return_game = (ImageView) findViewById(gaia.getResourceId("gaia_imv_return_game", "id"));
			imv_logo = (ImageView) findViewById(gaia.getResourceId("imv_gaia_logo", "id"));
			imv_game_top = (ImageView) findViewById(gaia.getResourceId("imv_gaia_gametop", "id"));
			imv_return_game.setOnClickListener( new ClickListener() );
			imv_return_game.setOnTouchListener( new BtnTouchListerner() );
			imv_logo.setOnClickListener( new ClickListener() );
			imv_logo.setOnTouchListener( new BtnTouchListerner() );
			imv_game_top.setOnClickListener( new ClickListener() );
			imv_game_top.setOnTouchListener( new BtnTouchListerner() );

			if(!gaia.isLoggedIn()){
				_btnImageChange(imv_game_top, gaia.getResourceId("new_gaia_top_dim", "drawable"));
			}

		}else{
			setContentView(gaia.getResourceId("gaia_jp_web_viewer", "layout"));
			imv_return_game = (ImageView) findViewById(gaia.getResourceId("gaia_imv_return_game", "id"));
			imv_logo = (ImageView) findViewById(gaia.getResourceId("imv_gaia_logo", "id"));
			imv_return_game.setOnClickListener( new ClickListener() );
			imv_return_game.setOnTouchListener( new BtnTouchListerner() );
			imv_logo.setOnClickListener( new ClickListener() );
			imv_logo.setOnTouchListener( new BtnTouchListerner() );
		}

		// ***** ENTAG起動方法により動的にリソースIDを切り替えるパターン  *****//
		webView = (WebView) findViewById(gaia.getResourceId("gaia_webview", "id"));

		// オーバーライドWebViewClientが登録さえれていなければWebViewClientを生成する
		if(webViewClient == null){
			// WebViewClientクラスのオーバーライド
			webViewClient = new ClientWeb(this);
		}
		// Reached after the layout exists, so a client from setWebViewClient replaces ClientWeb
		// here.
		webView.setWebViewClient(webViewClient);

		// 拡張用ChromeClient
		webView.setWebChromeClient(new WebChromeClient());

		// JavaScriptを有効にする
		webView.getSettings().setJavaScriptEnabled(true);

		// ズームを有効にする
		webView.getSettings().setBuiltInZoomControls(true);

		// プラグインを有効にする
		webView.getSettings().setPluginsEnabled(true);

		// スクロールバーの常時表示状態を無効にする
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Registered before any page loads, so scripts on the first page can already call
		// gaia_sdk.
		webView.addJavascriptInterface(new WebViewerJavaScriptInterface(), "gaia_sdk");

		// ファイル選択(画像)に対応したWebChromeClientに差し替える
		webView.setWebChromeClient(new WebChromeClient() {
			// Each overload stores the callback and opens an image chooser with request code 1,
			// the code onActivityResult checks. The one-argument form delegates with empty types.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				GaiaWebViewer.this.startActivityForResult(Intent.createChooser(i, "画像選択"), 1);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				GaiaWebViewer.this.startActivityForResult(Intent.createChooser(i, "画像選択"), 1);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "", "");
			}

		});

		// viewportを有効にする
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);

		// 課金アクション要求準備(Android, Amazon)
		if("android".equals(GaiaFactory.getGaia().getDlMarket())){
			// Bridges are added only for their matching market, so a page sees at most one of the
			// two purchase handlers.
			webView.addJavascriptInterface(new JsHandler(null), "jsEventHandler");
		}

		if("amazon".equals(GaiaFactory.getGaia().getDlMarket())){
			webView.addJavascriptInterface(new JsHandler4Amazon(), "jsEventHandler4Amazon");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (null == mUploadMessage){
				return;
			}
			// A missing intent or any non-OK result yields null. The callback still receives it,
			// so the page's file request ends even on cancel, and clearing the field stops a
			// second delivery.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();


		// Observerの登録(Amazon)
		if("amazon".equals(GaiaFactory.getGaia().getDlMarket())){
			// A new observer is registered on every start for the "amazon" market, using the
			// application context rather than this activity.
			PurchasingManager.registerObserver(new AmazonPurchasingObserver(getApplicationContext()));
		}

	}

	/**
	 * 再表示.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * インテント処理.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ok = false;
		// With history on, back first steps through WebView history and reaches the activity only
		// when none is left. Other keys always go to the superclass.
		if(!useBrowserHistory){
			ok = super.onKeyDown(keyCode, event);
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if(webView.canGoBack()){
					webView.goBack();
					ok = true;
				}else{
					ok = super.onKeyDown(keyCode, event);
				}
			}else{
				ok = super.onKeyDown(keyCode, event);
			}
		}
		return ok;
	}

	/**
	 * メニューにアイコンをセットする.
	 */
	private void setMenuIcon(MenuItem menu, int icon){
		// Decodes the drawable from Gaia's resources into a bitmap-backed icon.
		Gaia gaia = GaiaFactory.getGaia();
		Bitmap bitmap = BitmapFactory.decodeResource(gaia.getResources(), icon);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(gaia.getResources(), bitmap);

		menu.setIcon(bitmapDrawable);
	}

	/**
	 * メニューアイテムの生成.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Gaia gaia = GaiaFactory.getGaia();
		// The superclass result is returned unchanged; the three items are added in a fixed order.
		boolean ret = super.onCreateOptionsMenu(menu);

		MenuItem menuItem = menu.add(0, MENU_MYGAME, 0,
				getString(gaia.getResourceId("btn_my_game", "string")));

		setMenuIcon(menuItem, resIDManager._getMenuMygame());

		menuItem = menu.add(0, MENU_BACK, 0,
				getString(gaia.getResourceId("btn_return", "string")));

		setMenuIcon(menuItem, resIDManager._getMenuBack());

		menuItem = menu.add(0, MENU_RELOAD, 0,
				getString(gaia.getResourceId("btn_reload", "string")));

		setMenuIcon(menuItem, resIDManager._getMenuRefresh());

		return ret;
	}

	/**
	 * 選択されたメニューアイテムに対するリスナー.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Back does nothing when there is no history. Every branch still passes the item to the
		// superclass.
		if(item.getItemId() == MENU_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}
		}else if(item.getItemId() == MENU_RELOAD){
			webView.reload();
		}else if(item.getItemId() == MENU_MYGAME) {
			// マイゲームへ
			webView.loadUrl(
					GaiaResourceManager._getInstance()._getString("gaia_mygame_url"));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ボタンクリック処理
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Buttons are matched by resolved view id. The logo and the logged-in game top both
			// load "gaia_top_url", and return-to-game finishes the activity.
			Gaia gaia = GaiaFactory.getGaia();
			// ガイアロゴ
			if( v.getId() == gaia.getResourceId("imv_gaia_logo", "id") ){
				webView.loadUrl(
						GaiaResourceManager._getInstance()._getString("gaia_top_url")
						);
				//画面ゲームに戻るボタン
			}else if( v.getId() == gaia.getResourceId("gaia_imv_return_game", "id")){
				//gameに戻る
				GaiaWebViewer.this.finish();

				//デバッグ用ボタン
			} else if(v == btn_htmlsource){
				 // Wraps the current document's html innerHTML in a head tag and passes it to
				 // gaia_sdk.showHTML for display.
				 webView.loadUrl("javascript:window.gaia_sdk.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			//画面ガイアトップボタン
			} else if(gaia.isLoggedIn() &&  v.getId() == gaia.getResourceId("imv_gaia_gametop", "id")){
			  // ガイアトップへ
			  webView.loadUrl(
					  GaiaResourceManager._getInstance()._getString("gaia_top_url"));
			}
		}
	}

	/**
	 * ボタン画像切替.
	 */
	class BtnTouchListerner implements View.OnTouchListener {

		/**
		 * Returning false leaves the event unconsumed, so ClickListener still receives the click.
		 * The logo has no pressed image.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Gaia gaia = GaiaFactory.getGaia();

			// ゲームに戻るボタン
			if( v.getId() == gaia.getResourceId("gaia_imv_return_game", "id") ){
				setBtnClickImage(v, event,
						gaia.getResourceId("gaia_ic_header_return_game", "drawable"),
						gaia.getResourceId("gaia_ic_header_return_game_dim", "drawable"));
			// ガイアトップ
			}else if( gaia.isLoggedIn() &&  v.getId() == gaia.getResourceId("imv_gaia_gametop", "id") ){
				setBtnClickImage(v, event,
						gaia.getResourceId("new_gaia_top", "drawable"),
						gaia.getResourceId("new_gaia_top_dim", "drawable"));
			}
			return false;
		}
	}

	/**
	 * ボタンタッチ時の壁紙画像セット.
	 */
	private void setBtnClickImage(View v, MotionEvent event, int btn, int btnDim){
		// Only down and up change the image: down shows the dim image and up restores the normal
		// one.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//タッチダウンされたら暗くなる
			_btnImageChange( v, btnDim);
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			//タッチアップされたら戻る
			_btnImageChange( v, btn);
		}
	}

	/**
	 * ボタン画像切替.
	 */
	private void _btnImageChange(View v, int btn) {
		Gaia gaia = GaiaFactory.getGaia();
		// The resource is decoded again on every touch and set as the view's background.
		Bitmap bitmap = BitmapFactory.decodeResource(gaia.getResources(), btn);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(gaia.getResources(), bitmap);

		v.setBackgroundDrawable(bitmapDrawable);
	}


	/**
	 * 再ログイン処理.
	 */
	private void execPlatformLogin(final String viewPage){

		// Logged-in users go straight to loadUrl. Otherwise the login result decides: code 2 loads
		// the page, code 1 shows an error and finishes, and other codes do nothing.
		Gaia gaia = GaiaFactory.getGaia();
		if(gaia.isLoggedIn()){
			loadUrl(viewPage);
			return;
		}
		gaia.platformLogin(this, new GaiaEventListener(){

			@Override
			public void notify(Integer code,
				Map<String, Object> extraParams) {

				// 2: ログイン成功, 1: ログイン失敗
				if(code.intValue() == 2){
            		loadUrl(viewPage);
            	}else if(code.intValue() == 1){
                    // The OK button finishes the viewer after the failed login.
                    AlertDialog.Builder anAlert = new AlertDialog.Builder(GaiaWebViewer.this);
                    anAlert.setTitle(getString(R.string.error_title));
                    anAlert.setMessage(getString(R.string.access_token_fail));
                    anAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	GaiaWebViewer.this.finish();
                            }
                        });
                    anAlert.create();
                    anAlert.show();
            	}
			}

        });


	}


	/**
	 * ロード.
	 */
	private void loadUrl(String viewPage){

		// viewPage is first used as a resource key. If it names a non-empty string, that URL
		// opens; otherwise a non-empty viewPage is opened as a URL. Either path starts a new
		// viewer and finishes this one, and if both are empty nothing happens.
		if(!GaiaUtil._isEmpty(
				GaiaResourceManager._getInstance()._getString(viewPage))){
			GaiaFactory.getGaia().startWebViewer(this,
					GaiaResourceManager._getInstance()._getString(viewPage));
			// このクラスは破棄
			GaiaWebViewer.this.finish();

		// URLが指定されている場合はそのまま遷移する.
		}else if(GaiaUtil._isEmpty(
				GaiaResourceManager._getInstance()._getString(viewPage))
				&& !GaiaUtil._isEmpty(viewPage)){
			GaiaFactory.getGaia().startWebViewer(this, viewPage);
			// このクラスは破棄
			GaiaWebViewer.this.finish();
		}
	}

}
