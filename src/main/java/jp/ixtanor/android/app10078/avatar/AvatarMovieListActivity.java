/*
 * Shows a grid of wallpaper movie scripts for one avatar. onCreate reads the avatar ID and owner
 * flag from the launching intent and starts MovieListTask. The task fetches the scripts from
 * AvatarContextManager on a background thread and wraps them in a MovieAdapter kept in adpMovie.
 * onPostExecute then runs on the UI thread and either attaches that adapter to the grid or shows a
 * message. Fetch failures are reported through dialogs posted to handler, and cancelling the task
 * finishes the activity.
 */
package jp.ixtanor.android.app10078.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.adapter.MovieAdapter;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

/**
 * 壁紙ムービー一覧Activityクラス
 */
public class AvatarMovieListActivity extends Activity {

	/** ログ用クラス名 */
	private static final String TAG = AvatarMovieListActivity.class.getName();
	
    /** Activity遷移用リクエストコード */
    public static final int REQUEST_CODE = 1002;

    /** 壁紙ムービー一覧用GridView */
	private GridView gridViewMovie;

	/** 壁紙ムービー一覧アダプタ */
	private MovieAdapter adpMovie;

    /** UI処理関連 */
    private Handler handler = new Handler();

	/**
	 * コンストラクタ
	 */
	public AvatarMovieListActivity() {
		GaiaLogUtil.d(TAG);
	}

	/**
	 * 生成処理
	 * @param savedInstanceState 以前の状態（インスタンスの状態）を保持しているBundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity遷移時に使用する値
		String userAvatarId; // アバターID
		boolean isOwner = false; // 壁紙／スクリプトの所有者フラグ

		//レイアウト部分
		View view = getLayoutInflater().inflate(R.layout.avatar_main_movie_list,
				null);
		// The layout is added with addContentView rather than setContentView. The grid and message
		// views looked up in onPostExecute come from this inflated layout, so it must be in place
		// before the task finishes.
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Activity呼び出し元から渡された値を取得
		Intent intent = getIntent();
		userAvatarId = intent.getStringExtra("userAvatarId");
		// A missing extra yields false, so the list opens in non-owner mode by default. A missing
		// userAvatarId stays null and is passed to the fetch as it is.
		isOwner = intent.getBooleanExtra("isOwner", false);

		// 壁紙スクリプト情報を取得して一覧表示
		// No parameters are passed, and doInBackground does not read any; the task uses the values
		// given to its constructor.
		new MovieListTask(this,
				userAvatarId,
				isOwner).execute();

	}

	/**
	 * 壁紙ムービー/スクリプト取得処理用非同期タスククラス
	 */
	private class MovieListTask extends AbstractAvatarAsyncTask {

		/** アバターID */
		private String userAvatarId;

		/** 所有者フラグ */
		private boolean isOwner = false;

		/**
		 * コンストラクタ
		 * @param context 呼び出し元のActivityコンテキスト
		 * @param userAvatarId アバターID
		 * @param isOwner 壁紙／スクリプトの所有者フラグ
		 */
		MovieListTask(Context context, String userAvatarId, boolean isOwner) {
			super(context);
			this.userAvatarId = userAvatarId;
			this.isOwner = isOwner;
		}

		/**
		 * 非同期処理
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			super.doInBackground(params);

			// If cancel was requested, the fetch is skipped. AsyncTask then calls onCancelled
			// instead of onPostExecute, and onCancelled finishes the activity.
			if (isCancelled()) {
				// キャンセルのリクエストがあれば、処理を中断する。
				return false;
			}

			MovieScriptVo[] scripts;
			try {
				scripts = AvatarContextManager.getInstance().getMovieScripts(userAvatarId);
			} catch (AvatarException e) {
				e.setResourceId(R.string.avatar_get_script_error);
				final AlertDialog.Builder dialog = e.getAlertDialogError(AvatarMovieListActivity.this,
						GaiaFactory.getGaia());
				// doInBackground runs off the UI thread, so the dialog is posted to handler, which
				// was created with the activity on the main thread. The isFinishing check stops a
				// dialog from being shown for an activity that is already closing.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							dialog.create();
							dialog.show();
						}
					}
				});

				return false;
			} catch (AvatarServerException e) {
				// APIサーバとの通信エラーが発生した場合
				final AlertDialog.Builder dialog = new AlertDialog.Builder(AvatarMovieListActivity.this);
				String message = getString(e.getResourceId());
				dialog.setMessage(message);
				// The OK button of this dialog finishes the activity, so a server error closes the
				// list screen once the user confirms.
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				// ダイアログはUIスレッドで表示する
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							dialog.create();
							dialog.show();
						}
					}
				});
				return false;
			}

			// 壁紙一覧リストのアダプタを取得
			adpMovie = new MovieAdapter(mContext, R.layout.avatar_adapter_movie, scripts, isOwner);

			return true;
		}

		/**
		 * タスクキャンセル時
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the task closes the list screen.
			finish();
		}

		/**
		 * 非同期処理終了時
		 * @param result 非同期選処理の戻り値
		 */
		@Override
		protected void onPostExecute(final Boolean result) {

			closeDialog(); // ダイアログを閉じる

			super.onPostExecute(result);

			if (result) {
				// 壁紙一覧リストのアダプタを設定
				gridViewMovie = (GridView)findViewById(R.id.grid_movie);
				gridViewMovie.setVisibility(View.GONE); // 取得時は非表示
				TextView textMessage = (TextView)findViewById(R.id.text_message); // メッセージ
				textMessage.setVisibility(View.GONE);

				// 表示処理
				if (adpMovie.getCount() > 0) {
					// ムービーの件数が1件でもある場合のみアダプターを設定する。

					// スクリプトIDが取得できない場合は、ムービー側の情報は存在しないと考える。
					MovieScriptVo script = adpMovie.getItem(0);
					// Only the first script is checked. If its script ID is null, the whole list
					// is treated as having no movies and only the message is shown. For example,
					// three scripts whose first has no ID still leave the grid hidden.
					if (script.getScriptId() != null) {
						gridViewMovie.setAdapter(adpMovie);
						gridViewMovie.setVisibility(View.VISIBLE);
					} else {
						textMessage.setVisibility(View.VISIBLE);
					}
				} else {
					// ムービーが1件も無い場合は、メッセージを表示する。
					textMessage.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
