/*
 * Runs the launch screen that asks once for consent to send start logs and then hands over to the
 * game screen. The choice is stored as YES or NO in the private preferences file named by
 * PREF_KEY, under diaLogKey. When a choice is already stored, onCreate goes straight to move(),
 * and only a stored YES dispatches the start log. Otherwise the permission dialog is shown, and
 * each of its two buttons saves the answer, sets the beacon opt-in and then calls move(). move()
 * waits sleepTime milliseconds on a background thread, opens GameMainActivity with a fade and
 * finishes this screen.
 */
package jp.ixtanor.android.app10078;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellelio.gaia.android.sdk.restful.core.update.GaiaUpdater;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;

public class StartUpActivity extends Activity{

    /**
     * キー情報
     */
    private static final String PREF_KEY = "dialoginfo";
    /**
     * ダイアログキー
     */
    private static final String diaLogKey = "haveshown";
    /**
     * YESの値
     */
    public static final String YES="YES";
    /**
     * NOの値
     */
    public static final String NO="NO";
    
    //許可ダイアログ
    /**
     * 確認ダイアログ表示のためのインデックス
     */
    private static final int PERMIT_DIALOG= 0;

    /**
     * Delay in milliseconds passed to Thread.sleep in move(), so 1000 keeps the launch screen up
     * for about one second.
     */
    int sleepTime = 1000;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.startup);

        // A null result means no choice has been saved yet, which is the case on first launch;
        // otherwise it is the YES or NO written by saveShowedInfo.
        String agreeOrNot = haveShownPermissionDialog();
        if (agreeOrNot != null) {
        	//前回開いたことがある場合
            if (agreeOrNot.equals(YES)) {
            	//拒否履歴がない場合
                ApplicationStartLogBeacon bcon = new ApplicationStartLogBeacon();
                // On later launches only a saved YES sends the start log; a saved NO still goes on
                // to the game without sending it.
                bcon.appliStartLogDispatch(this);
            }
            //ゲーム開始
            move();
        } else {
        	//まだ選択されていない場合、許可のダイアログを表示させる。
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The fullscreen and keep-screen-on flags are added only on the path where the dialog
            // is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // showDialog makes the activity call onCreateDialog with PERMIT_DIALOG, which builds
            // the dialog in makePermissionDialog.
            showDialog(PERMIT_DIALOG); 
            
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // This runs on every onStart, including when the activity becomes visible again. An
            // exception is only logged, so the launch screen carries on.
            GaiaUpdater.startUpdaterService(this);
        }
        catch (Exception e) {
            GaiaLogUtil.e("StartUpActivity", "GaiaUpdater:"+e.getMessage());
        }
    }
    
    /**
     * スプラッシュ終了処理
     */
    private void move(){
        // The sleep runs on a separate thread, so the startup layout stays drawn while the delay
        // passes.
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                } finally {
                    // Because this is in finally, the game screen is opened even if the sleep is
                    // interrupted.
                    Intent intent = new Intent();
                    intent.setClass(StartUpActivity.this, GameMainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // finish removes the launch screen from the back stack, so pressing back in
                    // the game does not return here.
                    finish();
                }
            }
        };
        
        splashTread.start();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Ids other than PERMIT_DIALOG keep whatever the superclass returns.
    	Dialog diag = super.onCreateDialog(id);
    	switch (id) {
    	case PERMIT_DIALOG:
    		diag = makePermissionDialog();
    		break;
    	}
    	return diag;
    	
    }
    
    /**
     * 許可ダイアログを作成
     * @return ダイアログ
     */
    private Dialog makePermissionDialog(){
        final Dialog dialog = new Dialog(this, R.style.MyTheme);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.findViewById(R.id.agreeButton).setOnClickListener(
            new View.OnClickListener() {
            	//許可を選択
                public void onClick(View v) {
                	// The answer is saved before anything else, so the next launch skips the
                	// dialog even if the dispatch below fails.
                	saveShowedInfo(StartUpActivity.this, YES);
                    ApplicationStartLogBeacon bcon = new ApplicationStartLogBeacon();
                    // Opt-in is set to true before the dispatch, so the start log is sent with
                    // consent recorded.
                    bcon.setOptIn(getApplicationContext(), true);
                    bcon.appliStartLogDispatch(getApplicationContext());
                    move();
                    dialog.dismiss();
                }
            }
        );
        dialog.findViewById(R.id.notAgreeButton).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                	// A refusal saves NO and sets opt-in to false, and no start log is dispatched.
                	saveShowedInfo(StartUpActivity.this, NO);
                    ApplicationStartLogBeacon bcon = new ApplicationStartLogBeacon();
                    bcon.setOptIn(getApplicationContext(), false);
                    move();
                    dialog.dismiss();
                }
            }
        );
        
        // Back closes the activity without saving an answer, so the dialog appears again on the
        // next launch. Other keys return false and keep their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	boolean result = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    result = true;
                    break;
                }
                return result;
            }
        });
        
        return dialog;
    }

    /**
     * 許可のダイアログを表示したか否か
     * @return 表示の意思 YES,NO,null
     */
    private String haveShownPermissionDialog() {
        
        // The same file name and key are used by saveShowedInfo, which is the only writer shown.
        SharedPreferences spref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        
        return spref.getString(diaLogKey,null);
        
    }
    
    /**
     * 許可ダイアログの選択結果を保存
     * @param context コンテキスト
     * @param agreeOrNot ダイアログの選択結果
     */
    public static void saveShowedInfo(Context context, String agreeOrNot) {

        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(diaLogKey, agreeOrNot);
        // commit writes synchronously, so the value is stored by the time a later
        // haveShownPermissionDialog reads it.
        editor.commit();

        return;
        
    }
}
