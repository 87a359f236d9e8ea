/*
 * Turns an exception into a log string: a leading space followed by the full stack trace.
 */
package jp.ixtanor.android.app10078.common;

import android.util.Log;

/**
 * ログ出力用ユーティリティ
 */
public class LogUtils {

	/**
	 * 例外のメッセージとスタックトレースをログ用の文字列にする
	 */
	public static String getErrorMessage(Exception e) {
		return " " + Log.getStackTraceString(e);
	}
}
