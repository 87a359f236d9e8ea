/*
 * Shows a web page of items behind a message placeholder and passes clicks from that page to the
 * avatar views. The page calls a JavaScript object named Avatar, whose methods arrive off the UI
 * thread. They post their work to a Handler created while the view is built, so visibility changes
 * and listener calls run on that thread. Clicked items go to the two listeners set from outside;
 * if a listener is not yet set when a click arrives, the call is logged and dropped.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;

/**
 * アイテムリスト表示View
 * 
 */
public class ItemListView extends FrameLayout {

	private static final String TAG = ItemListView.class.getName();

    private View rootView;

    private TextView textMessage;
    private WebView webViewItemList;

    private MotionEditListener motionEditListener;
    private AvatarGLSurfaceViewListener avatarGLSurfaceViewListener;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public ItemListView(Context context) {
        super(context);
        this.initView();
    }

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * コンポーネント組み込み
     */
    private void initView() {

        rootView = LayoutInflater.from(this.getContext()).
                inflate(R.layout.avatar_view_item_list, null);
        this.addView(rootView);
        
        textMessage = (TextView)this.findViewById(R.id.text_message);
        // The message is shown and the list is hidden until the page calls loading.
        textMessage.setVisibility(View.VISIBLE);

        webViewItemList = (WebView)findViewById(R.id.item_list);
        webViewItemList.getSettings().setJavaScriptEnabled(true);
        webViewItemList.addJavascriptInterface(new JavaScriptInterface(), "Avatar");
        webViewItemList.setWebViewClient(new WebViewClient());
        webViewItemList.setVisibility(View.GONE);
    }
    
    public void setMotionEditListener(MotionEditListener lisnr) {
        motionEditListener = lisnr;
    }

    public void setAvatarGLSurfaceViewListener(AvatarGLSurfaceViewListener lisnr) {
        avatarGLSurfaceViewListener = lisnr;
    }

    public void loadUrl(final String url) {
        webViewItemList.loadUrl(url);
    }

    public class JavaScriptInterface{
        /**
         * Bound to the thread that builds the view, so posted runnables run there and not on the
         * JavaScript thread.
         */
        private Handler handler = new Handler();

        /**
         * Each call swaps which of the list and the message is visible. The first call shows the
         * list, and a second call hides it again.
         */
        public void loading() {
            handler.post(new Runnable() {
                public void run() {
                    if(View.GONE == webViewItemList.getVisibility()) {
                        textMessage.setVisibility(View.GONE);
                        webViewItemList.setVisibility(View.VISIBLE);
                    } else {
                        textMessage.setVisibility(View.VISIBLE);
                        webViewItemList.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * アイテムクリック時呼び出されるインターフェース
         * 
         * @param itemId アイテムID
         * @param name 表示名称
         * @param itemType アイテムタイプ
         * @param material 素材
         * @param thumnailUrl サムネイルパス
         */
        public void clickItem(final String itemId, String name, final String itemType, final String material, final String thumnailUrl) {
            // Two separate posts run in order. A motion item first changes the displayed motion,
            // and then every item, of any type, is offered to the motion editor.
            handler.post(new Runnable() {
                public void run() {
                    if("motion".equals(itemType)) {
                        // Any exception, including one from an unset listener, is only logged.
                        try {
                            avatarGLSurfaceViewListener.onChangeMotionItem(itemId, material);
                        } catch (Exception e) {
                            GaiaLogUtil.e(TAG, "AvatarGLSurfaceViewListener");
                        }
                    }
                }
            });
            handler.post(new Runnable() {
                public void run() {
                    try {
                        motionEditListener.onAddItem(itemId, material, thumnailUrl);
                    } catch (Exception e) {
                        GaiaLogUtil.e(TAG, "MotionEditListener");
                    }
                }
            });
        }
    }
}
