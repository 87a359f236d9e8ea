/*
 * Shows another member's 3D avatar for voting, with screenshot, close and Comeon controls. If the
 * Gaia session is not logged in, onCreate posts a login. Otherwise it initialises the base
 * activity, copies bundled background and motion files into the material folder, and reads the
 * target IDs, token and session from the intent URI. It then starts a download of the target
 * avatar whose completion listener builds the GL view and controls. When the avatar stops,
 * onAvatarStop reveals the vote panel or the close button. Unchecking Comeon downloads the
 * viewer's own avatar and then calls comeonAvatar(false).
 */
package jp.ixtanor.android.app10078.avatar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;
import jp.ixtanor.android.app10078.avatar.view.AvatarVoteGLSurfaceView;
import jp.ixtanor.android.app10078.avatar.view.VoteView;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;

/**
 * アバター投票画面Activityクラス
 */
public class AvatarVoteActivity extends AbstractAvatarActivity implements View.OnClickListener,
CompoundButton.OnCheckedChangeListener {

	/** ログ出力用クラス名 */
	private static final String CNUM = "AVA"; // クラス識別用番号
	private static final String TAG = AvatarVoteActivity.class.getName(); // クラス名

	/** 表示部品 */
	private ImageButton buttonPicture;
	private ImageButton buttonClose;
	/**
	 * Stays null until initView gets past building the GL view. onResume and
	 * setVisibleComeonAvatarButton check for null because they can run before the target avatar
	 * has loaded.
	 */
	private ToggleButton buttonComeon = null;
	private VoteView viewVote;

	/** UI操作処理モジュール */
	private Handler handler = new Handler();


	/** 個別:Avatar3dContextVoのリスト */
	Avatar3dContextVo mMyAvatarContext = null;
	/**
	 * Refilled from the ua query parameter of the member's avatar thumbnail URL each time Comeon
	 * is unchecked.
	 */
	String mMyAvatarId = "";

	/** パラメータ */
	private String mTokenId; // GAIAトークンID

	/** ボタン制御用FLG */
	private boolean mComeonAvatarChecked = true; // ComeonAvatar

	/** 非同期処理完了リスナー */
	private onAsyncTaskCompleteListener targetDLCompleteListener = null; // アバター情報のダウンロード完了リスナー
	/**
	 * Fires after the member's own avatar has downloaded, then applies comeonAvatar(false) if the
	 * button is still unchecked.
	 */
	private onAsyncTaskCompleteListener myDLCompleteListener = null; // アバター情報のダウンロード完了リスナー


	/**
	 * コンストラクタ
	 */
	public AvatarVoteActivity() {
		GaiaLogUtil.d(TAG + CNUM);
	}

	/**
	 * 復帰時処理：Comeonボタンの状態と表示を初期化する。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// setChecked(true) fires onCheckedChanged only if the button was unchecked. In that case
		// it stores true in mComeonAvatarChecked and calls comeonAvatar(true).
		if (buttonComeon != null) {
			buttonComeon.setChecked(true);
			setVisibleComeonAvatarButton();
		}
	}

	/**
	 * 生成時処理
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both listeners are created before any download starts, so they are set by the time a
		// task completes.
		myDLCompleteListener = new onAsyncTaskCompleteListener() {
			@Override
			public void onAsyncTaskComplete() {
				// ボタンのステータスに応じてアバターに設定
				if (!mComeonAvatarChecked) {
					comeonAvatar(false);
				}
			}
		};

		// initView runs only from this listener, after the target avatar download started at the
		// end of onCreate has completed.
		targetDLCompleteListener = new onAsyncTaskCompleteListener() {
			@Override
			public void onAsyncTaskComplete() {

				// 表示初期化
				initView();

				// Comeonボタンの表示設定
				setVisibleComeonAvatarButton();
			}

		};

		// GAIA認証チェック
		if (!GaiaFactory.getGaia().isLoggedIn()) {
			View view = getLayoutInflater().inflate(R.layout.avatar_main_exception,
					null);
			addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// login() is posted to run after onCreate returns instead of being called inside it.
			// Meanwhile the exception layout fills the screen.
			handler.post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
		} else {
			// GAIA認証済みの場合の処理

			try {
				// If init throws, the screen shows the exception layout and an error dialog, and
				// no files are copied and no download starts.
				init();
			} catch (AvatarException e) {
				View view = getLayoutInflater().inflate(R.layout.avatar_main_exception,
						null);
				addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				e.setResourceId(R.string.apprication_initialize_error); // 致命的エラー（重大レベル）
				alertError(e); // ダイアログ表示
				return; // 処理を異常終了する。
			}

			// 素材ファイルをローカルにコピーする
			// 背景
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_behind_avavoteplus), mAppPath
					+ "material/bg1.dds");
			// モーション（女性）
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_nomal), mAppPath
					+ "material/"
					+ getString(R.string.avatar_female_motion_nomal));
			// Each motion file is copied to mAppPath plus material/ under the name held in the
			// matching string resource. The female and male sets each cover nomal, kawaii, kirei,
			// moe, unique and drunken.
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_kawaii), mAppPath
					+ "material/"
					+ getString(R.string.avatar_female_motion_kawaii));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_kirei), mAppPath
					+ "material/"
					+ getString(R.string.avatar_female_motion_kirei));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_moe), mAppPath + "material/"
					+ getString(R.string.avatar_female_motion_moe));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_unique), mAppPath + "material/"
					+ getString(R.string.avatar_female_motion_unique));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_female_motion_drunken), mAppPath
					+ "material/"
					+ getString(R.string.avatar_female_motion_drunken));
			// モーション（男性）
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_nomal), mAppPath
					+ "material/"
					+ getString(R.string.avatar_male_motion_nomal));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_kawaii), mAppPath + "material/"
					+ getString(R.string.avatar_male_motion_kawaii));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_kirei), mAppPath + "material/"
					+ getString(R.string.avatar_male_motion_kirei));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_moe), mAppPath + "material/"
					+ getString(R.string.avatar_male_motion_moe));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_unique), mAppPath + "material/"
					+ getString(R.string.avatar_male_motion_unique));
			FileUtil.fileCopyZip(getResources().openRawResource(R.raw.avatar_male_motion_drunken), mAppPath
					+ "material/"
					+ getString(R.string.avatar_male_motion_drunken));

			try {
				// インテントのデータを取得
				Intent intent = getIntent();
				Uri uri = intent.getData();
				// If getIntentData throws for any of the four keys, onCreate ends with an error
				// dialog before any download is started.
				mTargetMemberId = getIntentData(uri, "targetMemberId", true);
				mTargetUserAvatarId = getIntentData(uri, "targetUserAvatarId", true);
				mTokenId = getIntentData(uri, "tokenId", false);
				mSessionId = getIntentData(uri, "sessionId", true);

			} catch (AvatarException e) {
				View view = getLayoutInflater().inflate(R.layout.avatar_main_exception,
						null);
				addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				// 表示
				e.setResourceId(R.string.apprication_initialize_error); // 致命的エラー（重大レベル）
				alertError(e); // ダイアログ表示
				return; // 処理を異常終了する。
			}

			// 対象アバターの情報を非同期で取得する
			AvatarContextDownloadTask at = new AvatarContextDownloadTask(
					this, mTargetUserAvatarId, "1", true);
			// The "1" passed here is the same value that initView passes to getEquip for this
			// avatar ID.
			at.addOnCompleteListener(targetDLCompleteListener);
			at.execute();
		}

	}

	/**
	 * Comeon！ボタンの表示設定（自分のアバターの場合は、非表示に設定）
	 */
	protected void setVisibleComeonAvatarButton() {
		// Comeon is hidden when the viewer's member ID equals the target member ID, as when
		// viewing one's own avatar. Otherwise it is shown.
		if (buttonComeon != null) {
			// 自身のアバター
			if( mGaia.getMemberId().equals( mTargetMemberId ) ){
				buttonComeon.setVisibility(View.GONE);
			} else {
				buttonComeon.setVisibility(View.VISIBLE);
			}
		}
	}



	/* (非 Javadoc)
	 * @see jp.ixtanor.android.app10078.avatar.AbstractAvatarActivity#initView()
	 */
	@Override
	protected void initView() {

		Avatar3dContextVo avatarContext; // 描画用3Dコンテキスト

		// 3Dアバター描画用のGLビュー部品の初期化
		try {

			// A new GL view is built on each call. setContentView below replaces the whole
			// content, which removes anything added earlier with addContentView.
			mGlViewAvatar = new AvatarVoteGLSurfaceView(this);
			mGlViewAvatar.onInitialize();

			// 個別用アバターコンテキストVOを取得
			avatarContext = mContextMgr.getEquip(mTargetUserAvatarId, "1");
			// 3Dアバター描画用にGLViewを初期化
			mGlViewAvatar.init(mAppPath, avatarContext.getAvatarMaterials()[0]);

			setContentView(mGlViewAvatar);
		} catch (AvatarException e) {
			View view = getLayoutInflater().inflate(R.layout.avatar_main_exception,
					null);
			addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// 表示
			e.setResourceId(R.string.avatar_get_display_error); // 致命的エラー（重大レベル）
			alertError(e); // ダイアログ表示
			return; // 処理を異常終了する。
		} catch (AvatarServerException ase) {
			// On a server error the vote controls are never added, so buttonComeon stays null.
			alertServerError(ase);
			return;
		}

		// 上部ボタン表示
		View view = getLayoutInflater().inflate(R.layout.avatar_main_vote,
				null);
		// The control layout is added over the GL view, and the findViewById calls below depend on
		// it being in place.
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// モードボタン(写真・Voteパネルの初期化)
		buttonPicture = (ImageButton)findViewById(R.id.button_picture);
		buttonPicture.setOnClickListener(this);
		buttonComeon = (ToggleButton)findViewById(R.id.button_comeon);
		buttonComeon.setOnCheckedChangeListener(this);
		buttonClose = (ImageButton)findViewById(R.id.button_vote_close);
		buttonClose.setOnClickListener(this);
		// The close button stays hidden until onAvatarStop shows it.
		buttonClose.setVisibility(View.GONE);

		// GAIAの投票URL設定
		String voteUrl;
		// The vote URL query carries the viewer's member ID, the target member ID, the token, and
		// the session ID under opGaia.
		voteUrl = GaiaResourceManager._getInstance()._getString("gaia_top_url")
				+ getResources().getString(R.string.path_gaia_vote)
				+ "?myMemberId="
				+ mGaia.getMemberId()
				+ "&targetMemberId="
				+ mTargetMemberId
				+ "&tokenId="
				+ mTokenId
				+ "&opGaia="
				+ mSessionId;

		LinearLayout layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom); // ビュー
		viewVote = new VoteView(this,
				avatarContext.getAvatarMaterials()[0].getAvatarTypeBaseId(), voteUrl,
				avatarContext.getAvatarMaterials()[0]);
		// The vote panel starts hidden, and onAvatarStop shows it once the avatar stops.
		viewVote.setVisibility(View.GONE);
		layoutBottom.addView(viewVote);

		// AvatarGLSurfaceViewListener
		viewVote.setAvatarGLSurfaceViewListener(mGlViewAvatar);
	}

	/**
	 * クリック時処理
	 * @param view クリックされたビュー
	 */
	@Override
	public void onClick(View view) {
		// button_comeon is a toggle handled by onCheckedChanged, so it has no case here.
		switch (view.getId()) {
			case R.id.button_picture: // スクリーンショットモード
				takePicture(); // 下の親クラスの処理へ
				break;

			case R.id.button_vote_close: // 投票モード終了ボタン
				finish();
				break;

			default:
				break;

		}
	}

	/**
	 * Avatarが終わった場合の処理
	 */
	public void onAvatarStop() {
		// For one's own avatar, only the close button appears. For others, the first stop shows
		// the vote panel and a toast image, and a later stop while the panel is visible hides it
		// and shows close.
		if( mGaia.getMemberId().equals( mTargetMemberId ) ){
			buttonClose.setVisibility(View.VISIBLE);
		} else {
			if (View.GONE == viewVote.getVisibility()) {
				// 投票可能
				viewVote.setVisibility(View.VISIBLE);

				// メッセージ表示
				ImageView v = new ImageView(this);
				v.setImageResource(R.drawable.avatar_vote_message);

				Toast toast = new Toast(this);
				toast.setView(v);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();

			} else {
				// 再生
				viewVote.setVisibility(View.GONE);
				buttonClose.setVisibility(View.VISIBLE);
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.button_comeon:
				// Comeonボタンの状態を保持
				mComeonAvatarChecked = isChecked;

				// ボタンのステータスに応じてアバターに設定
				if (isChecked) {
					// Checking applies at once. Unchecking waits for the own-avatar download, and
					// because the listener rereads mComeonAvatarChecked, re-checking during the
					// download cancels the pending comeonAvatar(false).
					comeonAvatar(true);
				}
				else
				{
					// サムネイルURLから自分のアバターIDを取得し、
					// アバター情報のダウンロード完了後に反映する。
					mMyAvatarId =
							Uri.parse(mGaia.getAvatarThumbnailURL()).getQueryParameter("ua");

					// 自身のアバター
					AvatarContextDownloadTask at = new AvatarContextDownloadTask(
							this, mMyAvatarId, "1", true);
					// A new download starts on each uncheck, and no earlier task is cancelled.
					at.addOnCompleteListener(myDLCompleteListener);
					at.execute();

				}
				break;
		}

	}

	/**
	 * 相互訪問の場合の特殊処理
	 */
	private void comeonAvatar(boolean isChecked) {
		((AvatarVoteGLSurfaceView)mGlViewAvatar).onComeonAvatar(this, isChecked);
	}

}
