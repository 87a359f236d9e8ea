/*
 * Carries one avatar's materials as mapped from JSON: its type, idle motion, equipment materials
 * and movie scripts. The scripts field starts as an empty array, so when the key is absent
 * getScripts returns a zero-length array rather than null. Passing null to setScripts replaces
 * that default.
 */
package jp.ixtanor.android.app10078.avatar.vo;

/**
 * アバター1体分の素材のVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class AvatarMaterialVo {

	/** 会員ID */
	private String memberId;

	/** アバター種別 "01":男性 "02":女性 */
	private String avatarTypeBaseId;

	/** 待機モーション(self/からの相対パス) */
	private String animationName;

	/** 装備素材 */
	private Material3dVo[] material3ds;

	/** スクリプト. JSONに無い場合は空の配列 */
	private MovieScriptVo[] scripts = new MovieScriptVo[0];

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getAvatarTypeBaseId() {
		return avatarTypeBaseId;
	}

	public void setAvatarTypeBaseId(String avatarTypeBaseId) {
		this.avatarTypeBaseId = avatarTypeBaseId;
	}

	public String getAnimationName() {
		return animationName;
	}

	public void setAnimationName(String animationName) {
		this.animationName = animationName;
	}

	public Material3dVo[] getMaterial3ds() {
		return material3ds;
	}

	public void setMaterial3ds(Material3dVo[] material3ds) {
		this.material3ds = material3ds;
	}

	public MovieScriptVo[] getScripts() {
		return scripts;
	}

	public void setScripts(MovieScriptVo[] scripts) {
		this.scripts = scripts;
	}
}
