/*
 * Fetches a short text from the "url" extra on a worker thread and, if the trimmed body is not
 * empty, posts it as a notification titled with the pull_info_notify_message string. A missing
 * intent or an empty url ends the request at once. Otherwise the worker ends it after the fetch,
 * whether or not anything was shown.
 */
package com.tellelio.gaia.android.sdk.util.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * お知らせ（メンテナンス情報）取得サービス
 * <br>
 * GETs the text at the "url" extra; when it has content, notifies pull_info_notify_message with
 * the text.
 */
public class PullInfoService extends Service {

	/**
	 * A fixed id, so each new message replaces the previous notification.
	 */
	private static final int NOTIFICATION_ID = 0x504c;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The intent is null when the system restarts the service.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (GaiaUtil._isEmpty(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = pullInfo(url);
				// A null result from a failed fetch and an all-whitespace body are both skipped
				// here.
				if (!GaiaUtil._isEmpty(info)) {
					notifyInfo(info);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private String pullInfo(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
			// The same limit applies to the connect wait and to each wait for data while reading.
			HttpConnectionParams.setSoTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Trimming makes a body of only whitespace count as empty, so no notification is
				// posted for it.
				return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			}
			GaiaLogUtil.d("PullInfoService status : " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			// Any failure, including a malformed url, is logged and turns into null, which the
			// caller treats as nothing to show.
			GaiaLogUtil.d("PullInfoService failed. " + e);
		} finally {
			// Runs on every path, including the return of the body above.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void notifyInfo(String info) {
		Context ctx = getApplicationContext();
		String title = ctx.getString(ctx.getResources().getIdentifier("pull_info_notify_message", "string", ctx.getPackageName()));
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(ctx.getApplicationInfo().icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(info)
				.setAutoCancel(true)
				.build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
