/*
 * Shows avatar 0 with its wait motion over a background image in a GL surface, and remembers the
 * last background chosen so that it survives surface recreation. onSurfaceCreated applies the
 * remembered image through the superclass, or stage.dds from the material folder when none has
 * been chosen. It then registers and selects the wait motion and enables the avatar.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixtanor.android.Avatar3D.SMS.AVATAR_MOTION;
import jp.ixtanor.android.Avatar3D.SMS.SMS;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;

/**
 * アバターモーション管理GLSurfaceViewクラス.
 */
public class AvatarMotionGLSurfaceView
extends AbstractAvatarGLSurfaceView
implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener, AvatarGLSurfaceViewListener {

    private static final String TAG = AvatarMotionGLSurfaceView.class.getName();

    /**
     * 背景画像.
     */
    private String behindImage = null;

    /**
     * コンストラクタ.
     * @param context
     * @throws AvatarException
     */
    public AvatarMotionGLSurfaceView(final Context context) throws AvatarException {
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

            // On the first creation behindImage is still null. After onChangeBehindImage it holds
            // a path, so a new GL surface shows the user's choice instead of the default.
            if (behindImage == null) {
                SMS.ChangeBg(this, 0, mAppPath + "material/stage.dds");
            } else {
                super.onChangeBehindImage(behindImage);
            }

            SMS.SetAnimation(this, 0, AVATAR_MOTION.AVATAR_MOTION_WAIT,
                    mAppPath + "self/" + mAvatarMaterial.getAnimationName());

            SMS.ChangeAnimation(this, 0, AVATAR_MOTION.AVATAR_MOTION_WAIT); // 待機中モーションに変更する

            SMS.SetupAvatar(this, 0);
            SMS.SetAvatarEnable(this, 0, true); // アバター0を表示する
            SMS.SetLocal_TransZ(this, 0, -14); // アバターの初期位置を指定(z座標)

        } catch (Exception e) {
            GaiaLogUtil.d(TAG, e.toString());
        }
    }

    /**
     * 背景画像の変更を行う.
     * @param materialPath 背景画像を保存するパス
     */
    @Override
    public void onChangeBehindImage(final String materialPath) {
        super.onChangeBehindImage(materialPath);
        // Stored after the superclass applies it, so that onSurfaceCreated can reuse the path when
        // the surface is created again.
        behindImage = materialPath;
    }

}
