/*
 * Builds a screen in code with a logo bar at the top and opens the Gaia top page in the web viewer
 * when the logo is tapped. onCreate calls createLayout, which nests a vertical LinearLayout in an
 * outer FrameLayout. It puts a horizontal navigation bar holding the logo and a right-aligned
 * button row into a top FrameLayout, then installs the result as the content view. getLayout hands
 * subclasses that outer FrameLayout, which stays null until onCreate has run.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.IAPActivity;

/**
 * 基本的なGAIAアクティビティです。
 * <br>
 * GAIAロゴを配置した基本画面レイアウトを生成します。
 * ロゴをタップするとGAIAトップページを表示します。
 */
public class GaiaActivity extends IAPActivity {
    /** GAIAロゴ */
    private ImageView imv_logo;
    /** リソースIDマネージャ */
    private GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();
    /**
     * Short aliases for the match-parent and wrap-content size constants passed to createParam.
     */
    protected final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    protected final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** 基本画面レイアウト構造 FrameLayout */
    private FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built right after the superclass onCreate, so getLayout returns the frame
        // from then on.
        createLayout(getApplicationContext());
    }

    /**
     * 基本画面レイアウト構造を取得します。<br>
     * レイアウトが取得されていない場合nullが返ります。<br>
     * @return 基本画面レイアウト構造 FrameLayout
     */
    public FrameLayout getLayout() {
        return frameLayout;
    }

    /**
     * 基本画面レイアウトを生成します
     * @param context コンテキスト
     */
    private void createLayout(Context context) {
        // Removing the title bar must happen before setContentView at the end of this method, or
        // the platform rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(createParam(FP, FP));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout topFrameLayout = new FrameLayout(context);
        topFrameLayout.setLayoutParams(createParam(FP, WC));

        LinearLayout naviLinearLayout = new LinearLayout(this);
        naviLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        naviLinearLayout.setLayoutParams(createParam(FP, WC));
        naviLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 0 makes the bar fully transparent despite the grey RGB values.
        naviLinearLayout.setBackgroundColor(Color.argb(0, 204, 204, 204));

        LinearLayout btnLinearLayout = new LinearLayout(context);
        btnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLinearLayout.setLayoutParams(createParam(FP, WC));
        // With full width and right gravity, this row takes the space beside the logo and aligns
        // its children to the right edge of the bar.
        btnLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        imv_logo = new ImageView(context);

        // The logo bitmap comes from the Gaia resources through the resource ID manager and is set
        // as the background, so the image view takes the bitmap's size.
        Bitmap bitmap = BitmapFactory.decodeResource(
            GaiaFactory.getGaia().getResources(),
            resIDManager._getGaiaLogoS());
        BitmapDrawable bitmapDrawable =
            new BitmapDrawable(GaiaFactory.getGaia().getResources(), bitmap);
        imv_logo.setBackgroundDrawable(bitmapDrawable);
        imv_logo.setOnClickListener(new ClickListenerGaiaActivity());

        naviLinearLayout.addView(imv_logo);
        naviLinearLayout.addView(btnLinearLayout);

        topFrameLayout.addView(naviLinearLayout);
        linearLayout.addView(topFrameLayout);

        frameLayout = new FrameLayout(context);
        frameLayout.addView(linearLayout);

        setContentView(frameLayout);
    }

    /**
     * レイアウトパラメータを生成します
     * @param w 横幅
     * @param h 縦幅
     * @return 作成されたレイアウトパラメータ
     */
    protected LinearLayout.LayoutParams createParam (int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    /**
     * GaiaActivityにて用いられるクリックイベントリスナークラス
     */
    protected class ClickListenerGaiaActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Comparing against imv_logo means this listener reacts only to the logo, even if
            // attached to other views.
            if (v == imv_logo) {
                Gaia gaia = GaiaFactory.getGaia();
                gaia.startWebViewer(GaiaActivity.this,
                                    GaiaResourceManager._getInstance()._getString("gaia_top_url"));
            }
        }
    }
}
