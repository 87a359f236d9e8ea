/*
 * Shows one page in a full-screen WebView, opened by an intent carrying a "url" extra, with close
 * and logo buttons and a back, reload and close menu. onCreate reads the URL, builds the layout
 * through createLayoutForEntag and loads the page. ClientWeb then routes each navigation: login
 * links go through execPlatformLogin and loadUrl, inner URLs are handed to the main web viewer
 * while this activity finishes, and other URLs load here. Image uploads from the page pass through
 * openFileChooser, the chooser activity and onActivityResult, which share mUploadMessage.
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

import jp.ixtanor.android.app10078.R;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * サブWEBビュ−画面用Activityクラス
 * 
 *
 */
public class GaiaSubWebViewer extends Activity {
  /**
   * Close and logo header buttons; both share ClickListener, which tells them apart by view id.
   */
  private ImageView imv_close,imv_logo;
  /**
   * Upload callback handed over by openFileChooser and held until onActivityResult delivers the
   * chosen image, then cleared so each callback is answered once.
   */
  private ValueCallback<Uri>mUploadMessage;
  /**
   * Must be set before createLayout runs, because isGameWebViewer reads it to pick the close icon.
   */
  private String view_url; // 表示対象のURLを保持
  private WebView webView ;
  /**
   * Stays null unless setWebViewClient is called first; createLayoutForEntag then falls back to a
   * new ClientWeb.
   */
  private WebViewClient webViewClient = null;
  private GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();
  
  //-------------------------------------------------
  // OptionMenuの設定
  //-------------------------------------------------
  private final int MENU_BACK = Menu.FIRST;
  private final int MENU_RELOAD = MENU_BACK + 1;
  private final int MENU_CLOSE = MENU_BACK + 2;

  /**
   * 使用するWebViewClientを差し替える
   */
  protected void setWebViewClient(WebViewClient _webview_client){
    // Only takes effect if called before onCreate builds the layout: createLayoutForEntag attaches
    // the client once and does not re-read this field afterwards.
    webViewClient = _webview_client;
  }

  /**
   * 内部保持しているwebviewを外部から操作するためにwebviewを返させる必要がある
   */
  protected WebView getWebView(){
    // Null until onCreate has run createLayout, and stays null if onCreate finished early for
    // airplane mode or a missing url.
    return webView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GaiaLogUtil.d("onCreate");
    Gaia gaia = GaiaFactory.getGaia();
    // In airplane mode only a toast is shown and the activity finishes without building any layout
    // or loading anything.
    if (GaiaUtil.isAirplaneMode(GaiaSubWebViewer.this)) {
      Toast.makeText(GaiaSubWebViewer.this, getString(gaia.getResourceId("toast_airplane_mode","string")), Toast.LENGTH_LONG).show();
      finish();
    }else{
      view_url = getIntent().getStringExtra("url");
      // Without the "url" extra there is nothing to show, and returning here keeps createLayout
      // from running with a null view_url.
      if (view_url == null) {
        finish();
        return;
      }

      //------------------------------------------------------
      // レイアウトを生成
      //------------------------------------------------------
      createLayout();

      // User-Agentの設定
      WebSettings webSettings = webView.getSettings();
      // Gaia derives its User-Agent from the WebView's default one, and the result is written back
      // into the WebView before loadUrl so the first request already carries it.
      gaia.setUserAgent(webSettings.getUserAgentString());
      // User-Agentを設定
      webSettings.setUserAgentString(gaia.getUserAgent());

      webView.loadUrl(view_url);
    }
  }

  /**
   * layoutの生成
   */
  private void createLayout(){
	createLayoutForEntag();
  }

  private void createLayoutForEntag(){
	  Gaia gaia = GaiaFactory.getGaia();
	    // Must come before setContentView; Android throws if a window feature is requested after
	    // content has been set.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(gaia.getResourceId("gaia_jp_web_sub_viewer", "layout"));

	    imv_close       = (ImageView)findViewById(gaia.getResourceId("imv_gaia_close", "id"));
	    //-------------------------------------------------
	    // クリックリスナーセット
	    //-------------------------------------------------
	    imv_close.setOnClickListener(new ClickListener());
	    //-------------------------------------------------
	    // タッチリスナーセット
	    //-------------------------------------------------
	    imv_close.setOnTouchListener(new BtnTouchListerner());
	    //------------------------------------------------------
	    // 閉じるボタンをゲーム用に切り替え
	    //------------------------------------------------------
	    if (isGameWebViewer()) {
	      // Game pages get their own close icon; BtnTouchListerner swaps between the same pair
	      // plus their dim variants.
	      imv_close.setBackgroundResource(gaia.getResourceId("gaia_ic_header_close_game", "drawable"));
	    }else{
	      imv_close.setBackgroundResource(gaia.getResourceId("gaia_ic_header_close", "drawable"));
	    }

	    imv_logo        = (ImageView)findViewById(gaia.getResourceId("imv_gaia_logo", "id"));
	    //-------------------------------------------------
	    // クリックリスナーセット
	    //-------------------------------------------------
	    imv_logo.setOnClickListener(new ClickListener());

	    webView = (WebView)findViewById(gaia.getResourceId("gaia_subwebview", "id"));
	    //-------------------------------------------------
	    // リダイレクト先URLを制御するためのclientをセット
	    //-------------------------------------------------
	    if (webViewClient == null) webViewClient = new ClientWeb(this);
	    // A client injected through setWebViewClient wins; otherwise ClientWeb routes login, inner
	    // and external URLs.
	    webView.setWebViewClient(webViewClient);
	    webView.setWebChromeClient(new WebChromeClient());

	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setBuiltInZoomControls(true);

	    webView.getSettings().setPluginsEnabled(true);
	    webView.getSettings().setJavaScriptEnabled(true);

	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    // ファイル選択（画像アップロード）への対応
	    webView.setWebChromeClient(new WebChromeClient() {
	    // A WebView holds one chrome client, so this anonymous one replaces the plain client set
	    // earlier. These openFileChooser overloads carry no @Override; the WebView calls whichever
	    // signature it knows, and each stores the callback and opens a chooser limited to images
	    // with request code 1, whatever acceptType the page asked for.
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture)
	    {
	      mUploadMessage = uploadMsg;
	      Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	      i.addCategory(Intent.CATEGORY_OPENABLE);
	      i.setType("image/*");
	      startActivityForResult(Intent.createChooser(i,"画像選択"), 1);
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	      mUploadMessage = uploadMsg;
	      Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	      i.addCategory(Intent.CATEGORY_OPENABLE);
	      i.setType("image/*");
	      startActivityForResult(Intent.createChooser(i,"画像選択"), 1);
	    }

	    // The one-argument form passes empty acceptType and capture to the three-argument form, so
	    // it behaves the same.
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	      openFileChooser(uploadMsg, "", "");
	    }
	  });

	    // スクリーンをはみ出て表示されることを防ぐ（ズームレベルを小さい方に合わせる）
	    webView.getSettings().setLoadWithOverviewMode(true);
	    //web viewのwidthをportのデフォルトwidthに合わせる
	    webView.getSettings().setUseWideViewPort(true);

	    //ローカルストレージ有効
	    webView.getSettings().setDomStorageEnabled(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Request code 1 is the one every openFileChooser overload uses; other results are ignored.
    if(requestCode==1)
    {
          if(null == mUploadMessage){
            return;
          }
          Uri result = null;
          // Cancelling or failing the chooser still answers the page's callback, with null, so it
          // gets a value in every case.
          if (resultCode != RESULT_OK) {
            result = null;
          } else {
            result = intent == null ? null : intent.getData();
          }
          mUploadMessage.onReceiveValue(result);
          // Cleared so a later result with code 1 cannot deliver to an already answered callback.
          mUploadMessage = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onNewIntent(Intent intent){
    super.onNewIntent(intent);
  }

  /**
   * ゲームWebViewer判定処理
   * @return true .. ゲームviewer false ... 通常のSubWebViewer
   */
  private boolean isGameWebViewer(){
    // Prefix match: any view_url beginning with the gaia_game_url resource string counts as a game
    // page.
    return (view_url.startsWith(
    		GaiaResourceManager._getInstance()._getString("gaia_game_url"))) ? true : false;
  }

  private void setMenuIcon(MenuItem menu, int icon) {
    Gaia gaia = GaiaFactory.getGaia();
    // The icon id is decoded through Gaia's Resources and wrapped in a BitmapDrawable bound to the
    // same Resources.
    Bitmap bitmapIcon = BitmapFactory.decodeResource(gaia.getResources(), icon);
    BitmapDrawable drawableIcon = new BitmapDrawable(gaia.getResources(), bitmapIcon);
    menu.setIcon(drawableIcon);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Gaia gaia = GaiaFactory.getGaia();
    boolean ret = super.onCreateOptionsMenu(menu);
    MenuItem menuItem;
    //-------------------------------------------------
    // item追加
    //-------------------------------------------------
    menuItem = menu.add(0, MENU_BACK, 0,getString( gaia.getResourceId("btn_return","string")));
    setMenuIcon(menuItem, resIDManager._getMenuBack());
    menuItem = menu.add(0, MENU_RELOAD, 0,getString( gaia.getResourceId("btn_reload","string")));
    setMenuIcon(menuItem, resIDManager._getMenuRefresh());
    //ゲームviewer状態ならば、(閉じる -> ゲームを閉じる)という表現に変更する
    if (isGameWebViewer()) {
      menuItem = menu.add(0, MENU_CLOSE, 0,getString( gaia.getResourceId("btn_closing_game","string")));
    }else{ 
      menuItem = menu.add(0, MENU_CLOSE, 0,getString( gaia.getResourceId("btn_close","string")));
    }
    setMenuIcon(menuItem, resIDManager._getMenuClose());

    return ret;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == MENU_BACK) {
      if(webView.canGoBack()) {
        webView.goBack();
      }
    }else if(item.getItemId() == MENU_RELOAD) {
      webView.reload();
    }else if(item.getItemId() == MENU_CLOSE) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * ボタンタッチ時の画像変更
   * @param v
   * @param event
   */
  private void setBtnClickImage(View v, MotionEvent event, int btn, int btnDim) {
    Gaia gaia = GaiaFactory.getGaia();
    //--------------------------------------------------------
    // ダウン時
    //--------------------------------------------------------
    if (event.getAction() == MotionEvent.ACTION_DOWN){
      Bitmap bitmap = BitmapFactory.decodeResource(gaia.getResources(),btnDim);
      BitmapDrawable bitmapDrawable = new BitmapDrawable(gaia.getResources(),bitmap);
      v.setBackgroundDrawable(bitmapDrawable);
      //--------------------------------------------------------
      // アップ時
      //--------------------------------------------------------
    }else if (event.getAction() == MotionEvent.ACTION_UP){
      Bitmap bitmap = BitmapFactory.decodeResource(gaia.getResources(),btn);
      BitmapDrawable bitmapDrawable = new BitmapDrawable(gaia.getResources(),bitmap);
      v.setBackgroundDrawable(bitmapDrawable);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Back steps through the WebView history first; only when there is none does the default
    // handling run, e.g. on the first page the back key reaches super.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * 未ログインならプラットフォームログインを行ってから指定ページを表示する
   * @param _view_page
   */
  private void execPlatformLogin(final String _view_page){
    Gaia gaia = GaiaFactory.getGaia();
    // Logged-in users go straight to loadUrl; otherwise loadUrl runs only from the login listener.
    if (gaia.isLoggedIn()) {
      loadUrl(_view_page);
    } else {
      gaia.platformLogin(this, new GaiaEventListener() {
        @Override
        public void notify(Integer code, Map<String, Object> extraParams) {
          // Notify code 2 opens the page, code 1 shows an error dialog whose OK button finishes
          // this activity, and any other code does nothing.
          if (code.intValue() == 2) {
            GaiaSubWebViewer.this.loadUrl(_view_page);
          } else if (code.intValue() == 1) {
            // ログイン失敗時はエラーダイアログを表示して閉じる
            AlertDialog.Builder anAlert = new AlertDialog.Builder(GaiaSubWebViewer.this);
            anAlert.setTitle(GaiaSubWebViewer.this.getString(R.string.error_title));
            anAlert.setMessage(GaiaSubWebViewer.this.getString(R.string.access_token_fail));
            anAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                GaiaSubWebViewer.this.finish();
              }
            });
            anAlert.create();
            anAlert.show();
          }
        }
      });
    }
  }

  /**
   * リソースキーならその値を、そうでなければ内部URLである引数をURLとしてWebViewerで開く
   * @param _view_page
   */
  private void loadUrl(String _view_page){
    // _view_page is first tried as a resource key: e.g. "settle_url" opens the URL stored under
    // that key. Otherwise it is opened directly only if non-empty and one of the inner URLs; in
    // either opening case this activity finishes so the web viewer replaces it, and if neither
    // matches nothing happens.
    if (!GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(_view_page))) {
      GaiaFactory.getGaia().startWebViewer(this, GaiaResourceManager._getInstance()._getString(_view_page));
      finish();
    } else if (GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(_view_page))
        && !GaiaUtil._isEmpty(_view_page)
        && GaiaEntagJpUtil._isForWebViewerUrl(_view_page)) {
      GaiaFactory.getGaia().startWebViewer(this, _view_page);
      finish();
    }
  }

  /**
   * クリックリスナー
   *
   */
  class ClickListener implements android.view.View.OnClickListener {
    @Override
    public void onClick(View v) {
      Gaia gaia = GaiaFactory.getGaia();
      //-----------------------------------------------------
      // ロゴクリック時
      //-----------------------------------------------------
      if(v.getId() == gaia.getResourceId("imv_gaia_logo", "id")) {
        // The logo leads back to GaiaWebViewer, and finishing keeps this sub viewer from staying
        // under it in the back stack.
        Intent intent = new Intent(GaiaSubWebViewer.this, GaiaWebViewer.class);
        startActivity(intent);
        finish();
      }
      //-----------------------------------------------------
      // 閉じるボタンクリック時
      //-----------------------------------------------------
      else if(v.getId() == gaia.getResourceId("imv_gaia_close", "id")) {
        finish();
      }
    }
  }
  
  /**
   * タッチリスナー
   * 
   */
  class BtnTouchListerner implements android.view.View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      Gaia gaia = GaiaFactory.getGaia();
      //-------------------------------------------------------
      // 閉じるボタンプッシュ時
      //-------------------------------------------------------
      if(v.getId() == gaia.getResourceId("imv_gaia_close", "id")) {
        //ゲーム用ならば
        if (isGameWebViewer()) {
          setBtnClickImage(v, event, 
              gaia.getResourceId("gaia_ic_header_close_game", "drawable"),
              gaia.getResourceId("gaia_ic_header_close_game_dim", "drawable"));
        }else{ 
          setBtnClickImage(v, event, 
              gaia.getResourceId("gaia_ic_header_close", "drawable"),
              gaia.getResourceId("gaia_ic_header_close_dim", "drawable"));
        }
      }
      // Returning false leaves the event unconsumed, so the same gesture still reaches
      // ClickListener, which finishes the activity on the close button.
      return false;
    }
  } 
  
  //--------------------------------------------------------
  // JavaScript統合(JavaScriptから使えるクラス)
  //--------------------------------------------------------
  class WebViewerJavaScriptInterface {
    /**
     * ソースを表示します(実機確認用)
     * @param _html
     */
    @JavascriptInterface
    public void showHTML(String _html){
      // Shows the given HTML text in a non-cancelable dialog whose OK button only dismisses it.
      Gaia gaia = GaiaFactory.getGaia();
      new AlertDialog.Builder(GaiaSubWebViewer.this)
      .setTitle("HTML")
      .setMessage(_html)
      .setPositiveButton(gaia.getResourceId("ok","string"), null)
      .setCancelable(false)
      .create()
      .show();
    }
  }

  // ------------------------------------------------------
  // inner Class: WebViewのクライアント
  // ------------------------------------------------------
  protected class ClientWeb extends GaiaWebViewClient {
      public ClientWeb(Context _ctx){
        super(_ctx);
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
        // true means this client handled the URL and the WebView must not load it; only the
        // external branch and a decoding failure return false.
        boolean result = true;
        String login_url = GaiaResourceManager._getInstance()._getString("oauth_login_url");
        // GaiaWebViewClient gets the first chance; when it reports the URL handled, none of the
        // checks below run.
        if (super.shouldOverrideUrlLoading(_view, _url)){
          //super内で処理済み
        }
        //自動ログイン用url(entag://login?url=...)
        else if (_url.startsWith(login_url)){
          //url=に続く内容を抽出
          try{
            String _login_url = URLDecoder.decode(_url.replace(
                "entag://login?url=", "")
                .replace("entag://login", ""),"UTF-8");
            execPlatformLogin(_login_url);
          }catch(UnsupportedEncodingException e){
            // If decoding fails, false lets the WebView load the URL itself.
            result = false;
          }
        }
        else if (GaiaEntagJpUtil._isForWebViewerUrl(_url)){
          //----------------------------------------------
          // 内部URLはWebViewerで開き直す
          //----------------------------------------------
          GaiaLogUtil.d("subWebViewer", "shouldOverrideUrlLoading Step in2");
          // Inner URLs move to the main web viewer; finish closes this one, and stopLoading halts
          // whatever this WebView is still loading.
          GaiaFactory.getGaia().startWebViewer(GaiaSubWebViewer.this, _url);
          finish();
          webView.stopLoading();
        } else {
          // 外部URLはデフォルトの動作に任せる
          result = false;
        }
        return result;
      }
  }
}
