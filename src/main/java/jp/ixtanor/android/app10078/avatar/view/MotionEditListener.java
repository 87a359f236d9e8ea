package jp.ixtanor.android.app10078.avatar.view;

/**
 * アバターのモーション編集リスナ
 * 
 */
public interface MotionEditListener {

    /**
     * モーションの追加を行う
     * 
     * @param itemId 追加するモーションのアイテムID 
     * @param material 追加するモーションの素材
     * @param thumnailUrl モーションのサムネイルURL
     */
    void onAddItem(String itemId, String material, String thumnailUrl);

    /**
     * 表示中のモーションを選択しなおし再度表示する
     */
    void onSelectionCurrentItem();

    /**
     * 指定した位置のモーションを選択する
     * 
     * @param position 指定する位置
     */
    void onSelectionCurrentItem(int position);

    /**
     * 次のモーションを選択する
     * 
     */
    void onSelectionNextItem();

    /**
     * 編集中モーションをクリアする
     * 
     */
    void onClear();

}
