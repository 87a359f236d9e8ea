/*
 * Initialises the Gaia SDK from string resources, starts the Airship push library with its default
 * options and a receiver class, and then launches WatchService with a timestamp for this launch.
 */
package jp.ixtanor.android.app10078;

import android.app.Application;
import android.content.Intent;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import jp.ixtanor.android.app10078.promotion.WatchService;

/**
 * アプリケーション起動時処理クラス
 */
public class EntagJpApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Gaiaを初期化
        Gaia GAIA = GaiaFactory.getGaia();

        GAIA.initAll(getApplicationContext(),
                R.string.environment,
                R.string.application_id,
                R.string.application_fullname,
                R.string.application_siteid);


        // Create an Airship configuration object.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

        // Create the Airship singleton that's used to send messages to this device.
        UAirship.takeOff(this, options);

        // PushManager.shared() is used only after takeOff, which creates the Airship singleton it
        // belongs to; incoming push intents are routed to IntentReceiver.
        PushManager.shared().setIntentReceiver(IntentReceiver.class);

        PushManager.enablePush();

        GaiaLogUtil.d("EntagJpApplication onCreate Start");
        Intent promoIntent = new Intent(getApplicationContext(), WatchService.class);
        // The current time in milliseconds, as text, is both stored in shared preferences and sent
        // as the intent extra, so the two hold the same value for this launch.
        String entagServiceFlag = System.currentTimeMillis() + "";

        SharedPreferencesUtil.saveData(getApplicationContext(), "entagServiceFlagData", entagServiceFlag);
        promoIntent.putExtra("entagServiceFlag", entagServiceFlag);

        startService(promoIntent);
        
        GaiaLogUtil.d("EntagJpApplication onCreate End");
    }
}
