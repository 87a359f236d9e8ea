/*
 * Callback run when an asynchronous task completes.
 */
package jp.ixtanor.android.app10078.avatar;

public interface onAsyncTaskCompleteListener {

	/** 非同期タスク完了時に呼び出される*/
	public void onAsyncTaskComplete();
}
