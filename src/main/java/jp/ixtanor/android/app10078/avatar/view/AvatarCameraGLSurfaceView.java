/*
 * Renders the user's avatar as avatar 0 in a GL surface with its wait motion, walks it to a tapped
 * point, and saves the rendered scene as a BMP in the external cache directory. Setup runs in
 * onSurfaceCreated after the superclass has prepared the surface, and it uses the app path and
 * avatar material that the superclass holds. Gestures go first to the superclass and then to the
 * SMS engine. Each engine call is wrapped so that an engine error is logged rather than thrown.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixtanor.android.Avatar3D.SMS.AVATAR_MOTION;
import jp.ixtanor.android.Avatar3D.SMS.SMS;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;

/**
 * アバターカメラ管理GLSurfaceViewクラス.
 */
public class AvatarCameraGLSurfaceView extends AbstractAvatarGLSurfaceView
        implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener, AvatarGLSurfaceViewListener {
    
    private static final String TAG = AvatarCameraGLSurfaceView.class.getName();
    
    /**
     * コンストラクタ.
     * @param context
     * @throws AvatarException
     */
    public AvatarCameraGLSurfaceView(final Context context) throws AvatarException {
        super(context);
    }
    
    /**
     * 3Dシーン描画時の処理.<br>
     * @param gl
     * @param config
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        
        try {
            
            // Passes an empty background path here, whereas the motion view loads stage.dds at
            // this point.
            SMS.ChangeBg(this, 0,"");
            
            // The wait motion file is registered first so that ChangeAnimation has a motion to
            // select. An exception at any step skips the remaining ones, so SetAvatarEnable may
            // never run.
            SMS.SetAnimation(this, 0, AVATAR_MOTION.AVATAR_MOTION_WAIT,
                    mAppPath + "self/" + mAvatarMaterial.getAnimationName());
            
            SMS.ChangeAnimation(this, 0, AVATAR_MOTION.AVATAR_MOTION_WAIT); // 待機中モーションに変更する
            SMS.SetupAvatar(this, 0);
            SMS.SetAvatarEnable(this, 0, true); // アバターを表示する
            SMS.SetLocal_TransZ(this, 0, -14); // アバターの初期位置を指定(z座標)
        } catch (Exception e) {
            GaiaLogUtil.d(TAG, e.toString());
        }
    }
    
    /**
     * 写真を撮影する.
     * @param callback 出力先BMPファイルを受け取るコールバック
     */
    @Override
    public void onTakePicture(final AvatarFileListener callback) {
        String fileName = getContext().getExternalCacheDir().toString() + "/";
        // The pattern gives "avatar_", then the year through the second, then ".bmp", so two shots
        // in the same second share a file name and the later one overwrites the earlier.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'avatar'_yyyyMMddHHmmss'.bmp'");
        fileName += simpleDateFormat.format(new Date(System.currentTimeMillis()));
        try {
            // Capture errors are only logged; the polling below still runs and simply finds no
            // file.
            SMS.TakePicture_BMP(this, fileName);
        } catch (GLException ge) {
            GaiaLogUtil.d(TAG, ge.toString());
        } catch (IOException ie) {
            GaiaLogUtil.d(TAG, ie.toString());
        }
        // Polls up to five times with 100 ms sleeps, about half a second on the calling thread.
        // The callback fires once the file is a readable regular file, and is never called if the
        // file does not appear in time.
        File wImg = new File(fileName);
        // ファイル出来るまで空回し
        for (int cnt = 0; cnt < 5; cnt++) { // 仕方なく最大少し待つ
            wImg = new File(fileName);
            if (wImg.exists() && wImg.isFile() && wImg.canRead()) {
                callback.onCreateCompleted(wImg);
                break;
            } else {
                try {
                    Thread.sleep(100L); // 0.1秒待つ
                } catch (final InterruptedException e) {
                    // none
                }
            }
        }
    }

    /**
     *  キーポイントあるいは指定範囲以上を押した状態.
     *  （対象範囲が拡大する余地を残す為親をコールする.）
     *  @param event
     */
    @Override
    public void onLongPress(final MotionEvent event) {
        // 親コール
        super.onLongPress(event);
        // After the superclass handles the press, avatar 0 is switched back to its wait motion.
        try {
            // 待機モーション(ダミー含む)を固定する
            SMS.ChangeAnimation(this, 0, AVATAR_MOTION.AVATAR_MOTION_WAIT);
        } catch (Exception e) {
            GaiaLogUtil.e(TAG, e.toString());
        }
    }
    
    /**
     * 座標を指定して2Dで移動する.<br>
     * 
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // 親コール
        super.onSingleTapUp(e);
        
        try {
            // Walks avatar 0 toward the tap's screen x and y. Returning true reports the tap as
            // consumed even when the walk throws.
            SMS.Walk2D(this, 0, e.getX(), e.getY(), 2.0F);
        } catch (Exception ex) {
            GaiaLogUtil.e(TAG, ex.toString());
        }
        
        return true;
    }
    
}
