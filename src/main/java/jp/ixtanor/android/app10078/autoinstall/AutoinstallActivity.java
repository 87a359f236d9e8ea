/*
 * Handles VIEW intents for links. When the part of the link before any '?' ends in .apk, it starts
 * AutoinstallService with the file name and the full link. The activity shows nothing and always
 * finishes.
 */
package jp.ixtanor.android.app10078.autoinstall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellelio.gaia.android.sdk.util.service.AutoinstallService;

public class AutoinstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String url = getIntent().getDataString();
            String[] strQuery = url.split("\\?");

            if (strQuery[0].endsWith(".apk")) {
                // For .../dir/app.apk?v=2, strQuery[0] ends .../dir/app.apk and the last
                // slash-separated piece gives app.apk.
                String[] temp = strQuery[0].split("\\/");
                String apkFileName = temp[temp.length - 1];

                Intent intent = new Intent(this, AutoinstallService.class);
                intent.putExtra("apk", apkFileName);
                intent.putExtra("url", url);
                startService(intent);
            }
        }

        finish();
    }

}
