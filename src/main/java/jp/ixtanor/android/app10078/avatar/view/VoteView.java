/*
 * Shows four vote buttons, each sending one vote type to the server and playing a matching avatar
 * motion. A click goes through vote(), which picks a motion, hands it to the
 * AvatarGLSurfaceViewListener, sends the vote URL in a background VoteTask and tells the hosting
 * AvatarVoteActivity to stop the avatar. The motion comes from the scenes of the material's first
 * script when there are any, and otherwise from string resources chosen by gender. The listener
 * must be set and the context must be an AvatarVoteActivity before any button is clicked.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.GaiaHttpClient;
import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.AbstractAvatarAsyncTask;
import jp.ixtanor.android.app10078.avatar.AvatarVoteActivity;
import jp.ixtanor.android.app10078.avatar.VoteMotion;
import jp.ixtanor.android.app10078.avatar.vo.AvatarMaterialVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;

/**
 * 投票VIEW.<br>
 *
 */
public class VoteView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = VoteView.class.getName();

	/** カワイイボタン */
	private ImageButton buttonKawaii;
	/** キレイボタン */
	private ImageButton buttonKirei;
	/** ユニークボタン */
	private ImageButton buttonUnique;
	/** モエボタン */
	private ImageButton buttonMoe;

	/** 親VIEW */
	private View mViewRoot;

	/** アバターサーフェスビューイベントリスナー */
	private AvatarGLSurfaceViewListener mLisnrAvatarGLSurfaceView;

	/** アバターの性別 */
	private String mGender;

	/** 投票パス */
	private String mVoteUrl;

	/** シーンリスト */
    private MovieSceneVo[] scenes;

	/**
	 * コンストラクタ.<br>
	 *
	 * @param context
	 * @param gender
	 * @param voteUrl
	 */
	public VoteView(Context context, String gender, String voteUrl, AvatarMaterialVo avatarMaterial) {
		super(context);
		GaiaLogUtil.d(TAG);
		this.mGender = gender;
		this.mVoteUrl = voteUrl;

		// Only the first script's scenes are kept. With no scripts, or null scenes, the field
		// stays null and vote() falls back to the motion names in the string resources.
		// getScripts() itself must not be null.
		if (0 < avatarMaterial.getScripts().length) {
        	if (null != avatarMaterial.getScripts()[0].getScenes()) {
                this.scenes = avatarMaterial.getScripts()[0].getScenes();
        	}
        }

		initView();
	}

	/**
	 * VIEWの初期化.<br>
	 *
	 */
	private void initView(){
		mViewRoot = LayoutInflater.from(getContext()).inflate(
				R.layout.avatar_view_vote, null);
		this.addView(mViewRoot);

		// カワイイボタン
		buttonKawaii = (ImageButton) findViewById(R.id.button_vote_kawaii);
		buttonKawaii.setOnClickListener(this);
		// キレイボタン
		buttonKirei = (ImageButton) findViewById(R.id.button_vote_kirei);
		buttonKirei.setOnClickListener(this);
		// ユニークボタン
		buttonUnique = (ImageButton) findViewById(R.id.button_vote_unique);
		buttonUnique.setOnClickListener(this);
		// モエボタン
		buttonMoe = (ImageButton) findViewById(R.id.button_vote_moe);
		// Once all four listeners are set, only gender "02" swaps in the female images; any other
		// value keeps the images from the layout.
		buttonMoe.setOnClickListener(this);

		// 性別ごとに画像設定
		if ("02".equals(this.mGender)) {
			// 女性
			buttonKawaii.setImageResource(R.drawable.avatar_vote_female_kawaii);
			buttonKirei.setImageResource(R.drawable.avatar_vote_female_kirei);
			buttonUnique.setImageResource(R.drawable.avatar_vote_female_unique);
			buttonMoe.setImageResource(R.drawable.avatar_vote_female_moe);
		}



	}

	/**
	 * アバターサーフェスビューイベントリスナーの設定.<br>
	 *
	 * @param listener
	 */
	public void setAvatarGLSurfaceViewListener(
			AvatarGLSurfaceViewListener listener) {
		this.mLisnrAvatarGLSurfaceView = listener;
	}

	/**
	 * クリックイベント処理.<br>
	 *
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// カワイイボタン
		case R.id.button_vote_kawaii:
			this.vote(R.string.param_gaia_vote_kawaii);
			break;
			// キレイボタン
		case R.id.button_vote_kirei:
			this.vote(R.string.param_gaia_vote_kirei);
			break;
			// ユニークボタン
		case R.id.button_vote_unique:
			this.vote(R.string.param_gaia_vote_unique);
			break;
			// モエボタン
		case R.id.button_vote_moe:
			this.vote(R.string.param_gaia_vote_moe);
			break;
		default:
			break;
		}
	}

	/**
	 * 投票処理.<br>
	 *
	 * @param rId
	 */
	private void vote(int rId) {
		// aniId is used only when scenes is null. Gender "01" selects male motions, and any other
		// value, including null, selects female ones; an unknown rId keeps the kawaii default.
		int aniId;

		if ("01".equals(this.mGender)) {
			aniId = R.string.avatar_male_motion_kawaii;
			if (R.string.param_gaia_vote_kawaii == rId) {
				aniId = R.string.avatar_male_motion_kawaii;
			} else if (R.string.param_gaia_vote_kirei == rId) {
				aniId = R.string.avatar_male_motion_kirei;
			} else if (R.string.param_gaia_vote_unique == rId) {
				aniId = R.string.avatar_male_motion_unique;
			} else if (R.string.param_gaia_vote_moe == rId) {
				aniId = R.string.avatar_male_motion_moe;
			}
		} else {
			aniId = R.string.avatar_female_motion_kawaii;
			if (R.string.param_gaia_vote_kawaii == rId) {
				aniId = R.string.avatar_female_motion_kawaii;
			} else if (R.string.param_gaia_vote_kirei == rId) {
				aniId = R.string.avatar_female_motion_kirei;
			} else if (R.string.param_gaia_vote_unique == rId) {
				aniId = R.string.avatar_female_motion_unique;
			} else if (R.string.param_gaia_vote_moe == rId) {
				aniId = R.string.avatar_female_motion_moe;
			}
		}

		if (null == this.scenes) {
			// With no scenes, the motion name from resources is passed. A missing listener throws
			// here, before the vote is sent.
			this.mLisnrAvatarGLSurfaceView.onChangeMotionItem(null,
					this.getResources().getString(aniId));
		} else {
			// Each button reads the scene at its VoteMotion ordinal, only when the array is long
			// enough and that entry is non-null. If an entry is short or null, no motion change is
			// sent at all, but the vote below is still sent.
			if (R.string.param_gaia_vote_kawaii == rId
					&& this.scenes.length > VoteMotion.AVATAR_MOTION_VOTE_KAWAII.ordinal()
					&& null != this.scenes[VoteMotion.AVATAR_MOTION_VOTE_KAWAII.ordinal()]) {
				this.mLisnrAvatarGLSurfaceView.onChangeMotionItem(null,
						this.scenes[VoteMotion.AVATAR_MOTION_VOTE_KAWAII.ordinal()].getMotionPath());
			} else if (R.string.param_gaia_vote_kirei == rId
					&& this.scenes.length > VoteMotion.AVATAR_MOTION_VOTE_KIREI.ordinal()
					&& null != this.scenes[VoteMotion.AVATAR_MOTION_VOTE_KIREI.ordinal()]) {
				this.mLisnrAvatarGLSurfaceView.onChangeMotionItem(null,
						this.scenes[VoteMotion.AVATAR_MOTION_VOTE_KIREI.ordinal()].getMotionPath());
			} else if (R.string.param_gaia_vote_unique == rId
					&& this.scenes.length > VoteMotion.AVATAR_MOTION_VOTE_UNIQUE.ordinal()
					&& null != this.scenes[VoteMotion.AVATAR_MOTION_VOTE_UNIQUE.ordinal()]) {
				this.mLisnrAvatarGLSurfaceView.onChangeMotionItem(null,
						this.scenes[VoteMotion.AVATAR_MOTION_VOTE_UNIQUE.ordinal()].getMotionPath());
			} else if (R.string.param_gaia_vote_moe == rId
					&& this.scenes.length > VoteMotion.AVATAR_MOTION_VOTE_MOE.ordinal()
					&& null != this.scenes[VoteMotion.AVATAR_MOTION_VOTE_MOE.ordinal()]) {
				this.mLisnrAvatarGLSurfaceView.onChangeMotionItem(null,
						this.scenes[VoteMotion.AVATAR_MOTION_VOTE_MOE.ordinal()].getMotionPath());
			}
		}


		// Each vote sends the view's URL with only its own parameter appended.
		new VoteTask(this.getContext()).execute(this.mVoteUrl + "&" + this.getResources().getString(rId));

		// アクティビティにアバターの停止を通知
		AvatarVoteActivity activity = (AvatarVoteActivity) this.getContext();
		// The context is cast without a check, so hosting this view in any other activity throws
		// at the first vote. The vote task has already been started by then and continues
		// regardless.
		activity.onAvatarStop();
	}

	/**
	 * 投票タスク.<br>
	 *
	 */
	private class VoteTask extends AbstractAvatarAsyncTask {

		VoteTask(Context context) {
			super(context);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The shared client is initialised with the current Gaia instance on every run, and
			// its boolean result for the URL is the task's result.
			GaiaHttpClient client = GaiaHttpClient.getInstance();
			client.init(GaiaFactory.getGaia());

			return client.getAvatarVote(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        // Only a false result shows the warning dialog; success shows nothing.
	        if (!result) {
	        	// アラートを出す
				AlertDialog.Builder dialog = new AlertDialog.Builder(VoteView.this.getContext());
				dialog.setMessage(VoteView.this.getContext().getString(R.string.avatar_avavote_done_warn));

				// The OK handler is empty, so pressing it only closes the dialog.
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

				dialog.create();
				dialog.show();
	        }
		}
	}

}
