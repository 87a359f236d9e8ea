/*
 * Builds an Android dialog that shows a WebView under a close button, with a spinner shown while
 * pages load. The constructor does all the setup and sizes the WebView from the screen unless an
 * explicit width and height are given, so callers can then replace the web client and call
 * loadUrl, which clears the cache, loads the page and shows the dialog. Closing with the button or
 * cancelling sends event 11 to an optional listener. Every dismissal destroys the WebView, so an
 * instance is not reused after it closes. It also stores the WebView's user agent in Gaia, where
 * HTTP requests read it.
 */
package com.tellelio.gaia.android.sdk.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.ixtanor.android.app10078.R;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

/**
 * WebVeiwを手軽に使うためのラッパークラス
 */
public class GaiaDialogViewer {
	private static final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** Contextインスタンス */
	private Context context;

	/** ダイアログ本体 */
	private Dialog dialog;

	/** 進捗ダイアログ */
	private ProgressDialog progressDialog;

	/** GAIAゲーム用WebView */
	private WebView webView;

	/** イベントリスナー */
	private GaiaEventListener eventListener;

	/** ロード済みユール保存変数 */
	private String loadUrl;

	/**
	 * GaiaDialogViewerコンストラクタ
	 * 
	 * @param ctx
	 *            親コンテキスト
	 * @param dialogWH
	 *            ダイアログ幅と高さ指定 省略時または ダイアログ高さ未設定時には
	 *            定型ダイアログサイズを自動算出し補完する
	 */
	public GaiaDialogViewer(Context ctx, Integer... dialogWH) {

		context = ctx;

		configDialogViewer(dialogWH);
	}

	/**
	 * イベントリスナー設定
	 * 
	 * @param listener
	 *            イベントリスナー
	 */
	public void setEventListener(GaiaEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * WebViewClient設定
	 * 
	 * @param cli
	 *            WebViewClient
	 */
	public void setWebViewClient(WebViewClient cli) {
		// A replacement client loses the spinner and the mailto and tel handling unless it extends
		// DefaultWebViewClient and calls its methods.
		webView.setWebViewClient(cli);
	}

	/**
	 * webViewのjavascriptオブジェクトの追加
	 * 
	 * @param key
	 *            javascriptオブジェクトのキー
	 * @param value
	 *            javascriptオブジェクト
	 */
	public void addJavaScript(String key, Object value) {
		webView.addJavascriptInterface(value, key);
	}

	/**
	 * ロードされているURLを取得
	 * 
	 * @return
	 */
	public String getLoadUrl() {
		// The URL of the last page that finished loading, recorded by DefaultWebViewClient; null
		// until a page finishes.
		return loadUrl;
	}

	/**
	 * ディスプレイサイズ取得コンテキスト用メソッド
	 * 
	 * @param context
	 *            Context
	 */
	@SuppressWarnings("deprecation")
	private Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The width and height read from this Display are in pixels and follow the current
		// orientation.
		return wm.getDefaultDisplay();
	}

	/**
	 * ダイアログ用WebView等を設定
	 * 
	 * @param dialogWH
	 *            ダイアログサイズ
	 */
	private void configDialogViewer(final Integer... dialogWH) {

		final Gaia gaia = GaiaFactory.getGaia();

		// ドロワー表示中進捗ダイアログ
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context
				.getText(gaia
						.getResourceId("progress_dialog_loading", "string")));

		// Not cancelable, so the back key cannot dismiss the spinner while a page loads.
		progressDialog.setCancelable(false);

		// ダイアログ表示話設定
		dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface cancelledDialog) {
				cancelledDialog.dismiss();

				// A cancel sends event 11 with no payload, the same code the close button uses.
				if (eventListener != null) {
					eventListener.notify(Integer.valueOf(11),
							null);
				}
			}
		});

		// 画面の向きに応じてダイアログ高さを算出
		Display display = getDisplay(context);
		// Landscape uses 75 percent of the screen height and portrait uses 80 percent; for
		// example, a 1280 by 720 landscape screen gives 540 pixels and a 720 by 1280 portrait
		// screen gives 1024.
		Integer dialogH = (display.getWidth() > display.getHeight()) ? (int) (display
				.getHeight() * 0.75)
				: (int) (display.getHeight() * 0.8);
		Integer dialogW = WRAP_CONTENT;

		// ダイアログサイズの指定があればセットする
		if (dialogWH != null && dialogWH.length == 2) {
			dialogW = dialogWH[0];
			dialogH = dialogWH[1];
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setHorizontalGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		layout.setLayoutParams(layoutParam);

		// paddingを設定
		float tmpDensity = context.getResources()
				.getDisplayMetrics().density;
		// Converts 5 dp to pixels with rounding; at density 2.0 this is 10.5, truncated to 10.
		int paddingPx = (int) (5.0f * tmpDensity + 0.5f);

		layout.setPadding(paddingPx, 0, 0, 0);
		
		// ダイアログ背景色設定
		if(context.getString(R.string.application_id).equals( 
                GaiaResourceManager._getInstance()._getString("luna_community_appId"))){
			
			// A fixed RGB background is applied only when this app's id string equals the resource
			// value checked above.
			int r = 0xFF;
		    int g = 0x66;
		    int b = 0x99;
			
			layout.setBackgroundColor( Color.rgb(r, g, b) );
		}
		
		// ダイアログクローズ用ボタン設置
		Button button = new Button(context);
		button.setText("close");
		button.setTextSize(12);
		button.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
				WRAP_CONTENT, FILL_PARENT);

		button.setLayoutParams(buttonParam);
		button.setEnabled(true);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// The button sends event 11 after closing the dialog.
				closeDialog();
				if (eventListener != null) {
					eventListener.notify(Integer.valueOf(11),
							null);
				}
			}
		});

		// set layout params
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		closeButtonParams.topMargin = (int) (5.0f * tmpDensity + 0.5f);
		closeButtonParams.height = (int) (36.0f * tmpDensity + 0.5f);
		
		closeButtonParams.bottomMargin = 0;
		closeButtonParams.gravity = Gravity.RIGHT;
		// The params given to addView replace buttonParam, so the button is 36 dp high with a 5 dp
		// top margin and sits at the right.
		layout.addView(button, 0, closeButtonParams);

		// ダイアログ用WebView設定
		webView = new WebView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean ret = true;
				// Back moves through the page history first and consumes the key; only when there
				// is no history does the key go to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
					goBack();
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
			}
		};

		// デフォルトwebViewClient
		webView.setWebViewClient(new DefaultWebViewClient());

		// WebViewにスクロールバーを表示
		webView.setVerticalScrollbarOverlay(true);

		WebChromeClient webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);

		// JavaScriptとプラグインを有効化
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);

		// クライアントのUser－Agent取得
		GaiaFactory.getGaia().setUserAgent(webView.getSettings().getUserAgentString());

		// The user agent is stored in Gaia and then read back from Gaia for the WebView, so the
		// WebView and the HTTP requests use whatever Gaia returns.
		webView.getSettings().setUserAgentString(GaiaFactory.getGaia().getUserAgent());

		layout.addView(webView, 1, new LinearLayout.LayoutParams(dialogW,
				dialogH));

		dialog.setContentView(layout);

		// The window height adds the button height, four top margins and the WebView height; at
		// density 2.0 with a 540 pixel WebView this is 72 + 40 + 540 = 652 pixels.
		int windowHeight = closeButtonParams.height + closeButtonParams.topMargin * 4
				+ dialogH;
		dialog.getWindow().setLayout(FILL_PARENT, windowHeight);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including closeDialog and cancel; after destroy, the
				// WebView must not be loaded again.
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
			}
		});
	}

	/**
	 * ロードするページを表示するためのメソッド。
	 * 
	 * @param url
	 *            各ゲーム用url
	 */
	public void loadUrl(String url) {
		// 画面読み込み
		// PS端末のcacheクリア
		webView.clearCache(true);
		webView.loadUrl(url);
		// The dialog is shown right after the load starts, and the spinner from onPageStarted
		// appears over it.
		dialog.show();
	}

	/**
	 * ダイアログを閉じる時に呼び出す
	 */
	public void closeDialog() {

		// The spinner may still be up if a page is loading, so it is dismissed before the dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		dialog.dismiss();
	}

	/**
	 * Returns a new spinner dialog that this class does not track, so closeDialog does not dismiss
	 * it.
	 */
	public ProgressDialog createLoadingDialog() {
		// ドロワー表示中進捗ダイアログ
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		dialog.setMessage(context.getString(GaiaFactory.getGaia()
				.getResourceId("progress_dialog_loading", "string")));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * ダイアログ用WebViewがDialogShowing表示中or非表示
	 * 
	 * @return boolean true：表示中 false：非表示中
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * 基底のwebViewClientクラス
	 * 
	 */
	protected class DefaultWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown each time a page starts, including redirects, and dismissed in onPageFinished.
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView wv, String url) {
			// ページ終了時ダイアログ終了
			progressDialog.dismiss();
			loadUrl = url;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;
			// Returning true keeps the WebView from navigating to mailto and tel URLs; any other
			// URL returns false and loads normally.
			if (url.startsWith("mailto:")) {
				// mailトをクリックしたらメーラー起動
				MailTo mailTo = MailTo.parse(url);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { mailTo.getTo() });
				intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
				intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
				// CC is put as an array only when present; otherwise a null extra is put.
				intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[] { mailTo.getCc() });
				intent.setType("message/rfc822");
				context.startActivity(intent);
				// Reloads the current page after handing the message to a mail app.
				view.reload();
			} else if (url.startsWith("tel:")) {
				// 電話URLを開始する
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			} else {
				ret = false;
			}
			return ret;
		}
	}

}
