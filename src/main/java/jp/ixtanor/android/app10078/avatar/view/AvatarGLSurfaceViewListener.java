package jp.ixtanor.android.app10078.avatar.view;

/**
 * アバター画面を制御するイベントリスナ.
 */
public interface AvatarGLSurfaceViewListener {

    /**
     * 初期処理.
     */
    void onInitialize();

    /**
     * 撮影処理.
     */
    void onTakePicture(final AvatarFileListener callback);

    /**
     * 背景画像変更.
     * @param materialPath 画像ファイル
     */
    void onChangeBehindImage(final String materialPath);

    /**
     * モーション変更.
     * @param materialId マテリアルID
     * @param materialPath マテリアル保存先
     */
    void onChangeMotionItem(final String materialId, final String materialPath);
    
}
