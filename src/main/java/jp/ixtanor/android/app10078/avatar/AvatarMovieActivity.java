/*
 * Runs the avatar movie screen. After a login check it reads the target member, avatar and session
 * ids from the launching intent's data URI, then downloads the avatar's 3D context in a background
 * task. Only when that task completes does initView build the GL avatar view, item list, scene
 * editor and player. Background and BGM choices come back from AvatarSubActivity through
 * onActivityResult, and async tasks download the material before writing it into the current movie
 * script held by mContextMgr. Playback needs the BGM file on disk and toggles between editor and
 * player through the play button's tag, while uploads are rate-limited by counters in this
 * activity's private preferences.
 */
package jp.ixtanor.android.app10078.avatar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.File;
import java.util.Date;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;
import jp.ixtanor.android.app10078.avatar.view.AvatarMotionGLSurfaceView;
import jp.ixtanor.android.app10078.avatar.view.ItemListView;
import jp.ixtanor.android.app10078.avatar.view.ManagePlayerListener;
import jp.ixtanor.android.app10078.avatar.view.MotionEditorView;
import jp.ixtanor.android.app10078.avatar.view.MotionPlayerView;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

public class AvatarMovieActivity extends AbstractAvatarActivity implements View.OnClickListener, ManagePlayerListener {

	private static final String TAG = AvatarMovieActivity.class.getName();
	/**
	 * Created on the UI thread at field initialisation and used only to post login(), so the login
	 * flow starts after onCreate has returned.
	 */
	private Handler handler = new Handler();

	// 画面要素
	private ItemListView viewItemList;
	/**
	 * The editor and player share the bottom layout: onPlayerStart hides the editor and shows the
	 * player, and onPlayerClose swaps them back.
	 */
	private MotionEditorView viewMotionEditor;
	private MotionPlayerView viewMotionPlayer;
	/**
	 * player() compares this button's tag with "0" to choose between starting and closing
	 * playback; onPlayerStart sets it to "1" and onPlayerClose back to "0".
	 */
	private ImageButton buttonPlayer;
	private ImageButton buttonUpload;
	private ImageButton buttonChoiceBGI;
	private ImageButton buttonChoiceBGM;
	private ImageButton buttonChoiceMovieList;

	/**
	 * Set in onCreate when the logged-in member id equals the target member id. It decides which
	 * controls initView shows, is passed on to the movie list, and controls whether onDestroy
	 * saves the scenes.
	 */
	private boolean isOwner = false;

	public AvatarMovieActivity() {
		GaiaLogUtil.d(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ログインチェック
		if (!GaiaFactory.getGaia().isLoggedIn()) {
			// ログイン画面表示
			View view = getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
			// Without a login, the error layout fills the screen as a placeholder, and none of the
			// views used later are created.
			this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			handler.post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});

		} else {

			// Any failure during setup shows the error layout and an alert, and the return skips
			// the file copy, the id lookup and the 3D download.
			try {
				// 初期化
				init();
			} catch (AvatarException ae) {
				// エラー画面表示
				View view = getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
				this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				ae.setResourceId(R.string.apprication_initialize_error);
				alertError(ae);
				return;
			}

			// Runs on every successful start, before initView builds the GL view, and writes the
			// bundled raw resource to material/stage.dds under mAppPath.
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_behind_movie),
					mAppPath + "material/stage.dds");

			try {
				// 呼び出しパラメータ取得
				Intent intent = getIntent();
				Uri uri = intent.getData();
				// A failure reading any of the three ids aborts startup with the same initialize
				// error as a failed init().
				mTargetMemberId = getIntentData(uri, "targetMemberId", true);
				mTargetUserAvatarId = getIntentData(uri, "targetUserAvatarId", true);
				mSessionId = getIntentData(uri, "sessionId", true);

			} catch (AvatarException ae) {
				// エラー画面表示
				View view = getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
				this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				ae.setResourceId(R.string.apprication_initialize_error);
				alertError(ae);
				return;
			}

			// 管理者判定
			if (mGaia.getMemberId().equals(mTargetMemberId)) {
				isOwner = true;
			}

			// 3D情報取得
			AvatarContextDownloadTask at = new AvatarContextDownloadTask(this, mTargetUserAvatarId,
					"2", true);
			// The views are built only from this completion callback; nothing else in onCreate
			// calls initView.
			at.addOnCompleteListener(new onAsyncTaskCompleteListener() {
				public void onAsyncTaskComplete() {
					initView();
				}
			});
			at.execute();

		}

	}

	/**
	 * (non-Javadoc)
	 * 画面初期化
	 */
	@Override
	protected void initView() {

		try {
			// 3D空間表示
			mGlViewAvatar = new AvatarMotionGLSurfaceView(this);
			mGlViewAvatar.onInitialize();
			Avatar3dContextVo avatarContext = mContextMgr.getEquip(mTargetUserAvatarId, "2");
			// Only the first avatar material is passed. An empty array would throw
			// ArrayIndexOutOfBoundsException, which neither catch below handles.
			mGlViewAvatar.init(mAppPath, avatarContext.getAvatarMaterials()[0]);
			// setContentView replaces anything added earlier, such as a placeholder layout. The
			// motion controls added below with addContentView are layered over the GL view.
			this.setContentView(mGlViewAvatar);

		} catch (AvatarException ae) {

			// エラー画面表示
			View view = getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
			this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ae.setResourceId(R.string.avatar_get_display_error);
			alertError(ae);
			return;

		} catch (AvatarServerException ase) {
			// Server errors get their own alert and no error layout.
			alertServerError(ase);
			return;
		}

		// 画面表示
		View v = getLayoutInflater().inflate(R.layout.avatar_main_motion, null);
		this.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		LinearLayout layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		viewItemList = new ItemListView(this);
		// The session id is appended last, after the top URL and the item-list path.
		viewItemList.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_top_url")
				+ getString(R.string.path_gaia_item_list) + mSessionId);
		layoutTop.addView(viewItemList);

		// The work script saved by onDestroy takes priority. The current movie script is used only
		// when no work script is returned.
		MovieScriptVo script = mContextMgr.getWorkScript(mAppPath);
		if (script == null) {
			script = mContextMgr.getCurrentMovieScript();
		}

		LinearLayout layoutBottom = (LinearLayout) findViewById(R.id.layout_list);
		viewMotionEditor = new MotionEditorView(this, isOwner, 20, script.getScenes());
		layoutBottom.addView(viewMotionEditor);

		viewMotionPlayer = new MotionPlayerView(this);
		// Starts hidden; only onPlayerStart makes it visible.
		viewMotionPlayer.setVisibility(View.GONE);
		layoutBottom.addView(viewMotionPlayer);

		buttonPlayer = (ImageButton) findViewById(R.id.button_player);
		buttonPlayer.setOnClickListener(this);
		buttonPlayer.setImageResource(R.drawable.avatar_button_play);

		buttonUpload = (ImageButton) findViewById(R.id.button_upload);
		buttonUpload.setOnClickListener(this);
		buttonUpload.setImageResource(R.drawable.avatar_button_upload);

		buttonChoiceBGI = (ImageButton) findViewById(R.id.button_bgi);
		buttonChoiceBGI.setOnClickListener(this);
		buttonChoiceBGI.setImageResource(R.drawable.avatar_button_bgi);

		buttonChoiceBGM = (ImageButton) findViewById(R.id.button_bgm);
		buttonChoiceBGM.setOnClickListener(this);
		buttonChoiceBGM.setImageResource(R.drawable.avatar_button_bgm);

		buttonChoiceMovieList = (ImageButton) findViewById(R.id.button_movie_list);
		buttonChoiceMovieList.setOnClickListener(this);
		buttonChoiceMovieList.setImageResource(R.drawable.avatar_button_menu);

		// The item list drives both the editor and the GL view, and the editor drives the GL view.
		// The player calls back into this activity's onPlayerStart/onPlayerClose and also drives
		// the editor.
		viewItemList.setMotionEditListener(viewMotionEditor);
		viewItemList.setAvatarGLSurfaceViewListener(mGlViewAvatar);
		viewMotionEditor.setAvatarGLSurfaceViewListener(mGlViewAvatar);
		viewMotionPlayer.setManagePlayerListener(this);
		viewMotionPlayer.setMotionEditListener(viewMotionEditor);

		// Non-owners keep only the GL view and the movie-list button; every editing and upload
		// control is hidden.
		if (!isOwner) {
			viewItemList.setVisibility(View.GONE);
			viewMotionEditor.setVisibility(View.GONE);

			buttonPlayer.setVisibility(View.GONE);
			buttonUpload.setVisibility(View.GONE);
			buttonChoiceBGI.setVisibility(View.GONE);
			buttonChoiceBGM.setVisibility(View.GONE);
		}
		return;
	}

	@Override
	public void onClick(View v) {

		// Clicks from ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.button_bgi:
			behindImage();
			break;
		case R.id.button_bgm:
			bgm();
			break;
		case R.id.button_player:
			player();
			break;
		case R.id.button_upload:
			upload();
			break;
		case R.id.button_movie_list:
			movieList();
			break;
		default:
			break;
		}
	}

	private void player() {

		// Does nothing while the editor holds no scenes. Any tag other than "0" closes playback;
		// for example, a null tag fails "0".equals(null), so onPlayerClose runs.
		if (viewMotionEditor.getCount() > 0) {
			if ("0".equals(buttonPlayer.getTag())) {
				onPlayerStart();
			} else {
				onPlayerClose();
			}
		}
	}

	private void upload() {

		MovieScriptVo script = mContextMgr.getCurrentMovieScript();
		// Upload is refused until a BGM has been chosen, which is the same rule onPlayerStart
		// applies.
		if (script.getBgmItemId() == null) {
			//BGM未設定の場合は、アップロードできない
			alertMessage(R.string.avatar_player_bgm_nothing);

		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.avatar_youtube_upload_confirmation));
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The rate limit is checked when OK is pressed, not when the dialog opens. The
					// counters are advanced only after the upload task reports success.
					if (!checkUpload()) {
						alertMessage(R.string.avatar_upload_limit_over);
					} else {
						new MovieUploadTask(AvatarMovieActivity.this,
								mTargetUserAvatarId).execute();
					}
				}
			});
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialog.create();
			dialog.show();
		}
	}
	/**
	 * アップロード回数チェック
	 */
	private boolean checkUpload() {
		boolean allowed = true;
		Date now = new Date();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);

		// A missing upload_date defaults to 0, so the very first upload passes both time checks.
		long date = pref.getLong("upload_date", 0);
		// 10 minutes is 600,000 ms, and the 24 hours below is 86,400,000 ms; both fit in int
		// arithmetic before widening to long.
		long dateadd = 10 * 60 * 1000;
		if (date + dateadd > now.getTime()) {
			allowed = false;

		} else {
			int count = pref.getInt("upload_count", 0);
			dateadd = 24 * 60 * 60 * 1000;
			// The limit applies once three uploads are recorded. For example, with count 3 and the
			// last upload 2 hours ago, the 10-minute check passes but 2 h < 24 h blocks it. Within
			// this class, setUpload only ever increments the count, so from then on each upload
			// needs 24 hours since the previous one.
			if (3 <= count && date + dateadd > now.getTime()) {
				allowed = false;
			}
		}

		return allowed;
	}
	/**
	 * アップロード回数更新
	 */
	private void setUpload() {
		Date now = new Date();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		int count = pref.getInt("upload_count", 0);

		SharedPreferences.Editor editor = pref.edit();
		// The timestamp and the incremented count are written in one editor, and commit() writes
		// them synchronously before alertMessage runs.
		editor.putLong("upload_date", now.getTime());
		editor.putInt("upload_count", ++count);
		editor.commit();
	}

	private void behindImage() {

		Intent intent = new Intent(getApplication(), AvatarSubActivity.class);
		// Background and BGM share AvatarSubActivity's request code. onActivityResult tells them
		// apart by the returned "mediaType": "01" for background, "02" for BGM.
		intent.putExtra("mediaType", "01");
		intent.putExtra("targetUserAvatarId", mTargetUserAvatarId);
		startActivityForResult(intent, AvatarSubActivity.REQUEST_CODE);
	}

	private void bgm() {

		Intent intent = new Intent(getApplication(), AvatarSubActivity.class);
		intent.putExtra("mediaType", "02");
		intent.putExtra("targetUserAvatarId", mTargetUserAvatarId);
		startActivityForResult(intent, AvatarSubActivity.REQUEST_CODE);
	}

	private void movieList() {

		Intent intent = new Intent(getApplication(), AvatarMovieListActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("userAvatarId", mTargetUserAvatarId);
		// Results for AvatarMovieListActivity's request code are not handled in onActivityResult.
		startActivityForResult(intent, AvatarMovieListActivity.REQUEST_CODE);
	}

	/*
	 * アニメーション実行開始
	 */
	@Override
	public void onPlayerStart() {

		// Reads the BGM from the current movie script, which ChangeBGMTask and onActivityResult
		// update.
		MovieScriptVo script = mContextMgr.getCurrentMovieScript();
		if (script.getBgmItemId() == null) {
			// 再生時にBGM未設定の場合は、再生できない
			alertMessage(R.string.avatar_player_bgm_nothing);
			return;
		}

		// BGMダウンロード
		final File file = new File(mAppPath + "self/" + script.getBgmMaterialPath());
		// isFile also rejects a directory at that path, which would trigger a download.
		if (!file.exists() || !file.isFile()) {
			try {
				// The download runs in ChangeBGMTask, and playback starts once the file is there.
				ChangeBGMTask at = new ChangeBGMTask(this, mContextMgr.getEquip(mTargetUserAvatarId, "2").getDownloadUri(),
						script.getBgmItemId(), script.getBgmMaterialPath());
				at.addOnCompleteListener(new onAsyncTaskCompleteListener() {
					public void onAsyncTaskComplete() {
						// Playback is retried only if the file now exists. Without this check a
						// failed download would call onPlayerStart again, which would start
						// another download.
						if (file.isFile()) {
							onPlayerStart();
						}
					}
				});
				at.execute();
				return;

			} catch (AvatarException ae) {
				ae.setResourceId(R.string.avatar_get_stageitem_error);
				alertWarning(ae);
				return;

			} catch (AvatarServerException ase) {
				alertServerError(ase);
				return;
			}
		}

		// With the tag set to "1", the next press of the play button calls onPlayerClose.
		buttonPlayer.setImageResource(R.drawable.avatar_button_pause);
		buttonPlayer.setTag("1");
		viewItemList.setVisibility(View.GONE);
		LinearLayout layoutNavi = (LinearLayout) findViewById(R.id.layout_navi);
		layoutNavi.setVisibility(View.GONE);
		LinearLayout layoutProcess = (LinearLayout) findViewById(R.id.layout_process);
		layoutProcess.setVisibility(View.GONE);

		// The same rewind-and-select pair runs in onPlayerClose, so the editor is reset each time
		// playback is toggled.
		viewMotionEditor.rewind();
		viewMotionEditor.onSelectionCurrentItem();
		viewMotionEditor.setVisibility(View.GONE);
		viewMotionPlayer.setVisibility(View.VISIBLE);
		// Playback receives the BGM file checked or downloaded above.
		viewMotionPlayer.open(file);

	}

	/*
	 * アニメーション実行停止
	 */
	@Override
	public void onPlayerClose() {

		// Only the layout is switched back here. The back-key path calls revert() on the player
		// first, but the play button calls this method directly.
		buttonPlayer.setImageResource(R.drawable.avatar_button_play);
		buttonPlayer.setTag("0");
		viewItemList.setVisibility(View.VISIBLE);
		LinearLayout layoutNavi = (LinearLayout) findViewById(R.id.layout_navi);
		layoutNavi.setVisibility(View.VISIBLE);
		LinearLayout layoutProcess = (LinearLayout) findViewById(R.id.layout_process);
		layoutProcess.setVisibility(View.VISIBLE);

		viewMotionEditor.rewind();
		viewMotionEditor.onSelectionCurrentItem();
		viewMotionEditor.setVisibility(View.VISIBLE);
		viewMotionPlayer.setVisibility(View.GONE);

	}

	/**
	 * 一時停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers starts where initView never ran, such as no login, a failed init
		// or a 3D download still in progress.
		if (viewMotionPlayer != null && viewMotionPlayer.isPlaying()) {
			viewMotionPlayer.play();
		}
	}

	/**
	 * 起動、復帰
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (viewMotionPlayer != null && viewMotionPlayer.isPlaying()) {
			viewMotionPlayer.play();
		}
	}

	/**
	 * 終了
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks for the same reason as onPause: the views exist only after initView.
		if (viewMotionPlayer != null && viewMotionPlayer.isPlaying()) {
			viewMotionPlayer.revert();
		}
		if (isOwner && viewMotionEditor != null) {
			// The owner's scenes are saved as the work script, and initView reads them back on the
			// next start. Another member's movie is only viewed, so it does not overwrite them.
			mContextMgr.saveWorkScript(mAppPath, viewMotionEditor.getMovieScenes());
		}
	}

	/**
	 * 端末の[戻る]キー押下イベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				// Back while the player is visible reverts and closes playback and consumes the
				// event, so the activity stays open. In every other case the default dispatch
				// runs.
				if (viewMotionPlayer != null && viewMotionPlayer.getVisibility() == View.VISIBLE) {
					viewMotionPlayer.revert();
					onPlayerClose();
					result = true;
				} else {
					result = super.dispatchKeyEvent(event);
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * 背景／BGM選択完了
	 * 
	 * @param requestCode リクエスト識別子
	 * @param resultCode リザルト識別子
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results from AvatarSubActivity are handled, and data is read without a
		// null check.
		if (requestCode == AvatarSubActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			String mediaType = data.getStringExtra("mediaType");
			String downloadUri = data.getStringExtra("downloadUri");
			String itemId = data.getStringExtra("itemId");
			String materialPath = data.getStringExtra("materialPath");

			// An empty or null material path clears both the background and the BGM, whichever
			// mediaType was returned. Playback and upload are then refused until a BGM is chosen
			// again.
			if (materialPath == null || materialPath.length() <= 0) {
				//背景／音楽を設定しないパターン
				MovieScriptVo script = mContextMgr.getCurrentMovieScript();
				script.setBehindItemId(null);
				script.setBehindMaterialPath(null);
				script.setBgmItemId(null);
				script.setBgmMaterialPath(null);
				return;
			}

			// A mediaType other than "01" or "02" is ignored.
			if ("01".equals(mediaType)) {
				// 背景変更
				changeBehindImage(downloadUri, itemId, materialPath);
				return;

			} else if ("02".equals(mediaType)) {
				// BGM変更
				changeBGM(downloadUri, itemId, materialPath);
				return;
			}
		}
	}

	/**
	 * 背景画像変更
	 * 
	 * @param downloadUri
	 * @param itemId
	 * @param materialPath
	 */
	private void changeBehindImage(String downloadUri, String itemId, String materialPath) {

		new ChangeBehindImageTask(this, downloadUri, itemId, materialPath).execute();
	}

	/**
	 * 背景画像変更処理 非同期処理
	 */
	private class ChangeBehindImageTask extends AbstractAvatarAsyncTask {

		/**
		 * Download and unzip run in doInBackground. The script and GL view are changed only in
		 * onPostExecute, and only when it returns true.
		 */
		private String itemId;
		private String materialPath;

		ChangeBehindImageTask(Context context, String downloadUri, String itemId, String materialPath) {
			super(context);
			this.itemId = itemId;
			this.materialPath = materialPath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			super.doInBackground(params);

			if (isCancelled()) {
				// キャンセルされた場合はfalseで返す
				return false;
			}

			try {
				// The unzip reads what the download wrote, so the two calls must stay in this
				// order.
				mMaterialMgr.downloadBehindImage(itemId, materialPath);
				mMaterialMgr.unzipBehindImage(itemId, materialPath);

			} catch (AvatarException ae) {
				ae.setResourceId(R.string.avatar_get_stageitem_error);
				alertWarning(ae);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The script is pointed at the new background only after its files are on disk, and
			// the GL view switches to it at the same time.
			if (result == true) {
				MovieScriptVo script = mContextMgr.getCurrentMovieScript();
				script.setBehindItemId(itemId);
				script.setBehindMaterialPath(materialPath);
				mGlViewAvatar.onChangeBehindImage(materialPath);
			}
		}
	}

	/**
	 * BGM変更
	 * 
	 * @param downloadUri
	 * @param itemId
	 * @param materialPath
	 */
	private void changeBGM(String downloadUri, String itemId, String materialPath) {

		new ChangeBGMTask(this, downloadUri, itemId, materialPath).execute();
	}

	/**
	 * BGM変更処理(非同期)
	 */
	private class ChangeBGMTask extends AbstractAvatarAsyncTask {

		private String itemId;
		private String materialPath;

		ChangeBGMTask(Context context, String downloadUri, String itemId, String materialPath) {
			super(context);
			this.itemId = itemId;
			this.materialPath = materialPath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			super.doInBackground(params);

			if (isCancelled()) {
				// キャンセルされた場合はfalseで返す
				return false;
			}

			try {
				// The BGM is downloaded only; unlike the background, nothing is unzipped.
				mMaterialMgr.downloadBgm(itemId, materialPath);

			} catch (AvatarException ae) {
				ae.setResourceId(R.string.avatar_get_stageitem_error);
				alertWarning(ae);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// These are the two fields that upload() and onPlayerStart check before they proceed.
			if (result == true) {
				MovieScriptVo script = mContextMgr.getCurrentMovieScript();
				script.setBgmItemId(itemId);
				script.setBgmMaterialPath(materialPath);
			}
		}
	}

	/**
	 * アップロード
	 */
	private class MovieUploadTask extends AbstractAvatarAsyncTask {

		private String userAvatarId;

		MovieUploadTask(Context context, String userAvatarId) {
			super(context);
			this.userAvatarId = userAvatarId;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Starts false, so any caught exception leaves it false and onPostExecute skips the
			// counter update.
			Boolean success = false;
			try {
				// Posts the scenes currently in the editor, not a saved script.
				success = mContextMgr.postScript(userAvatarId, 1, mAppPath,
						viewMotionEditor.getMovieScenes());

			} catch (AvatarException ae) {
				ae.setResourceId(R.string.avatar_save_script_error);
				alertError(ae);

			} catch (AvatarServerException ase) {
				alertServerError(ase);
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only a successful post advances the rate-limit counters, so failed uploads never
			// count toward the limits in checkUpload.
			if (result) {
				setUpload();
				alertMessage(R.string.avatar_youtube_upload_done);
			}
		}

	}

}
