/*
 * Downloads the update APK into one fixed file in external cache and hands that file to the system
 * package installer. downloadApk must succeed before installApk, which opens whatever file is at
 * that path, and removeTempFile deletes it afterwards. Writing, installing and deleting all need
 * external cache storage to be available.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 更新APKのダウンロード・インストール
 * <br>
 * The APK is gaia_download_url + package name + ".apk", saved as a temp file in the external
 * cache directory.
 */
public class InstallUtils {

	/**
	 * The file name is fixed per package, so each download overwrites the previous file.
	 */
	private static File getTempFile(Context context) {
		return new File(context.getExternalCacheDir(), context.getPackageName() + ".apk");
	}

	public static void removeTempFile(Context context) {
		// getExternalCacheDir is null when external storage is unavailable. A File with a null
		// parent would resolve against the working directory, so deletion is skipped.
		if (context.getExternalCacheDir() != null) {
			getTempFile(context).delete();
		}
	}

	/**
	 * @return ダウンロードできればtrue
	 */
	public static boolean downloadApk(Context context) {
		String url = GaiaResourceManager._getInstance()._getString("gaia_download_url");
		// With nowhere to save the file, this returns false before any network access.
		if (context.getExternalCacheDir() == null) {
			return false;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
			HttpResponse response = client.execute(new HttpGet(url + context.getPackageName() + ".apk"));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				GaiaLogUtil.d("gaia_sdk<Update>", "download status : " + response.getStatusLine().getStatusCode());
				return false;
			}
			// An IOException during the write still closes the stream, then reaches the outer
			// catch and returns false.
			FileOutputStream out = new FileOutputStream(getTempFile(context));
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			GaiaLogUtil.d("gaia_sdk<Update>", "download failed. " + e);
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static void installApk(Context context) {
		context.startActivity(installIntent(getTempFile(context)));
	}

	/** The package installer's intent for the APK file. */
	public static Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type routes the VIEW intent to the package installer, and NEW_TASK lets
		// installApk start it from a non-activity context.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
