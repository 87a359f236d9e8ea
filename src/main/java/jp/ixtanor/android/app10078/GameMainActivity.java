/*
 * Entry activity that shows nothing itself: it touches the Gaia singleton, starts GameWebViewer on
 * the top URL resource with "/member/startapplogin" appended, and finishes.
 */
package jp.ixtanor.android.app10078;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tellelio.gaia.android.platform.entagjp.sdk.GaiaActivity;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class GameMainActivity extends GaiaActivity {
    public void onCreate(android.os.Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        GaiaFactory.getGaia();

        Intent intent = new Intent(GameMainActivity.this, GameWebViewer.class);
        intent.putExtra("url", GaiaResourceManager._getInstance()._getString("gaia_top_url") + "/member/startapplogin");
        startActivity(intent);
        // Finishing here keeps this activity out of the back stack, so pressing back in the viewer
        // does not return to it.
        finish();

        super.onCreate(savedInstanceState);
    }
}
