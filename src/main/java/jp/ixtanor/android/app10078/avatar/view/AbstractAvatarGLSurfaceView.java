/*
 * A GLSurfaceView that is its own renderer and gesture listener and drives the native SMS renderer
 * through static calls. The expected order is the constructor, then onInitialize to configure the
 * GL surface, then init with the file base path and the avatar material, because onSurfaceCreated
 * reads both on the GL thread to initialize SMS and load avatar 0 through JSON2Model. Later the
 * avatar screen calls the listener methods to take a photo, change the background or change the
 * motion; only the motion change is queued onto the GL thread.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixtanor.android.Avatar3D.SMS.BDY_TEX;
import jp.ixtanor.android.Avatar3D.SMS.ITEM_TYPE;
import jp.ixtanor.android.Avatar3D.SMS.SMS;
import jp.ixtanor.android.Avatar3D.SMS.Exception.FileAnalizeException;
import jp.ixtanor.android.app10078.avatar.AvatarMaterialManager;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.vo.AvatarMaterialVo;
import jp.ixtanor.android.app10078.avatar.vo.Material3dVo;

/**
 * アバター表示GLSurfaceViewの基底クラス.
 * OpenGL ES 2.0のレンダラ、ジェスチャ、アバター画面のイベントリスナを持つ.
 * 描画はSMS(ネイティブ)が行う.
 */
public abstract class AbstractAvatarGLSurfaceView extends GLSurfaceView
        implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener, AvatarGLSurfaceViewListener {

    private static final String TAG = AbstractAvatarGLSurfaceView.class.getName();

    /** 視野角 */
    private static final float FOV = 45.0F;
    /**
     * Near and far clip distances, passed with the field of view to the projection.
     */
    private static final float NEAR = 1.0F;
    private static final float FAR = 100.0F;

    /** アプリ用ファイルの基本パス(末尾は"/") */
    protected String mAppPath;

    /** 表示するアバター(0番)の素材 */
    protected AvatarMaterialVo mAvatarMaterial;

    /** 表示しているアバター数 */
    protected int mAvatarCount = 1;

    /**
     * Receives every touch from onTouchEvent and reports back to this view's gesture callbacks.
     */
    private GestureDetector mGestureDetector;

    /**
     * コンストラクタ.
     * @param context
     * @throws AvatarException
     */
    public AbstractAvatarGLSurfaceView(final Context context) throws AvatarException {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * 初期処理.
     * GLES2.0のコンテキストでレンダラを設定する.
     * (カメラプレビューの上に重ねられるよう透過のサーフェスにする)
     */
    @Override
    public void onInitialize() {
        // The client version and config chooser must be set before setRenderer, and GLSurfaceView
        // throws if setRenderer is called a second time, so this method runs once per view.
        setEGLContextClientVersion(2);
        // Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil; the alpha channel lets the translucent surface show what lies behind it.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places this surface above a plain media surface, such as a camera preview, but still
        // below the window.
        setZOrderMediaOverlay(true);
        setRenderer(this);
    }

    /**
     * 表示するアバターを設定する.
     * @param appPath アプリ用ファイルの基本パス
     * @param avatarMaterial アバター素材
     */
    public void init(final String appPath, final AvatarMaterialVo avatarMaterial) {
        // Both values are read on the GL thread in onSurfaceCreated, so they need to be set before
        // the surface is created.
        mAppPath = appPath;
        mAvatarMaterial = avatarMaterial;
    }

    /**
     * シーンの初期化.
     */
    public void initScene() {
        // Returns to one avatar; nothing else in this class changes the count.
        mAvatarCount = 1;
    }

    //**********************************************************************
    // Renderer
    //**********************************************************************

    /**
     * SMSを初期化し、アバター0のモデルを読み込む.
     * @param gl
     * @param config
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // Runs on the GL thread each time a new EGL context is created, so after a context loss
        // SMS is set up again and avatar 0 is reloaded. Any failure, including a hide flag that is
        // not a number, is only logged, and frames keep rendering.
        try {
            SMS.OnInitialize(mAppPath);
            // Avatar 0's files are resolved under the self/ directory of the base path.
            JSON2Model(this, mAvatarMaterial, 0, mAppPath + "self/");
        } catch (Exception e) {
            GaiaLogUtil.e(TAG, e.toString());
        }
    }

    /**
     * ビューポートと投影を設定する.
     * @param gl
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        SMS.SetViewPort(0, 0, width, height);
        SMS.SetWindowRect(0, 0, width, height);
        // The aspect ratio is width over height as a float, so a 1080 by 1920 portrait surface
        // gives 0.5625.
        SMS.SetProjection_FoV(FOV, (float) width / (float) height, NEAR, FAR);
    }

    /**
     * 描画.
     * @param gl
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        // Called on the GL thread for every frame; SMS draws the whole scene.
        SMS.OnRender();
    }

    //**********************************************************************
    // AvatarGLSurfaceViewListener
    //**********************************************************************

    /**
     * 写真を撮影する(JPEGを共有の写真フォルダに出力).
     * @param callback 出力先ファイルを受け取るコールバック
     */
    @Override
    public void onTakePicture(final AvatarFileListener callback) {
        // The quoted parts are literal, so names take the form avatar_ plus 14 date and time
        // digits plus .jpg; two photos taken in the same second get the same name.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'avatar'_yyyyMMddHHmmss'.jpg'");
        final String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                + "/" + simpleDateFormat.format(new Date(System.currentTimeMillis()));
        try {
            // JPEG quality 80. A failure is only logged, and the polling below still runs.
            SMS.TakePicture_JPEG(this, fileName, 80);
        } catch (IOException ie) {
            GaiaLogUtil.d(TAG, ie.toString());
        }
        // ファイル出来るまで最大0.5秒待つ
        for (int cnt = 0; cnt < 5; cnt++) {
            File wImg = new File(fileName);
            if (wImg.exists() && wImg.isFile() && wImg.canRead()) {
                // Runs on the caller's thread at most once; if the file never becomes readable,
                // the caller is not told.
                callback.onCreateCompleted(wImg);
                break;
            }
            try {
                // This blocks the calling thread; an interrupt only cuts the current wait short,
                // and polling continues.
                Thread.sleep(100L);
            } catch (final InterruptedException e) {
                // none
            }
        }
    }

    /**
     * 背景画像を変更する.
     * @param materialPath 背景画像(self/からの相対パス)
     */
    @Override
    public void onChangeBehindImage(final String materialPath) {
        try {
            // Unlike the motion change, this calls SMS on the caller's thread; it sets background
            // slot 0 from a path under self/.
            SMS.ChangeBg(this, 0, mAppPath + "self/" + materialPath);
        } catch (Exception e) {
            GaiaLogUtil.e(TAG, e.toString());
        }
    }

    /**
     * アバター0のモーションを変更する.
     * モーションはself/(サーバの素材)かmaterial/(アプリ内蔵)にある.
     * どちらにも無く素材IDがある場合はダウンロードする.
     * UI・GL・プレイヤーの各スレッドから呼ばれるので、処理はすべてGLスレッドで行う.
     * @param materialId 素材ID
     * @param materialPath モーション(相対パス)
     */
    @Override
    public void onChangeMotionItem(final String materialId, final String materialPath) {
        // queueEvent runs the work on the GL thread, in order with rendering, so SMS is never
        // called from the calling thread here.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = mAppPath + "self/" + materialPath;
                    // The order is: self/ if the file is there; otherwise material/ if it is
                    // there; otherwise download and unzip by material id while keeping the self/
                    // path. For example, a motion found only under material/ plays from there, and
                    // one missing from both with a null id is still passed to SMS under self/.
                    if (!new File(path).exists() && new File(mAppPath + "material/" + materialPath).exists()) {
                        path = mAppPath + "material/" + materialPath;
                    } else if (!new File(path).exists() && materialId != null) {
                        AvatarMaterialManager.getInstance().downloadMotion(materialId, materialPath);
                        AvatarMaterialManager.getInstance().unzipMotion(materialId, materialPath);
                    }
                    // The motion is loaded into avatar 0 and then switched to.
                    SMS.SetAnimation_Action(0, path);
                    SMS.ChangeAnimation_Action(0);
                } catch (Exception e) {
                    // Failures, including download failures, are only logged.
                    GaiaLogUtil.e(TAG, e.toString());
                }
            }
        });
    }

    //**********************************************************************
    // モデル
    //**********************************************************************

    /**
     * アバター素材の装備をアバターに設定する.
     * modelTypeNameの部位がBDYなら体、それ以外はアイテムとして読み込む.
     * 体のテクスチャはtextureTypeの部位ごとにtextureNoの順にまとめる.
     * @param view GLビュー(SMSの処理はGLスレッドで行う)
     * @param avatarMaterial アバター素材
     * @param avatarNo アバター番号
     * @param basePath 素材の基本パス(末尾は"/")
     * @throws IOException
     * @throws FileAnalizeException
     */
    public void JSON2Model(final GLSurfaceView view, final AvatarMaterialVo avatarMaterial, final int avatarNo,
            final String basePath) throws IOException, FileAnalizeException {
        // EnumMap keeps texture types in enum order and each TreeMap keeps texture numbers in
        // ascending order, which fixes the order of the ChangeBodyTex calls and of their arrays.
        Map<BDY_TEX, TreeMap<Integer, String>> bodyTextures = new EnumMap<BDY_TEX, TreeMap<Integer, String>>(BDY_TEX.class);
        // The OR of every material's hide flags, applied once at the end.
        int hideFlag = 0;

        for (Material3dVo material : avatarMaterial.getMaterial3ds()) {
            int order = SMS.getItemOrder(material.getModelTypeName());
            // The result of getItemOrder is used as an ITEM_TYPE ordinal; a value at or past
            // ITEM_TYPE_MAX is logged and that material is skipped.
            if (order >= ITEM_TYPE.ITEM_TYPE_MAX.ordinal()) {
                GaiaLogUtil.e(TAG, "unknown model type. " + material.getModelTypeName());
                continue;
            }
            ITEM_TYPE type = ITEM_TYPE.values()[order];

            if (type == ITEM_TYPE.ITEM_TYPE_BDY) {
                // Each body material calls ChangeBody with its own model file.
                SMS.ChangeBody(view, avatarNo, basePath + material.getModelName());
                BDY_TEX tex = null;
                for (BDY_TEX t : BDY_TEX.values()) {
                    // A texture type matches an enum name, ignoring case, either as written or
                    // with the BDY_TEX_ prefix added, so "x" and "BDY_TEX_X" name the same
                    // constant; the loop keeps going after a match.
                    if (t != BDY_TEX.BDY_TEX_MAX && material.getTextureType() != null
                            && (t.name().equalsIgnoreCase(material.getTextureType())
                            || t.name().equalsIgnoreCase("BDY_TEX_" + material.getTextureType()))) {
                        tex = t;
                    }
                }
                if (tex == null) {
                    GaiaLogUtil.e(TAG, "unknown texture type. " + material.getTextureType());
                } else {
                    if (!bodyTextures.containsKey(tex)) {
                        bodyTextures.put(tex, new TreeMap<Integer, String>());
                    }
                    // A null texture number counts as 0, and a repeated number within one type
                    // overwrites the earlier file.
                    bodyTextures.get(tex).put(material.getTextureNo() == null ? 0 : material.getTextureNo(),
                            basePath + material.getTextureName());
                }
            } else {
                // Items get a model and a texture; up to two joint bindings follow, each only when
                // its joint id is set.
                SMS.ChangeItem(view, avatarNo, type, basePath + material.getModelName(), basePath + material.getTextureName());
                if (material.getJointId() != null) {
                    SMS.BindNull(view, avatarNo, type, material.getJointId(), material.getMeshType());
                }
                if (material.getJoint2Id() != null) {
                    SMS.BindNull(view, avatarNo, type, material.getJoint2Id(), material.getMesh2Type());
                }
                // Opaque unless the material is marked as transparent.
                SMS.SetOpaque(view, avatarNo, type, !material.isTransparentItem());
            }

            if (material.getHideFlgs() != null && material.getHideFlgs().length() > 0) {
                // Parsed as a decimal int, so "4" and "1" give 5. Text that is not a number throws
                // NumberFormatException out of this method before any body texture or hide flag is
                // applied.
                hideFlag |= Integer.parseInt(material.getHideFlgs());
            }
        }

        for (Map.Entry<BDY_TEX, TreeMap<Integer, String>> e : bodyTextures.entrySet()) {
            // For example, textures numbered 2, 0 and 1 for one type are passed in the order 0, 1,
            // 2.
            SMS.ChangeBodyTex(view, avatarNo, e.getKey(), e.getValue().values().toArray(new String[0]));
        }
        // Called even when no flags were set, with 0.
        SMS.SetHideFlag(view, avatarNo, hideFlag);
    }

    //**********************************************************************
    // ジェスチャ
    //**********************************************************************

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every touch goes to the detector, and its answer decides whether this view consumes the
        // event.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // trueを返さないと後続のタップや長押しが届かない
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    /**
     * Taps, scrolls and flings are not consumed here; a subclass can override these callbacks.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return false;
    }

}
