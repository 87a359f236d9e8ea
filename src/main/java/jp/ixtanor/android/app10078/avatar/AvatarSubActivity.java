/*
 * Lets the user pick a stage item, either a background image or a background BGM, for an avatar,
 * and returns the choice to the caller. onCreate reads the target avatar ID and media type from
 * the intent and starts MediaListTask, which loads both item lists through the StageItemManager
 * singleton off the UI thread. onPostExecute binds both grids to the manager's adapters and shows
 * only the grid that matches the media type code. A tap in either grid sends the item's fields
 * back with RESULT_OK and finishes.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.vo.MediaItemVo;

/**
 * サブ（3Dアバター編集の各パーツ選択）Activityクラス
 */
public class AvatarSubActivity extends Activity implements AdapterView.OnItemClickListener {

	/** ログ出力用クラス名 */
	private static final String TAG = AvatarSubActivity.class.getName();

    /** Activity遷移用リクエストコード */
    public static final int REQUEST_CODE = 1001;

    /* アバター編集用GridView */
	private GridView gridViewBehindImage;
	/**
	 * Both grids are filled on every load, but only the one matching mediaType is made visible.
	 */
	private GridView gridViewBGM;

	/** UI処理関連 */
	private Handler handler = new Handler();

	/**
	 * コンストラクタ
	 */
	public AvatarSubActivity() {
		GaiaLogUtil.d(TAG);
	}

	/**
	 * 生成時処理
	 * @param savedInstanceState 以前の状態（インスタンスの状態）を保持しているBundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity遷移時に使用する値
		String targetUserAvatarId; // 編集対象者のアバターID
		String mediaType; // メディア種別

		//　レイアウト設定
		View view = getLayoutInflater().inflate(R.layout.avatar_main_sub, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Activity呼び出し元から渡された値を取得
		Intent intent = getIntent();
		targetUserAvatarId = intent.getStringExtra("targetUserAvatarId");
		// mediaType selects the visible grid: "01" for backgrounds and "02" for BGM. Any other
		// value leaves both grids and the message hidden.
		mediaType = intent.getStringExtra("mediaType");

		// アバターの素材情報を取得して設定する。（AsyncTask処理）
		// The task takes its values from its constructor, not from execute parameters.
		new MediaListTask(this,
				targetUserAvatarId,
				mediaType).execute();

	}

	/**
	 * アバター素材情報取得処理用非同期タスククラス
	 */
	private class MediaListTask extends AbstractAvatarAsyncTask {

		private String userAvatarId; // アバターID
		private String mediaType; // メディア種別（本Activityで設定対象の素材種別）

		/**
		 * コンストラクタ
		 * @param context 呼び出し元のコンテキスト
		 * @param userAvatarId アバターID
		 * @param mediaType メディア種別
		 */
		MediaListTask(Context context, String userAvatarId, String mediaType) {
			super(context);
			this.userAvatarId = userAvatarId;
			this.mediaType = mediaType;
		}

		/**
		 * 非同期処理
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			super.doInBackground(params);

			// If cancelled, AsyncTask calls onCancelled rather than onPostExecute, so the activity
			// finishes without loading anything.
			if (isCancelled()) { // キャンセルがリクエストされたかの判定
				return false;
			}

			// init fetches the stage data and replaces the manager's adapters. It runs here, off
			// the UI thread, and the adapters are read back only in onPostExecute after init has
			// returned.
			try {
				// 背景・BGM素材リストのアダプタを取得
				StageItemManager.getInstance().init(AvatarSubActivity.this, userAvatarId);
			} catch (AvatarException e) {
				e.setResourceId(R.string.avatar_get_stageitem_error);
				final AlertDialog.Builder dialog = e.getAlertDialogError(AvatarSubActivity.this,
						GaiaFactory.getGaia());
				// The dialog is posted to handler so that it is shown on the main thread that
				// created the handler. The isFinishing check keeps it from appearing over a
				// closing activity.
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
				final AlertDialog.Builder dialog = new AlertDialog.Builder(AvatarSubActivity.this);
				String message = getString(e.getResourceId());
				dialog.setMessage(message);
				// This OK button finishes the activity without calling setResult, so the caller
				// receives the default canceled result after a server error.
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

			return true;
		}

		/**
		 * タスクキャンセル時
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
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

				// 背景（コンセプト）素材リストのアダプタを設定
				gridViewBehindImage = (GridView)findViewById(R.id.grid_behind_image);
				gridViewBehindImage.setVisibility(View.GONE); // 取得時は非表示にしておく。
				// The adapters belong to the singleton and were built in init with this activity
				// as their context.
				gridViewBehindImage.setAdapter(StageItemManager.getInstance().getBehindImage());
				// Both grids use this activity as their click listener, so onItemClick serves
				// either list.
				gridViewBehindImage.setOnItemClickListener(AvatarSubActivity.this);

				// 背景BGM素材リストのアダプタを設定
				gridViewBGM = (GridView)findViewById(R.id.grid_bgm);
				gridViewBGM.setVisibility(View.GONE); // 取得時は非表示にしておく。
				gridViewBGM.setAdapter(StageItemManager.getInstance().getBGM());
				gridViewBGM.setOnItemClickListener(AvatarSubActivity.this);

				// メッセージ
				TextView textMessage = (TextView)findViewById(R.id.text_message);
				textMessage.setVisibility(View.GONE);

				// メディア種別に応じたアダプター部品のみ表示にする。
				// [01]：コンセプト（背景部分）
				// [02]：背景BGM
				if ("01".equals(mediaType)) {
					// コンセプト（背景部分）の場合
					gridViewBehindImage.setVisibility(View.VISIBLE); // 表示
					// For backgrounds, the message is shown next to the grid whatever the number
					// of items. It is not an empty-list notice.
					textMessage.setVisibility(View.VISIBLE); // メッセージを表示
				} else if ("02".equals(mediaType)) {
					// 背景BGMの場合
					gridViewBGM.setVisibility(View.VISIBLE); // 表示
				}
			}

		}

	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {

		// クリック時に選択した項目の情報をActivity呼び出し元のActivityへと渡す。
		Intent data = new Intent();
		// The cast requires the items in both StageItemAdapters to be MediaItemVo.
		MediaItemVo item = (MediaItemVo)adapterView.getItemAtPosition(position);
		data.putExtra("itemId", item.getItemId()); // 素材ID
		data.putExtra("mediaType", item.getMediaType()); // メディア種別
		data.putExtra("downloadUri", item.getDownloadUri()); // DL用URI
		data.putExtra("materialPath", item.getMaterialPath()); // 素材パス
		// The four extras are the only result data. The caller reads them from the Intent passed
		// back with RESULT_OK.
		this.setResult(Activity.RESULT_OK, data);

		// Activity終了
		finish();
	}

}
