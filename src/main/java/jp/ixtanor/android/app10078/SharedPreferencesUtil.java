package jp.ixtanor.android.app10078;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Both methods share the one preference file named by PREF_KEY, so renaming it leaves earlier
 * saved values unread.
 */
public class SharedPreferencesUtil {
    /** 定数 */
    /** SharedPreferences用キー */
    private static final String PREF_KEY = "SharedPreferencesUtil";

    /**
     * SharedPreferencesからデータを読み出す
     * @param context コンテキスト
     * @param key   保存するデータのキー
     * @return 保存されたデータ、無い場合はnull
     */
    public static String getData(Context context, String key) {
       SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
       // Returns null when the key is absent.
       return pref.getString(key, null);
    }

    /**
     * データをSharedPreferencesに保存する
     *
     * @param context コンテキスト
     * @param key   保存するデータのキー
     * @param value 保存するデータ
     */
    public static void saveData(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // commit() writes synchronously on the calling thread.
        edit.commit();
    }
}
