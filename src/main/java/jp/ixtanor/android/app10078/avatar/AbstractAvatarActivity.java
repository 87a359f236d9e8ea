/*
 * Base activity for the avatar screens. init() prepares folders under the app's external files
 * path, copies the bundled shaders and motion archives, and sets up the shared context and
 * material managers. init() must run before the download tasks, because those tasks read mAppPath,
 * mGaia, mContextMgr and mMaterialMgr. The usual download path is AvatarContextDownloadTask, which
 * fetches the equipment context through mContextMgr and, on success, starts
 * AvatarMaterialDownloadTask. That task downloads every distinct motion, model and texture with
 * retries, unzips them on the UI thread and then calls the caller's listener. The class also saves
 * and loads self.json, sends a screenshot to the preview screen, offers a cache-clear menu and has
 * alert helpers that background code can call.
 */
package jp.ixtanor.android.app10078.avatar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.tellelio.gaia.android.platform.entagjp.sdk.GaiaActivity;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.UploadPicturePreviewActivity;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;
import jp.ixtanor.android.app10078.avatar.view.AbstractAvatarGLSurfaceView;
import jp.ixtanor.android.app10078.avatar.view.AvatarFileListener;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;
import jp.ixtanor.android.app10078.avatar.vo.AvatarMaterialVo;
import jp.ixtanor.android.app10078.avatar.vo.Material3dVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AvatarFileListener so the GL view can report a finished screenshot through
 * onCreateCompleted; mGlViewAvatar starts as null and the lifecycle forwarding skips it until a
 * subclass assigns it.
 */
public abstract class AbstractAvatarActivity extends GaiaActivity implements AvatarFileListener {
	
	/** 例外用共通コード */
	private static final String CNUM = "AAA";
	/** TAG */
	private static final String TAG = AbstractAvatarActivity.class.getName();
	
	/** Handler　**/
	private Handler handler = new Handler();
	
	/** Gaia **/
	protected Gaia mGaia;
	
	/** 端末上のアプリ用ファイルの基本パス **/
	protected String mAppPath;
	/** 対象となる会員ID **/
	protected String mTargetMemberId;
	/** 対象となるアバターID **/
	protected String mTargetUserAvatarId;
	
	/** コンテキストマネージャ **/
	protected AvatarContextManager mContextMgr;
	/** マテリアルマネージャ **/
	protected AvatarMaterialManager mMaterialMgr;
	
	/** GLSurface **/
	protected AbstractAvatarGLSurfaceView mGlViewAvatar;
	
	protected String mSessionId;
	
	/**
	 * コンストラクタ
	 */
	public AbstractAvatarActivity() {
		GaiaLogUtil.d(TAG);
	}
	
	//**********************************************************************
	// アプリログイン
	//**********************************************************************
	
	/**
	 * ゲイアログイン
	 */
	protected void login() {
		Gaia gaia = GaiaFactory.getGaia();
		// The listener finishes the activity for three codes: after OK on a message for 2 and 1,
		// and at once for 11; any other code leaves the activity open.
		gaia.platformLogin(this, new GaiaEventListener() {
			@Override
			public void notify(Integer code, Map<String, Object> extraParams) {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(AbstractAvatarActivity.this);
				// One OK handler serves both message cases, so dismissing either message closes
				// the activity.
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				
				if (2 == code.intValue()) {
					dialog.setMessage(R.string.avatar_login_gaia);
					dialog.create();
					dialog.show();
				} else if (1 == code.intValue()) {
					dialog.setMessage(R.string.access_token_fail);
					dialog.create();
					dialog.show();
				} else if (11 == code.intValue()) {
					finish();
				}
			}
		});
	}
	
	//**********************************************************************
	// 初期化
	//**********************************************************************
	
	/**
	 * 初期化
	 * @throws AvatarException 初期化エラー
	 */
	public void init() throws AvatarException {
		// Set first because the version check below reads the app version from it, and the alert
		// helpers later pass it to AvatarException.
		mGaia = GaiaFactory.getGaia();
		
		// Fails with AAA000 and the SD-card message before any path is built; getExternalFilesDir
		// can return null when shared storage is unavailable.
		if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
			AvatarException e = new AvatarException();
			e.putCode(CNUM + "000");
			e.putMessage(getString(R.string.avatar_check_sccard));
			throw e;
		}
		
		// The trailing slash lets every later path be built by plain concatenation, e.g. mAppPath
		// + "self.json".
		mAppPath = getExternalFilesDir(null).toString() + "/";
		
		// ディレクトリ作成
		FileUtil.mkdirs(mAppPath + "shader/");
		FileUtil.mkdirs(mAppPath + "material/");
		FileUtil.mkdirs(mAppPath + "material/motion");
		FileUtil.mkdirs(mAppPath + "material/texture");
		FileUtil.mkdirs(mAppPath + "material/model");
		FileUtil.mkdirs(mAppPath + "self/");
		FileUtil.mkdirs(mAppPath + "friend/");
		FileUtil.mkdirs(mAppPath + "music/");
		// Also makes sure the shared Pictures directory exists, besides the app-private folders
		// above.
		FileUtil.mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
		
		// バージョンチェック
		if (!FileUtil.checkVersion(mAppPath, new StringBuilder().append(mGaia.getAppVersionCode()).append("_").append(mGaia.getAppVersionName()).toString())) {
			// バージョンが同じでなかったら、キャッシュをクリアする
			execCacheClear();
		}
		
		// シェーダのファイルをコピー
		FileUtil.fileCopy(getResources().openRawResource(R.raw.ita), mAppPath + "shader/ita.frag");
		// These copies run after the version check; when checkVersion rejects the string
		// versionCode + "_" + versionName (e.g. "12_1.2.0"), execCacheClear has already deleted
		// the frag/vert files, and these copies write them again.
		FileUtil.fileCopy(getResources().openRawResource(R.raw.ita1), mAppPath + "shader/ita.vert");
		FileUtil.fileCopy(getResources().openRawResource(R.raw.lxm), mAppPath + "shader/lxm.frag");
		FileUtil.fileCopy(getResources().openRawResource(R.raw.lxm1), mAppPath + "shader/lxm1.vert");
		FileUtil.fileCopy(getResources().openRawResource(R.raw.misawa), mAppPath + "shader/misawa.frag");
		
		// マテリアルをコピー
		FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_wait), mAppPath + "material/" + getString(R.string.avatar_male_motion_wait));
		// Wait and walk motion archives for male and female avatars go under material/, with file
		// names taken from string resources.
		FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_walk), mAppPath + "material/" + getString(R.string.avatar_male_motion_walk));
		FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_wait), mAppPath + "material/" + getString(R.string.avatar_female_motion_wait));
		FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_walk), mAppPath + "material/" + getString(R.string.avatar_female_motion_walk));
		
		// Both managers are singletons; the context manager is bound here to this activity, path
		// and Gaia, while the material manager is only initialized per download in
		// AvatarMaterialDownloadTask with that context's download URI.
		mContextMgr = AvatarContextManager.getInstance();
		mContextMgr.init(this, mAppPath, mGaia);
		mMaterialMgr = AvatarMaterialManager.getInstance();
	}
	
	//**********************************************************************
	// インテントデータ取得制御
	//**********************************************************************
	
	/**
	 * インテントデータを取得する
	 * @param uri インテントデータ
	 * @param key キー
	 * @param notNull TRUE:NULLチェック
	 * @return データ
	 * @throws AvatarException インテントデータの取得エラー
	 */
	protected String getIntentData(Uri uri, String key, boolean notNull) throws AvatarException {
		// Only a null value (parameter absent) fails the notNull check, with code AAA300 plus the
		// key; with notNull false the caller may get null back.
		String value = uri.getQueryParameter(key);
		
		if (notNull && value == null) {
			AvatarException e = new AvatarException();
			e.putCode(CNUM + "300:" + key);
			e.putMessage(getString(R.string.avatar_not_found_intent_data));
			throw e;
		}
		
		return value;
		
	}
	
	//**********************************************************************
	// SELFファイル制御
	//**********************************************************************
	
	/**
	 * パラメータ入り自社JSONファイル(self.json)を開く
	 * @param path 未使用
	 * @throws AvatarException 自社JSONファイルからのデータ取得エラー
	 */
	protected void loadSelfJson(String path) throws AvatarException {
		String json;
		
		try {
			// Always reads mAppPath + "self.json"; the path argument plays no part.
			byte[] bs = FileUtil.readFile(mAppPath + "self.json");
			json = new String(bs, "UTF-8");
		} catch (IOException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "101");
			throw ae;
		}
		
		try {
			JSONObject jo = new JSONObject(json);
			// getString throws JSONException when a key is missing, giving AAA102; if only
			// userAvatarId is missing, mTargetMemberId has already been overwritten before the
			// throw.
			mTargetMemberId = jo.getString("memberId");
			mTargetUserAvatarId = jo.getString("userAvatarId");
		} catch (JSONException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "102");
			throw ae;
		}
		
	}
	
	/**
	 * パラメータ入り自社JSONファイルを保存する
	 * @throws AvatarException 自社JSONファイルの保存エラー
	 */
	protected void saveSelfJson() throws AvatarException {
		String json;
		
		try {
			JSONObject jo = new JSONObject();
			
			// Android's JSONObject.put removes the key when the value is null, so saving with a
			// null id writes a file that loadSelfJson later rejects with AAA102.
			jo.put("memberId", mTargetMemberId);
			jo.put("userAvatarId", mTargetUserAvatarId);
			
			json = jo.toString();
			
		} catch (JSONException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "200");
			throw ae;
		}
		
		try {
			// Android's default charset is UTF-8, which matches the UTF-8 decoding in
			// loadSelfJson.
			FileUtil.writeFile(mAppPath + "self.json", json.getBytes());
		} catch (IOException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "201");
			throw ae;
		}
		
	}
	
	//**********************************************************************
	// ボタン操作
	//**********************************************************************
	
	/**
	 * カメラボタン押下
	 */
	protected void takePicture() {
		// Needs mGlViewAvatar to be set; the view reports the captured file back through
		// onCreateCompleted because this activity is passed as the listener.
		mGlViewAvatar.onTakePicture(this);
	}
	
	/**
	 * スクショのMediaScan終了後にプレビュー画面に渡す
	 */
	@Override
	public void onCreateCompleted(File file) {
		// The preview starts only after the media scanner has indexed the file, because the intent
		// carries the content URI it returns; a null URI means the scan did not succeed and
		// nothing opens.
		MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				if (uri == null) {
					return;
				}
				Intent intent = new Intent(getApplication(), UploadPicturePreviewActivity.class);
				intent.setDataAndType(uri, "image/jpeg"); // path to the image
				intent.putExtra("title", "test title"); // image title
				intent.putExtra("pri_data", "test description"); // description
				intent.putExtra("image_type", "1"); // image type of source
				// The file name extra is the last segment of the scanned content URI, not of the
				// original file path.
				intent.putExtra("file_name", uri.getLastPathSegment());
				
				startActivity(intent);
			}
		};
		// Scans a single path as JPEG; the callback arrives later on a binder thread, and
		// startActivity is called from there.
		MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, new String[] { "image/jpeg" }, listener);
	}
	
	//**********************************************************************
	// 設定メニュー
	//**********************************************************************
	
	/**
	 * 設定メニュー作成
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item id 0 is the id that onOptionsItemSelected checks for the cache clear.
		menu.add(0, 0, 0, "キャッシュクリア");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 設定メニュー選択
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returns true for every item id, so unmatched items are reported as handled and never
		// reach super.
		boolean ret = true;
		
		switch (item.getItemId()) {
		case 0:
			cacheClear();
			break;
		}
		
		return ret;
	}
	
	/**
	 * キャッシュクリアタスク
	 */
	private void cacheClear() {
		
		// Asks for confirmation first; OK runs the deletion in CacheClearTask, and NO only
		// dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.avatar_confirm_clear_cache));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				new CacheClearTask(AbstractAvatarActivity.this).execute();
			}
        });
		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
        });
		dialog.create();
		dialog.show();
		
	}
	
	/**
	 * キャッシュ削除
	 */
	private void execCacheClear() {
		
		// Each call passes a directory and a file extension to FileUtil.deleteAll. init calls this
		// on the UI thread when the version changes, and CacheClearTask calls it in the
		// background.
		FileUtil.deleteAll(mAppPath + "shader", "frag");
		FileUtil.deleteAll(mAppPath + "shader", "vert");
		FileUtil.deleteAll(mAppPath + "material", "dds");
		FileUtil.deleteAll(mAppPath + "material/motion", "LXA");
		FileUtil.deleteAll(mAppPath + "material/model", "LXM");
		FileUtil.deleteAll(mAppPath + "material/texture", "dds");
		FileUtil.deleteAll(mAppPath + "self/motion", "LXA");
		FileUtil.deleteAll(mAppPath + "self/model", "LXM");
		FileUtil.deleteAll(mAppPath + "self/texture", "dds");
		FileUtil.deleteAll(mAppPath + "self/motion/motion", "LXA");
		FileUtil.deleteAll(mAppPath + "self/model/model", "LXM");
		FileUtil.deleteAll(mAppPath + "self/texture/texture", "dds");
		
	}
	
	/**
	 * キャッシュ削除
	 *
	 */
	private class CacheClearTask extends AbstractAvatarAsyncTask {

		/**
		 * Uses the dialog handling of AbstractAvatarAsyncTask; both cancel and a successful clear
		 * end the activity.
		 */
		CacheClearTask(Context context) {
			super(context);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Always reports success, so onPostExecute always finishes the activity after the
			// deletion.
			execCacheClear();
			return true;
		}
		
		@Override
		protected void onCancelled() {
			closeDialog();
			super.onCancelled();
			finish();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				finish();
			}
		}
		
	}
	
	//**********************************************************************
	// イベント制御
	//**********************************************************************
	
	protected abstract void initView();
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (null != mGlViewAvatar) {
			// Forwards the pause to the GL view only once a subclass has assigned it.
			mGlViewAvatar.onPause();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (null != mGlViewAvatar) {
			mGlViewAvatar.onResume();
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// HTTPクライアントをシャットダウンする
		if (AvatarHttpClient.getInstance() != null) {
			// The HTTP client is a shared singleton, so destroying any activity built on this
			// class shuts it down.
			AvatarHttpClient.getInstance().shutdown();
		}
	}
	
	//**********************************************************************
	// アラート表示
	//**********************************************************************
	
	/**
	 * メッセージアラート表示
	 * @param resourceId メッセージのリソースID
	 */
	protected void alertMessage(int resourceId) {
		// Shows the dialog directly, unlike the helpers below, so it must be called on the UI
		// thread.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(resourceId));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		dialog.create();
		dialog.show();
		
	}
	
	/**
	 * エラーアラート表示
	 * @param ase
	 */
	protected void alertServerError(AvatarServerException ase) {
		
		// The builder is made on the calling thread, but create/show are posted to the handler;
		// the isFinishing check skips the alert if the activity is already closing, e.g. after a
		// cancelled task called finish().
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(ase.getResourceId()));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					dialog.create();
					dialog.show();
				}
			}
		});
		
	}
	
	/**
	 * エラーアラート表示
	 * @param ae
	 */
	protected void alertError(AvatarException ae) {
		
		// The exception builds its own dialog, given this activity and the Gaia instance; only the
		// display is deferred to the handler.
		final AlertDialog.Builder dialog = ae.getAlertDialogError(this, mGaia);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					dialog.create();
					dialog.show();
				}
			}
		});
		
	}
	
	/**
	 * 警告アラート表示
	 * @param ae
	 */
	protected void alertWarning(AvatarException ae) {
		// Same posting pattern as alertError, using the exception's warning dialog instead.
		final AlertDialog.Builder dialog = ae.getAlertDialogWarning(this, mGaia);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					dialog.create();
					dialog.show();
				}
			}
		});
		
	}
	
	//**********************************************************************
	// 非同期タスク
	//**********************************************************************
	
	/**
	 * マテリアルダウンロード順次処理タスク
	 *
	 */
	protected class AvatarMaterialDownloadTask extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Set through addOnCompleteListener and called only after every download and unzip has
		 * succeeded.
		 */
		private onAsyncTaskCompleteListener onCompleteListener = null;
		
		private ProgressDialog dialog = null;
		
		/**
		 * Keys are material names to download; values are the item ids later passed to unzip, or
		 * null for the avatar's own animation names.
		 */
		private Map<String, String> motions;
		private Map<String, String> models;
		private Map<String, String> texs;
		
		private Avatar3dContextVo avatarContext;
		
		private boolean isDownloadScriptMotion = false;
		
		AvatarMaterialDownloadTask(Context context, Avatar3dContextVo avatarContext, boolean isDownloadScriptMotion) {
			this.avatarContext = avatarContext;
			this.isDownloadScriptMotion = isDownloadScriptMotion;
		}
		
		public void addOnCompleteListener(onAsyncTaskCompleteListener listener) {
			onCompleteListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			
			// Maps are rebuilt on the UI thread before doInBackground, so the background loops
			// only read them.
			motions = new HashMap<String, String>();
			models = new HashMap<String, String>();
			texs = new HashMap<String, String>();
			
			for (AvatarMaterialVo ava : avatarContext.getAvatarMaterials()) {
				// The first entry for a name wins: if two avatars use model "a" with item ids x
				// and y, models keeps a→x. An animation name put here with null keeps null even if
				// a scene later uses the same path.
				if (!motions.containsKey(ava.getAnimationName())) {
					motions.put(ava.getAnimationName(), null);
				}
				
				// スクリプトの各シーンのモーション
				if (isDownloadScriptMotion) {
					for (MovieScriptVo script : ava.getScripts()) {
						for (MovieSceneVo scene : script.getScenes()) {
							if (!motions.containsKey(scene.getMotionPath())) {
								motions.put(scene.getMotionPath(), scene.getMotionItemId());
							}
						}
					}
				}
				
				for (Material3dVo material : ava.getMaterial3ds()) {
					if (!models.containsKey(material.getModelName())) {
						models.put(material.getModelName(), material.getItemId());
					}
					if (!texs.containsKey(material.getTextureName())) {
						texs.put(material.getTextureName(), material.getItemId());
					}
				}
			}
			
			dialog = new ProgressDialog(AbstractAvatarActivity.this);
			dialog.setMessage(getString(R.string.avatar_material_download_now));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			// The maximum is the count of distinct names, e.g. 2 motions + 3 models + 3 textures
			// gives 8, one step per successful download.
			dialog.setMax(motions.size() + models.size() + texs.size());
			// The last call wins, so back can cancel the dialog, and the cancel listener then
			// requests cancellation of the task.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(false) does not interrupt a running download; doInBackground sees the
					// request at its next isCancelled check, before each attempt.
					cancel(false);
				}
			});
			dialog.show();
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			if (null == dialog || !dialog.isShowing()) {
				return;
			}
			
			// Types 0, 10 and 20 all add one step; other values change nothing.
			int type = values[0];
			
			switch (type) {
			case 0:
				// Locks on the activity, the same monitor the parallel tasks use around their
				// downloads.
				synchronized (AbstractAvatarActivity.this) {
					dialog.setProgress(dialog.getProgress() + 1);
				}
				break;
			case 10:
				synchronized (AbstractAvatarActivity.this) {
					dialog.setProgress(dialog.getProgress() + 1);
				}
				break;
			case 20:
				synchronized (AbstractAvatarActivity.this) {
					dialog.setProgress(dialog.getProgress() + 1);
				}
				break;
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Points the material manager at this context's download URI before any download call.
			mMaterialMgr.init(mAppPath, avatarContext.getDownloadUri());
			AvatarException ae = null;
			
			// 各マテリアルは最大3回まで再試行する
			for (String material : motions.keySet()) {
				// Up to three attempts per material. Success clears ae and leaves the retry loop,
				// so a fail-fail-succeed sequence continues with ae null; three failures leave the
				// last exception in ae.
				RETRY: for (int i = 0; i < 3; i++) {
					try {
						if (isCancelled()) {
							return false;
						}
						mMaterialMgr.downloadMotion(null, material);
						ae = null;
						// Calls onProgressUpdate directly with type 0 after each successful
						// download, in all three loops.
						this.onProgressUpdate(0);
						
						break RETRY;
					} catch (AvatarException e) {
						ae = e;
					}
				}
				
				if (null != ae) {
					// A material that fails all three attempts stops the whole task: the alert is
					// posted and the remaining materials are not downloaded.
					alertError(ae);
					return false;
				}
			}
			// Models are downloaded only after all motions, and textures after all models, with
			// the same retry and stop rules.
			for (String material : models.keySet()) {
				RETRY: for (int i = 0; i < 3; i++) {
					try {
						if (isCancelled()) {
							return false;
						}
						mMaterialMgr.downloadModel(null, material);
						ae = null;
						this.onProgressUpdate(0);
						
						break RETRY;
					} catch (AvatarException e) {
						ae = e;
					}
				}
				
				if (null != ae) {
					alertError(ae);
					return false;
				}
			}
			for (String material : texs.keySet()) {
				RETRY: for (int i = 0; i < 3; i++) {
					try {
						if (isCancelled()) {
							return false;
						}
						mMaterialMgr.downloadTexture(null, material);
						ae = null;
						this.onProgressUpdate(0);
						
						break RETRY;
					} catch (AvatarException e) {
						ae = e;
					}
				}
				
				if (null != ae) {
					alertError(ae);
					return false;
				}
			}
			return true;
			
		}
		/**
		 * Runs only if called explicitly, since the AsyncTask machinery runs doInBackground. pno++
		 * % 1 is always 0, so each child gets type 0, 10 or 20 as its switch value.
		 */
		@Deprecated
		protected Boolean doInBackgroundParallel(String... params) {
			
			mMaterialMgr.init(mAppPath, avatarContext.getDownloadUri());
			int pno = 0;
			
			for (String material : motions.keySet()) {
				new AvatarMaterialDownloadParallelTask(0, pno++ % 1, material, AvatarMaterialDownloadTask.this).execute();
			}
			pno = 0;
			for (String material : models.keySet()) {
				new AvatarMaterialDownloadParallelTask(10, pno++ % 1, material, AvatarMaterialDownloadTask.this).execute();
			}
			pno = 0;
			for (String material : texs.keySet()) {
				new AvatarMaterialDownloadParallelTask(20, pno++ % 1, material, AvatarMaterialDownloadTask.this).execute();
			}
			
			// Spins until the children's onPostExecute calls have pushed progress to the maximum;
			// only cancellation returns false.
			while (dialog.getProgress() < dialog.getMax()) {
				if (isCancelled()) {
					return false;
				}
			}
			
			return true;
			
		}
		
		@Override
		protected void onCancelled() {
			// Cancelling the downloads also closes the activity.
			closeDialog();
			super.onCancelled();
			finish();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Unzipping runs on the UI thread, and only after every download has succeeded, using
			// the item id stored for each name.
			closeDialog();
			super.onPostExecute(result);
			
			if (result) {
				try {
					for (String material : motions.keySet()) {
						mMaterialMgr.unzipMotion(motions.get(material), material);
					}
					for (String material : models.keySet()) {
						mMaterialMgr.unzipModel(models.get(material), material);
					}
					for (String material : texs.keySet()) {
						mMaterialMgr.unzipTexture(texs.get(material), material);
					}
				} catch (AvatarException ae) {
					// The first unzip failure gets the material-error message, and the listener is
					// not called; a false result does nothing here because doInBackground has
					// already alerted.
					ae.setResourceId(R.string.avatar_get_material_error);
					alertError(ae);
					return;
				}
				if (onCompleteListener != null) {
					onCompleteListener.onAsyncTaskComplete();
				}
			}
			
		}
		
		/**
		 * Sets the field to null after dismissing, so a second call (e.g. from onCancelled and
		 * then onPostExecute) does nothing.
		 */
		protected void closeDialog() {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
	}
	
	/**
	 * マテリアルダウンロード並列処理タスク
	 *
	 */
	protected class AvatarMaterialDownloadParallelTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Added to pno, this picks the download in the switch: 0/1 for motions, 10/11 for models,
		 * 20/21 for textures.
		 */
		private int type;
		private int pno;
		private String material;
		
		private AvatarMaterialDownloadTask parent;
		
		public AvatarMaterialDownloadParallelTask(int type, int pno, String material, AvatarMaterialDownloadTask parent) {
			this.type = type;
			this.pno = pno;
			this.material = material;
			this.parent = parent;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Once any sibling has failed, later children skip their download.
			if (error) {
				return false;
			}
			
			try {
				switch (type + pno) {
				case 0:
					// Every download is done while holding the activity's monitor, so children run
					// their downloads one at a time.
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadMotion(null, material);
					}
					break;
				case 1:
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadMotion(null, material);
					}
					break;
				case 10:
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadModel(null, material);
					}
					break;
				case 11:
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadModel(null, material);
					}
					break;
				case 20:
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadTexture(null, material);
					}
					break;
				case 21:
					synchronized (AbstractAvatarActivity.this) {
						mMaterialMgr.downloadTexture(null, material);
					}
					break;
				}
			} catch (AvatarException ae) {
				synchronized (AbstractAvatarActivity.this) {
					// Only the first child to fail sets the flag and shows an alert; later
					// failures return false without a message.
					if (!error) {
						error = true;
						alertError(ae);
						return false;
					}
				}
				return false;
			}
			
			return true;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result) {
				// Only successful children advance the parent's progress.
				parent.onProgressUpdate(type);
			}
			
		}
		
	}
	
	/**
	 * Shared across all AvatarMaterialDownloadParallelTask instances of this activity; the shown
	 * code never sets it back to false.
	 */
	boolean error = false;
	
	/**
	 * コンテキストダウンロードタスク
	 *
	 */
	protected class AvatarContextDownloadTask extends AbstractAvatarAsyncTask {

		/**
		 * Fetches the avatar's equipment context, then passes it to a new
		 * AvatarMaterialDownloadTask.
		 */
		private Avatar3dContextVo avatarContext;
		private String userAvatarId;
		private String activityId;
		private boolean isDownloadScriptMotion = false;
		
		private onAsyncTaskCompleteListener childCompleteListener = null;
		
		AvatarContextDownloadTask(Context context, String userAvatarId, String activityId, boolean isDownloadScriptMotion) {
			super(context);
			this.userAvatarId = userAvatarId;
			this.activityId = activityId;
			this.isDownloadScriptMotion = isDownloadScriptMotion;
			this.childCompleteListener = null;
		}
		
		@Override
		public void addOnCompleteListener(onAsyncTaskCompleteListener listener) {
			// The caller's listener is stored for the material task and the inherited field is
			// cleared, so the listener fires after the materials are unzipped, not when the
			// context fetch ends.
			this.childCompleteListener = listener;
			onCompleteListener = null;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			if (isCancelled()) {
				return false;
			}
			
			try {
				// An AvatarException gets the equipment-error message; a server exception uses its
				// own resource id. Either one posts an alert and ends the chain with false.
				avatarContext = mContextMgr.getEquip(userAvatarId, activityId);
			} catch (AvatarException ae) {
				ae.setResourceId(R.string.avatar_get_equip_error);
				alertError(ae);
				return false;
			} catch (AvatarServerException ase) {
				alertServerError(ase);
				return false;
			}
			return true;
			
		}
		
		@Override
		protected void onCancelled() {
			// Cancelling the context fetch closes the activity.
			super.onCancelled();
			finish();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the base task's dialog before the material task opens its own progress
			// dialog.
			closeDialog();
			super.onPostExecute(result);
			
			if (result) {
				AvatarMaterialDownloadTask at = new AvatarMaterialDownloadTask(AbstractAvatarActivity.this, avatarContext, isDownloadScriptMotion);
				// Passes the caller's listener on; it may still be null, and then nothing is
				// called after the unzip.
				at.addOnCompleteListener(childCompleteListener);
				at.execute();
			}
			
		}
		
	}

}
