/*
 * Keeps, in an eagerly created singleton, two stage item adapters: one for background images and
 * one for background BGM. init fetches one stage JSON for an avatar and builds both adapters from
 * it, loading it with the codes "01" and "02". The getters return whatever the last init built, or
 * null before any init.
 */
package jp.ixtanor.android.app10078.avatar;

import android.content.Context;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.adapter.StageItemAdapter;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;

/**
 * ステージアイテム（背景・BGM）共通管理クラス
 */
public class StageItemManager {

	/** ログ出力用クラス名 */
	private static final String TAG = StageItemManager.class.getName();

	/** 唯一のインスタンス */
	private static StageItemManager instance = new StageItemManager();

	/** 背景（コンセプト）素材一覧リストアダプタ */
	private StageItemAdapter behindImage;

	/** 背景BGM素材一覧リストアダプタ */
	private StageItemAdapter bgm;

	/** Avatar用HTTPクライアント */
	private AvatarHttpClient mAvatarHttpClient;

	/**
	 * コンストラクタ
	 */
	private StageItemManager() {
		GaiaLogUtil.d(TAG);

		// AvatarHttpClientの初期化
		mAvatarHttpClient = AvatarHttpClient.getInstance();
	}

	/**
	 * インスタンス取得ファクトリーメソッド
	 * @return インスタンス
	 */
	public static StageItemManager getInstance() {
		return instance;
	}

	/**
	 * 初期化処理
	 * @param context アプリケーションコンテキスト
	 * @param userAvatarId アバターID
	 */
	public void init(Context context, String userAvatarId) throws AvatarException, AvatarServerException {

		// 背景（コンセプト）情報をサーバから取得する。
		String json = mAvatarHttpClient.getStageJson(userAvatarId, "2");

		// 背景（コンセプト）素材リストのアダプタを取得・初期設定・よみこみ
		behindImage = new StageItemAdapter(context, R.layout.avatar_adapter_behind_image);
		// The same JSON feeds both adapters. "01" and "02" match the mediaType codes
		// AvatarSubActivity uses to choose which grid to show.
		behindImage.load(json, "01");

		// 背景BGM素材リストのアダプタを取得・初期設定・よみこみ
		bgm = new StageItemAdapter(context, R.layout.avatar_adapter_bgm);
		bgm.load(json, "02");
	}

	/**
	 * 背景（コンセプト）情報取得
	 * @return behindImage
	 */
	public StageItemAdapter getBehindImage() {
		return behindImage;
	}

	/**
	 * BGM情報取得
	 * @return bgm
	 */
	public StageItemAdapter getBGM() {
		return bgm;
	}

}
