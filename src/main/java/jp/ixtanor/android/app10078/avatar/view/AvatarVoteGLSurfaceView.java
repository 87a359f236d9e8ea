/*
 * Runs the vote screen. Avatar 0 walks into a background with its script's wait and walk motions,
 * shaking the device switches it to a drunken motion with a random factor for a while, and a
 * toggle adds or removes a second avatar built from the user's own avatar data. init takes the
 * scene list from the first script. onSurfaceCreated loads motions, sets up the accelerometer
 * listener, places avatar 0, looks up the user's avatar and then posts onAvatarStop to the
 * activity. onDrawFrame counts the drunken period down and restores the normal animation, while
 * onPause and onResume stop and restart the shake listener.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.GestureDetector;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixtanor.android.Avatar3D.SMS.AVATAR_MOTION;
import jp.ixtanor.android.Avatar3D.SMS.SMS;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.AvatarContextManager;
import jp.ixtanor.android.app10078.avatar.AvatarVoteActivity;
import jp.ixtanor.android.app10078.avatar.VoteMotion;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.utils.ShakeEventListener;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;
import jp.ixtanor.android.app10078.avatar.vo.AvatarMaterialVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;

/**
 * Vote3Dメイン画面View.
 */
public class AvatarVoteGLSurfaceView extends AbstractAvatarGLSurfaceView
       implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener, AvatarGLSurfaceViewListener {

    private static final String TAG = AvatarVoteGLSurfaceView.class.getName();
    
    /**
     * 自分のアバター.
     */
    private Avatar3dContextVo mMyavatarContext = null;
    
    /**
     * Set in onSurfaceCreated and null until then, which is why onPause and onResume check it.
     */
    private SensorManager mSensorManager;
    
    private ShakeEventListener mSensorListener;
    
    /**
     * Motion entries from the first script, indexed by VoteMotion ordinal; this stays null when
     * init finds no script or no scenes.
     */
    private MovieSceneVo[] scenes;
    
    /**
     * Created with the view, so it posts to the looper of the constructing thread;
     * onSurfaceCreated, which runs on the GL thread, uses it to reach the activity.
     */
    private Handler handler = new Handler();
    
    /**
     * The last factor passed to setNoahFactor for avatar 0. It is 0 after initScene, or a shake
     * value from -0.4 up to just under 0.3, and onResume passes it again.
     */
    private float mMisawa;
    
    /**
     * Frames left in the drunken motion; a shake sets 200, and onDrawFrame restores the normal
     * animation when the count reaches 1.
     */
    private int drunkTime = 0;
    
    /**
     * コンストラクタ.
     * @param context
     * @throws AvatarException
     */
    public AvatarVoteGLSurfaceView(final Context context) throws AvatarException {
        super(context);
    }
    
    @Override
    public void init(final String appPath, final AvatarMaterialVo avatarMaterial) {
        super.init(appPath, avatarMaterial);
        
        // Only the first script's scenes are used, and an empty scripts array leaves scenes null.
        // onSurfaceCreated reads scenes, so init must run first for these motions to be loaded.
        if (avatarMaterial.getScripts().length > 0
                && avatarMaterial.getScripts()[0].getScenes() != null) {
            scenes = avatarMaterial.getScripts()[0].getScenes();
        }
    }
    
    /**
     * 3Dシーン描画時の処理.
     * @param gl
     * @param config
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        
        if (scenes != null) {
            try {

                // Each slot is guarded by both the array length and a null check, so a short or
                // sparse scene list just leaves that motion unset.
                if (scenes.length > VoteMotion.AVATAR_MOTION_VOTE_WALK.ordinal()
                        && scenes[VoteMotion.AVATAR_MOTION_VOTE_WALK.ordinal()] != null) {
                    SMS.SetAnimation(0, AVATAR_MOTION.AVATAR_MOTION_WALK,
                            mAppPath + "self/"
                            + scenes[VoteMotion.AVATAR_MOTION_VOTE_WALK.ordinal()].getMotionPath());
                }
                if (scenes.length > VoteMotion.AVATAR_MOTION_VOTE_WAIT.ordinal()
                        && scenes[VoteMotion.AVATAR_MOTION_VOTE_WAIT.ordinal()] != null) {
                    SMS.SetAnimation(0, AVATAR_MOTION.AVATAR_MOTION_WAIT,
                            mAppPath + "self/"
                            + scenes[VoteMotion.AVATAR_MOTION_VOTE_WAIT.ordinal()].getMotionPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        try {
        
            // ShakeEventListenerをインスタンス化
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            // A recreated surface replaces the listener that onResume registered again.
            mSensorManager.unregisterListener(mSensorListener);
            mSensorListener = new ShakeEventListener();
            
            // ShakeEventListenerの初期化処理
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                
                @Override
                public void onShake() {
                    String motion;
                    // Base type "01" takes the male drunken motion from resources, and any other
                    // value takes the female one; a shake scene from the script, when present,
                    // overrides both.
                    if ("01".equals(mAvatarMaterial.getAvatarTypeBaseId())) {
                        motion = getResources().getString(R.string.avatar_male_motion_drunken);
                    } else {
                        motion = getResources().getString(R.string.avatar_female_motion_drunken);
                    }
                    if (scenes != null
                            && scenes.length > VoteMotion.AVATAR_MOTION_VOTE_SHAKE.ordinal()
                            && scenes[VoteMotion.AVATAR_MOTION_VOTE_SHAKE.ordinal()] != null) {
                        motion = scenes[VoteMotion.AVATAR_MOTION_VOTE_SHAKE.ordinal()].getMotionPath();
                    }
                    // onChangeMotionItem comes from the superclass and receives a null material id
                    // here.
                    onChangeMotionItem(null, motion);
                    drunkTime = 200;
                    // Math.random is in [0, 1), so the factor lies in [-0.4, 0.3); a draw of 0.5
                    // gives 0.35 - 0.4 = -0.05.
                    mMisawa = ((float)Math.random()) * 0.7f - 0.4f;
                    SMS.setNoahFactor(0, mMisawa);
                }
            });
            // SensorManagerで加速度センサーのリスナーとしてmSensorListenerを登録
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            
            // The background and action animation for avatar 0 are set before SetupAvatar builds
            // it. The avatar then gets z -6 and a Walk3D call with 0, -16 and 4.
            SMS.ChangeBg(this, 0, mAppPath + "material/bg1.dds");
            
            SMS.SetAnimation_Action(this, 0, mAppPath + "self/" + mAvatarMaterial.getAnimationName());

            SMS.SetupAvatar(this, 0);
            SMS.SetAvatarEnable(this, 0, true); // アバターを表示する
            SMS.SetLocal_TransZ(this, 0, -6.0F);
            SMS.Walk3D(this, 0, 0.0F, -16.0F, 4.0F);
            
            // initScene resets mMisawa to 0, so a factor left from an earlier surface is dropped.
            initScene();
            
            // The user's avatar id is the "ua" query parameter of the thumbnail URL. If this block
            // throws before the assignment below, mMyavatarContext stays null, and viewAvatarTwo
            // logs the resulting exception.
            final String userAvatarId = Uri.parse(GaiaFactory.getGaia().getAvatarThumbnailURL()).getQueryParameter("ua");
            
        	mMyavatarContext = AvatarContextManager.getInstance().getEquip(userAvatarId, "1");
        	
        } catch (Exception e) {
            GaiaLogUtil.d(TAG, e.toString());
        }
       
        // モーションを止める為のハンドルをポスト
        handler.post(new Runnable() {
            
            // Runs on the handler's thread rather than the GL thread. getContext must be an
            // AvatarVoteActivity for the cast to succeed.
            @Override
            public void run() {
                ((AvatarVoteActivity) getContext()).onAvatarStop();
            }
        });
    }
    
    
    @Override
    public void onPause() {
    	// The shake listener is active only while the view is resumed. It exists once the surface
    	// has been created, which can come after the first resume.
    	if (mSensorManager != null) {
    		mSensorManager.unregisterListener(mSensorListener);
    	}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reapplies the last shake factor, or 0 after initScene, each time the view resumes.
    	SMS.setNoahFactor(0, mMisawa);
    	if (mSensorManager != null) {
    		mSensorManager.registerListener(mSensorListener,
    				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
    				SensorManager.SENSOR_DELAY_UI);
    	}
    }
    
    
    @Override
    public void initScene() {
        // The superclass reset runs first, then the shake factor is cleared. This method does not
        // pass the 0 to the engine; that waits for the next setNoahFactor call in onResume or
        // onShake.
        super.initScene(); 
        mMisawa = 0.0f;
    }
    
    /**
     *  AvatarボタンのON/OFF毎にアバター数の増減及び表示非表示処理を行う.
     *  @param callback 未使用
     *  @param isChecked trueでアバター1体、falseでアバター2体を表示
     *  
     */
    public void onComeonAvatar(final AvatarFileListener callback, final boolean isChecked) {
        // mAvatarCount is set even when viewAvatarTwo has logged a failure and avatar 1 did not
        // appear.
        if (!isChecked) {
            // アバター数を増やす
            viewAvatarTwo();
            // アバター数をカウントする（タッチして動き回ったりする場合にそのアバターを判断する為）
            mAvatarCount = 2;
        } else {
            // アバター数を減らす
            viewAvatarOne();
            // アバター数をカウントする（タッチして動き回ったりする場合にそのアバターを判断する為）
            mAvatarCount = 1;
        }
    }
    
    /**
     * アバター数が1の場合は2体目のアバターを削除する.<br>
     * アバター0しか表示していない状態.
     */
    private void viewAvatarOne() {
        // 2体目のアバターを非表示
        SMS.SetAvatarEnable(this, 1, false); // アバター1を非表示にする
        // 1体目のアバター位置を戻す
        SMS.SetLocal_TransX(this, 0, 0.0f); // アバター0の初期位置を指定(x座標)
        // アバターを削除
        SMS.DeleteAvatar(this, 1);
    }
    
    /**
     * 2体目のアバターはマイアバターにする.
     */
    private void viewAvatarTwo() {
        // Avatar 1 gets the base-type wait and walk motions first, then the user's own model and
        // wait motion. Any exception, including a null mMyavatarContext after a failed lookup,
        // stops the remaining steps and is logged.
        try {
            // マテリアルをセット
            String materialWait;
            String materialWalk;
            // Slot 1 first gets base-type wait and walk motions from the material folder, male for
            // type "01" and female otherwise. The user's own wait motion under self/ is then set
            // for the same slot and motion.
            if ("01".equals(mAvatarMaterial.getAvatarTypeBaseId())) {
            	materialWait = mAppPath + "material/"
                    + getContext().getString(R.string.avatar_male_motion_wait);
            	materialWalk = mAppPath + "material/"
                	+ getContext().getString(R.string.avatar_male_motion_walk); 
            } else {
            	materialWait = mAppPath + "material/"
                    + getContext().getString(R.string.avatar_female_motion_wait);
            	materialWalk = mAppPath + "material/"
                	+ getContext().getString(R.string.avatar_female_motion_walk);
            }
            SMS.SetAnimation(1, AVATAR_MOTION.AVATAR_MOTION_WAIT, materialWait);
            SMS.SetAnimation(1, AVATAR_MOTION.AVATAR_MOTION_WALK, materialWalk);
            
            // マイアバターのSelfデータ出力
            JSON2Model(this, mMyavatarContext.getAvatarMaterials()[0], 1, mAppPath + "self/");
            
            // マイアバターの待機モーションをセット
            SMS.SetAnimation(this, 1, AVATAR_MOTION.AVATAR_MOTION_WAIT,
                    mAppPath + "self/" + mMyavatarContext.getAvatarMaterials()[0].getAnimationName());
            
            // アバターを移動させる
            SMS.SetLocal_TransX(this, 0, -3.0F);
            // Avatars 0 and 1 are offset to x -3 and x 3 so they stand apart; viewAvatarOne later
            // returns avatar 0 to x 0.
            SMS.SetLocal_TransX(this, 1, 3.0F);
            
            // Avatar 1 gets the same z of -6 and the same Walk3D values as avatar 0 in
            // onSurfaceCreated, except that the first argument is 3 instead of 0.
            SMS.SetupAvatar(this, 1);
            SMS.SetAvatarEnable(this, 1, true);
            SMS.SetLocal_TransZ(this, 1, -6.0F);
            SMS.Walk3D(this, 1, 3.0F, -16.0F, 4.0F);
            
        } catch (Exception e) {
            GaiaLogUtil.e(TAG, e.toString());
        }
    }
    
    
    /**
     * 3Dシーン描画ごとの処理.<br>
     * 　背景画像/アバター/カメラ/ライトなどの描画<br>
     * @param gl
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        // SMS.OnRender runs before the superclass draw on every frame.
        SMS.OnRender();
        super.onDrawFrame(gl);
        
        // After a shake sets 200, each frame decrements the count. The 200th frame sees 1, reloads
        // the material's normal animation and parks the counter at 0. From 0 the counter keeps
        // falling below zero until the next shake sets it back to 200.
        if (drunkTime == 1) {
        	onChangeMotionItem(null, mAvatarMaterial.getAnimationName());
        	drunkTime = 0;
        } else {
        	drunkTime--;
        }
    }

}
