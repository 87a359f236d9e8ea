package jp.ixtanor.android.app10078.avatar.view;

/**
 * 動画再生操作を受け取るインターフェース
 * 
 */
public interface ManagePlayerListener {

    /**
     * 動画再生開始時に呼び出される
     * 
     */
    void onPlayerStart();

    /**
     * 動画再生停止時に呼び出される
     * 
     */
    void onPlayerClose();

}
