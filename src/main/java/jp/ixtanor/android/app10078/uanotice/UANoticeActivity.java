/*
 * Title-less activity that loads the URL from its launch intent's "url" extra into a
 * GaiaDialogViewer, then finishes once the viewer reports that the dialog was closed.
 */
package jp.ixtanor.android.app10078.uanotice;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;

import java.util.Map;

public class UANoticeActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String url = this.getIntent().getStringExtra("url");
        // A missing or empty extra leaves nothing to show, so the activity closes at once without
        // opening any dialog.
        if( url != null && !"".equals(url) ) {
        	GaiaEventListener entagDialogEventListener = new GaiaEventListener() {
				@Override
				public void notify(Integer code, Map<String, Object> data) {
					// 11: the dialog was closed
					if(code == 11) {
						finish();
					}
				}
			};
			
			GaiaDialogViewer entagDialogViewer = new GaiaDialogViewer(this);
			entagDialogViewer.setEventListener(entagDialogEventListener);
			entagDialogViewer.loadUrl(url);
        } else {
        	finish();
        }
	}
}
