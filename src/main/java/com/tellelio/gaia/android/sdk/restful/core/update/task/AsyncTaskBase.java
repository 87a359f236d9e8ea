/*
 * Base for update tasks that return an Integer code and forward start and finish to a listener on
 * the UI thread. The constructor links the listener back to its task, so building a second task
 * with the same listener repoints isCancelled to the newest task.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 更新処理の非同期タスク基底クラス
 * <br>
 * onPreExecute and onPostExecute are handed to the listener on the UI thread.
 */
public abstract class AsyncTaskBase extends AsyncTask<Void, Void, Integer> {

	/**
	 * タスクの開始・終了を受け取るリスナー
	 */
	public static abstract class AsyncTaskListener {
		private AsyncTaskBase task;

		public abstract void onPreExecute();

		public abstract void onPostExecute(Integer result);

		/**
		 * @return リスナーのタスクがキャンセルされていればtrue
		 */
		public boolean isCancelled() {
			// task is null only until a task has been built with this listener.
			return task != null && task.isCancelled();
		}
	}

	protected final Context context;
	private final AsyncTaskListener listener;

	public AsyncTaskBase(Context context, AsyncTaskListener listener) {
		this.context = context;
		this.listener = listener;
		listener.task = this;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		listener.onPostExecute(result);
	}
}
