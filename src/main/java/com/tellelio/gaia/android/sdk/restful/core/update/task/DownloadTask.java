/*
 * Downloads the update APK in the background and turns InstallUtils' boolean into an Integer code
 * for the listener; it does not install the APK.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.task;

import android.app.Activity;

import com.tellelio.gaia.android.sdk.restful.core.update.util.InstallUtils;

/**
 * APKダウンロードタスク
 * <br>
 * Result: 1 downloaded, 2 failed.
 */
public class DownloadTask extends AsyncTaskBase {

	public DownloadTask(Activity activity, AsyncTaskListener listener) {
		super(activity, listener);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return InstallUtils.downloadApk(context) ? 1 : 2;
	}
}
