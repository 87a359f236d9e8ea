/*
 * On creation, shows a dialog asking again whether start logs may be sent. Permitting or refusing
 * stores the choice twice, in the beacon's opt-in and through StartUpActivity.saveShowedInfo, and
 * then closes the activity. Backing out closes it without storing anything, so the question
 * remains unanswered.
 */
package jp.ixtanor.android.app10078.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.StartUpActivity;

/**
 * 起動ログ送信の許可を改めて確認するプロモーション画面
 * <br>
 * WatchService から、許可の回答がないときに起動される。
 */
public class PromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity sets no layout of its own, so the dialog is its only content. Every button
		// and the cancel path end in finish(), so no empty activity is left open.
		new AlertDialog.Builder(this)
				.setTitle(R.string.ConfirmationMessage)
				.setMessage(R.string.promotionMessage)
				.setPositiveButton(R.string.permit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 許可を保存
						new ApplicationStartLogBeacon().setOptIn(getApplicationContext(), true);
						StartUpActivity.saveShowedInfo(getApplicationContext(), StartUpActivity.YES);
						finish();
					}
				})
				.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 拒否を保存
						new ApplicationStartLogBeacon().setOptIn(getApplicationContext(), false);
						StartUpActivity.saveShowedInfo(getApplicationContext(), StartUpActivity.NO);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// 戻るキーは保存せずに閉じる
						finish();
					}
				})
				.show();
	}
}
