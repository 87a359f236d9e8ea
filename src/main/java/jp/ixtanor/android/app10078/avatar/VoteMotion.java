package jp.ixtanor.android.app10078.avatar;

/**
 * モーションを格納する列挙型
 *
 */
public enum VoteMotion {

	/** 移動 */
	AVATAR_MOTION_VOTE_WALK,
	/** 待機 */
	AVATAR_MOTION_VOTE_WAIT,
	/** カワイイ */
	AVATAR_MOTION_VOTE_KAWAII,
	/** キレイ */
	AVATAR_MOTION_VOTE_KIREI,
	/** ユニーク */
	AVATAR_MOTION_VOTE_UNIQUE,
	/** 萌え萌え */
	AVATAR_MOTION_VOTE_MOE,
	/** 酔っ払い */
	AVATAR_MOTION_VOTE_DRUNKEN,
	/** 頭を振る */
	AVATAR_MOTION_VOTE_SHAKE,
	/** タッチ */
	AVATAR_MOTION_VOTE_TOUCH,

}
