/*
 * Downloads the APK named by the "apk" extra from the "url" extra into the public Downloads
 * directory on a worker thread. It then posts a notification that opens the installer, and also
 * starts the installer at once. Toasts report each outcome and are posted to the main looper
 * through handler, because the download thread cannot show UI. Every start request ends with
 * stopSelf(startId), either right away on an early failure or in the worker's finally block.
 */
package com.tellelio.gaia.android.sdk.util.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.restful.core.update.util.InstallUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * APK自動インストールサービス
 * <br>
 * Extras "apk" (file name) and "url": downloads the APK to the external storage download
 * directory, notifies it and starts the package installer.
 */
public class AutoinstallService extends Service {

	/**
	 * A fixed id, so a later finished download replaces the earlier notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 0x4149;

	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onStartCommand, so toast can rely on this handler.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent arrives when the system restarts the service, and then there is nothing to
		// download.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String apk = intent.getStringExtra("apk");
		final String url = intent.getStringExtra("url");
		// The storage state is checked before the thread starts, so an unmounted card fails at
		// once with its own message.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			toast("download_apk_error_for_sdcard");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		toast("download_apk_start");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File file = new File(dir, apk);
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// Only the connection timeout is set; reads use the client's default.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
					HttpResponse response = client.execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						GaiaLogUtil.d("AutoinstallService status : " + response.getStatusLine().getStatusCode());
						toast("download_apk_error_for_other");
						// Returning here still runs the finally below, so the connection is shut
						// down and the start request stopped.
						return;
					}
					// The directory is created only after a 200 response, just before the file is
					// opened.
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						response.getEntity().writeTo(out);
					} finally {
						// Closing in finally releases the file handle even if writeTo fails
						// partway; that IOException then reaches the catch below.
						out.close();
					}
					install(file);
				} catch (IOException e) {
					GaiaLogUtil.d("AutoinstallService download failed. " + e);
					toast("download_apk_error_for_connection");
				} catch (Exception e) {
					GaiaLogUtil.e(e);
					toast("download_apk_error_for_other");
				} finally {
					client.getConnectionManager().shutdown();
					// stopSelf(startId) stops the service only if no newer start request has
					// arrived, so overlapping downloads are not cut short.
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private String getResString(String name) {
		// Looks a string up by its resource name in the app package, because the toast and
		// notification texts are passed by name.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	private void toast(final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getResString(name), Toast.LENGTH_LONG).show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void install(File file) {
		Intent install = InstallUtils.installIntent(file);

		Context ctx = getApplicationContext();
		// The content intent uses request code 0 with FLAG_UPDATE_CURRENT, so a matching pending
		// intent that already exists has its extras replaced by those of this install intent.
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(ctx.getApplicationInfo().icon)
				.setTicker(getResString("download_apk_notify_message"))
				.setContentTitle(getResString("download_apk_notify_title"))
				.setContentText(getResString("download_apk_notify_body"))
				.setContentIntent(PendingIntent.getActivity(ctx, 0, install, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

		// The installer opens right away; the auto-cancelling notification lets the user open it
		// again later.
		startActivity(install);
	}
}
