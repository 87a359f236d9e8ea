/*
 * Opens the notice screen with the push's "url" extra when a push notification is opened; every
 * other action is only logged.
 */
package jp.ixtanor.android.app10078;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.urbanairship.push.PushManager;

import jp.ixtanor.android.app10078.uanotice.UANoticeActivity;

/**
 * プッシュ通知の受信クラス
 * <br>
 * 通知が開かれたら、プッシュの url をお知らせ画面で表示する。
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		GaiaLogUtil.d("IntentReceiver onReceive action=" + action);

		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent launch = new Intent(context, UANoticeActivity.class);
			// The url is copied as is, including null.
			launch.putExtra("url", intent.getStringExtra("url"));
			// Required because a receiver's context is not an activity, and starting an activity
			// from it without a new task fails.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
