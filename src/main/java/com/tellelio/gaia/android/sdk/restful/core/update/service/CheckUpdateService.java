/*
 * Started, unbound service. Each start runs one version check on a new thread, posts a
 * notification when the server has a newer version, and then stops by that start's id.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tellelio.gaia.android.sdk.restful.core.update.activity.UpdatePackageActivity;
import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * 更新チェックサービス
 * <br>
 * Checks the version once per start; a newer version is notified, and tapping the notification
 * opens UpdatePackageActivity.
 */
public class CheckUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// checkUpdate blocks on HTTP, so it runs off the main thread that calls onStartCommand.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = CheckUpdateUtils.checkUpdate(getApplicationContext());
				GaiaLogUtil.d("gaia_sdk<Update>", "CheckUpdateService result:" + result);
				if (result == CheckUpdateUtils.RESULT_UPDATE) {
					notifyNewer();
				}
				// stopSelf(startId) stops the service only if this was the latest start, so a
				// start arriving mid-check keeps it alive for that start's own thread.
				stopSelf(startId);
			}
		}).start();
		// If the process dies mid-check the system does not restart the service; the next explicit
		// start runs a fresh check.
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void notifyNewer() {
		Context ctx = getApplicationContext();
		Intent intent = new Intent(ctx, UpdatePackageActivity.class);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		intent.putExtra("isNotUnlessUpdateDialog", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed NOTIFICATION_ID makes repeated checks replace one notification instead of
		// stacking, and lets dismissUpdateNotification cancel it. FLAG_UPDATE_CURRENT refreshes
		// the extras of the existing PendingIntent.
		Notification notification = new Notification.Builder(ctx)
				.setSmallIcon(Configs.getAppIcon(ctx))
				.setTicker(ctx.getString(CheckUpdateUtils.getResourceId(ctx, "msg_notify_newer", "string")))
				.setContentTitle(ctx.getString(CheckUpdateUtils.getResourceId(ctx, "msg_notify_newer", "string")))
				.setContentText(ctx.getString(CheckUpdateUtils.getResourceId(ctx, "msg_notify_guide", "string")))
				.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Configs.NOTIFICATION_ID, notification);
	}
}
