/*
 * Base for avatar background tasks that show a cancelable, indeterminate progress dialog while
 * they run. onPreExecute creates the dialog, and publishing progress swaps its text. The dialog is
 * dismissed on either cancellation or completion. Only normal completion notifies the single
 * registered listener. Subclasses supply doInBackground and can read isCancel.
 */
package jp.ixtanor.android.app10078.avatar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.ixtanor.android.app10078.R;

public abstract class AbstractAvatarAsyncTask extends AsyncTask<String, Integer, Boolean> {

	protected Context mContext = null;
	// 更新中ダイアログ
	private ProgressDialog dialog = null;
	
	protected boolean isCancel = false;

	protected onAsyncTaskCompleteListener onCompleteListener = null;
	
	protected AbstractAvatarAsyncTask(Context context) {
		mContext = context;
		onCompleteListener = null;
	}

	public void addOnCompleteListener(onAsyncTaskCompleteListener listener) {
		// Replaces any earlier listener; only one is kept.
		onCompleteListener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getText(R.string.avatar_now_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
				// cancel(false) does not interrupt doInBackground, so subclasses must check
				// isCancel or isCancelled to stop early; onCancelled then runs instead of
				// onPostExecute.
				AbstractAvatarAsyncTask.this.cancel(false);
				
			}
		});

		dialog.show();
		
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if ((dialog != null) && dialog.isShowing()) {
			// progress[0] is used as a string resource id, not a percentage.
			dialog.setMessage(mContext.getText(progress[0]));
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onCancelled() {
		closeDialog();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {

		closeDialog();
	
		super.onPostExecute(result);

		if (onCompleteListener != null) {
			onCompleteListener.onAsyncTaskComplete();
		}
	}

	// ダイアログ終了
	protected void closeDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference turns later calls into no-ops.
			dialog = null;
		}
	}
}
