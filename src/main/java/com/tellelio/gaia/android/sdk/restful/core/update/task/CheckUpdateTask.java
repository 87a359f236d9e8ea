/*
 * Runs the same HTTP version check as CheckUpdateService, but as an AsyncTask, so the listener
 * receives the code on the UI thread.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.task;

import android.app.Activity;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;

/**
 * バージョンチェックタスク
 * <br>
 * Result: 257 update available, 258 no update, 259 network error.
 */
public class CheckUpdateTask extends AsyncTaskBase {

	public CheckUpdateTask(Activity activity, AsyncTaskListener listener) {
		super(activity, listener);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return CheckUpdateUtils.checkUpdate(context);
	}
}
