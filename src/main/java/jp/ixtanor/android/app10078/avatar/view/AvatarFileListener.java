package jp.ixtanor.android.app10078.avatar.view;

import java.io.File;

/**
 * Viewを制御するイベントリスナ.
 */
public interface AvatarFileListener {

    /**
     * ファイルを受け取るCallback.
     * @param f ファイル
     */
    void onCreateCompleted(final File f);

}
