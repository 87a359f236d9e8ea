/*
 * Runs an update flow for the app package: it checks the version, asks the user, then downloads
 * and installs. onStart suspends the background check service, removes a temp file and starts a
 * CheckUpdateTask. That task's result picks a confirm, no-update or network-error dialog, and
 * confirming starts a DownloadTask, which launches installation on success. The activity holds one
 * dialog and one task at a time, and setDialog and setTask close or cancel the previous one.
 * onStop tears everything down and finishes. It restarts the check service unless unlessUpdate was
 * set, and in that case it dismisses the update notification instead.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tellelio.gaia.android.sdk.restful.core.update.task.AsyncTaskBase;
import com.tellelio.gaia.android.sdk.restful.core.update.task.CheckUpdateTask;
import com.tellelio.gaia.android.sdk.restful.core.update.task.DownloadTask;
import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;
import com.tellelio.gaia.android.sdk.restful.core.update.util.InstallUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * Packageの更新処理を担うActivityクラス
 */
public class UpdatePackageActivity extends Activity {

	/**
	 * Most recent dialog installed by setDialog; dismissDialog clears it only if it is showing.
	 */
	private Dialog dialog;
	/**
	 * The task currently running; it is replaced only through setTask, so an earlier task is
	 * cancelled first.
	 */
	private AsyncTaskBase task;
	
	/**
	 * Set to true when the check finds no update or the download succeeds; onStop reads it to
	 * choose between restarting the check service and dismissing the notification.
	 */
	private boolean unlessUpdate;
	/**
	 * Taken from the launching intent; when true, a no-update result finishes silently instead of
	 * showing a dialog.
	 */
	private boolean isNotUnlessUpdateDialog;	

	/* =========================================================================
	 * このActivityにアクセスした際に必要となるメソッド
	 * ========================================================================*/
	/**
	 * @return ダイアログオブジェクトを返す
	 */
	public Dialog getDialog(){
		return dialog;
	}

	
	/* =========================================================================
	 * Activityのライフサイクル
	 * ========================================================================*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// With no extras the flag stays false, so the no-update dialog is shown.
		if(extras == null) {
			this.isNotUnlessUpdateDialog = false;
		} else {
			this.isNotUnlessUpdateDialog = extras.getBoolean("isNotUnlessUpdateDialog", false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GaiaLogUtil.d("gaia_sdk<Update>", "onStart");
		
		// Reset on each start so that a value from an earlier run cannot stop onStop from
		// restarting the check service.
		unlessUpdate = false;
		
		// The background check is paused here and resumed in onStop unless unlessUpdate is set, so
		// it does not run while this screen is active.
		CheckUpdateUtils.suspendCheckUpdateService(this);
		InstallUtils.removeTempFile(this);
		setTask(getCheckUpdateTask()).execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GaiaLogUtil.d("gaia_sdk<Update>", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GaiaLogUtil.d("gaia_sdk<Update>", "onStop");
		
		// The dialog is dismissed before finish so that no window stays attached, and cancelling
		// the task keeps its callbacks from acting after teardown.
		dismissDialog();
		cancelTask();
		
		if(!unlessUpdate) {
			CheckUpdateUtils.startCheckUpdateService(this);
		} else {
			CheckUpdateUtils.dismissUpdateNotification(this);
		}

		// Finishing in onStop means that leaving the screen ends the flow; the next launch starts
		// again from the version check.
		finish();
	}
	

	/* =========================================================================
	 * UI・タスクオブジェクト関連のプライベートメソッド
	 * ========================================================================*/
	/**
	 * ダイアログをオブジェクトに設定を行う。
	 * 同時に現在進行中のダイアログが存在する場合は閉じる。
	 * @param dialog 設定したいダイアログ
	 * @return 設定したダイアログ
	 */
	private Dialog setDialog(Dialog dialog){
		dismissDialog();
		this.dialog = dialog;
		return this.dialog;
	}
	private void dismissDialog(){
		// A dialog that is not showing stays referenced until setDialog replaces it.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * タスクをオブジェクトに設定を行う。
	 * 同時に現在進行中のタスクが存在する場合はキャンセルする。
	 * @param task 設定したい非同期タスク
	 * @return 設定した非同期タスク
	 */
	private AsyncTaskBase setTask(AsyncTaskBase task){
		cancelTask();
		this.task = task;
		return this.task;
	}
	private void cancelTask(){
		if(task != null){
			// cancel(true) may interrupt the task; the listeners check isCancelled() before acting
			// on a result.
			task.cancel(true);
			task = null;
		}
	}

	
	/* =========================================================================
	 * タスク生成メソッド
	 * ========================================================================*/
	/**
	 * APKのダウンロード実行タスクを生成する
	 * @return ダウンロード実行タスク
	 */
	private DownloadTask getDownloadTask(){
		final Activity activity = this;
		return new DownloadTask(this, new AsyncTaskBase.AsyncTaskListener() {
			@Override
			public void onPreExecute(){
				// This progress dialog cannot be cancelled, so the download ends early only when
				// onStop cancels the task.
				setDialog(getDownloadProgressDialog()).show();
			}
			@Override
			public void onPostExecute(Integer result){
				GaiaLogUtil.d("gaia_sdk<Update>", "DownloadTask#onPostExecute:" + result);
				dismissDialog();
				if(!isCancelled()) {
					switch(result){
					case 1: // ダウンロード成功
						// Setting the flag before finish means onStop dismisses the notification
						// and does not restart the check service. Any result other than 1 or 2
						// leaves the screen with no dialog.
						unlessUpdate = true;
						InstallUtils.installApk(activity);
						finish();
						break;
					case 2: // ダウンロード失敗
						setDialog(getDownloadErrorDialog()).show();
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * バージョンチェック実行タスクを生成する
	 * @return バージョンチェック実行タスク
	 */
	private CheckUpdateTask getCheckUpdateTask(){
		return new CheckUpdateTask(this, new AsyncTaskBase.AsyncTaskListener() {
			@Override
			public void onPreExecute() {
				// The progress dialog can be cancelled, and cancelling it finishes the activity;
				// onStop then cancels this task.
				setDialog(getInitializeProgressDialog()).show();
			}
			@Override
			public void onPostExecute(Integer result) {
				GaiaLogUtil.d("gaia_sdk<Update>", "CheckUpdateTask#onPostExecute:" + result);
				dismissDialog();
				if(!isCancelled()) {
					switch(result){
					case CheckUpdateUtils.RESULT_UPDATE: // 更新あり
						setDialog(getConfirmDialog()).show();
						break;
					case CheckUpdateUtils.RESULT_NO_UPDATE: // 更新不要
						// Set on both branches, so onStop dismisses the update notification
						// whether or not a dialog is shown.
						unlessUpdate = true;
						if (isNotUnlessUpdateDialog) {
							finish();
						} else {
							setDialog(getUnlessUpdateDialog()).show();
						}
						break;
					case CheckUpdateUtils.RESULT_NETWORK_ERROR: // 通信エラー
						setDialog(getNetworkErrorDialog()).show();
						break;
					default:
						break;
					}
				}
			}
		});
	}

	
	/* =========================================================================
	 * ダイアログ生成メソッド
	 * ========================================================================*/
	/**
	 * ダウンロード実行選択ダイアログを生成する
	 * @return ダウンロード実行選択ダイアログ
	 */
	private Dialog getConfirmDialog(){
		final Activity activity = this;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					// setTask drops the reference to the finished check task before the download
					// starts.
					setTask(getDownloadTask()).execute();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// Declining resumes the background check service and then closes the screen.
					CheckUpdateUtils.startCheckUpdateService(activity);
					activity.finish();
					break;
				default:
					break;
				}
			}
		};
		return new AlertDialog.Builder(this)
				.setIcon(Configs.getAppIcon(this))
				.setTitle(getString(CheckUpdateUtils.getResourceId(this, "lbl_confirm_update","string")))
				.setMessage(getString(CheckUpdateUtils.getResourceId(this, "msg_confirm_update", "string")))
				.setPositiveButton(getString(CheckUpdateUtils.getResourceId(this, "btn_positive", "string")), listener)
				.setNegativeButton(getString(CheckUpdateUtils.getResourceId(this, "btn_negative", "string")), listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the dialog only finishes; because unlessUpdate is still
						// false, onStop restarts the check service.
						activity.finish();
					}
				})
				.create();
	}
	
	/**
	 * ダウンロード進捗状況表示ダイアログを生成する
	 * @return ダウンロード進捗状況表示ダイアログ
	 */
	private Dialog getDownloadProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(Configs.getAppIcon(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(CheckUpdateUtils.getResourceId(this, "msg_download_progress", "string")));
		// Not cancellable, because the download must not be abandoned from the dialog.
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	/**
	 * 初期化進捗状況表示ダイアログを生成する
	 * @return 初期化進捗状況表示ダイアログ
	 */
	private Dialog getInitializeProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(Configs.getAppIcon(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(CheckUpdateUtils.getResourceId(this, "msg_initialize_progress", "string")));
		// Cancelling during the check finishes the activity and does not leave an idle screen
		// behind.
		progressDialog.setCancelable(true);
		final Activity activity = this;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		return progressDialog;
	}
	
	/**
	 * ダウンロードエラーダイアログを生成する
	 * @return ダウンロードエラーダイアログ
	 */
	private Dialog getDownloadErrorDialog(){
		final Activity activity = this;
		// Both the button and cancellation finish the activity; unlessUpdate is false here, so
		// onStop resumes the check service.
		return new AlertDialog.Builder(this)
				.setMessage(getString(CheckUpdateUtils.getResourceId(this, "err_download_error", "string")))
				.setNeutralButton(getString(CheckUpdateUtils.getResourceId(this, "btn_neutral", "string")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.create();
	}
	
	/**
	 * ネットワークエラーダイアログを生成する
	 * @return ネットワークエラーダイアログ
	 */
	private Dialog getNetworkErrorDialog(){
		final Activity activity = this;
		// Both exits finish the activity, and onStop then resumes the check service because no
		// update was confirmed.
		return new AlertDialog.Builder(this)
				.setMessage(getString(CheckUpdateUtils.getResourceId(this, "err_network_error", "string")))
				.setNeutralButton(getString(CheckUpdateUtils.getResourceId(this, "btn_neutral", "string")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.create();
	}
	
	/**
	 * 更新不要ダイアログを生成する
	 * @return 更新不要ダイアログ
	 */
	private Dialog getUnlessUpdateDialog(){
		final Activity activity = this;
		// Shown only after unlessUpdate was set, so when either exit finishes the activity, onStop
		// dismisses the notification and does not resume checking.
		return new AlertDialog.Builder(this)
				.setMessage(getString(CheckUpdateUtils.getResourceId(this, "err_unless_update", "string")))
				.setNeutralButton(getString(CheckUpdateUtils.getResourceId(this, "btn_neutral", "string")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.create();
	}
}
