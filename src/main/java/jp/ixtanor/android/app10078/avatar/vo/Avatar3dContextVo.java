/*
 * Holds the avatar equipment context decoded from the server's JSON: the base URI that material
 * paths are downloaded from, and an array of per-avatar materials whose first element is the
 * avatar that is displayed.
 */
package jp.ixtanor.android.app10078.avatar.vo;

/**
 * アバター3Dコンテキスト(equip)のVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class Avatar3dContextVo {

	/** 素材のダウンロード元(末尾は"/") */
	private String downloadUri;

	/** アバター素材. 0番目が表示対象のアバター */
	private AvatarMaterialVo[] avatarMaterials;

	public String getDownloadUri() {
		return downloadUri;
	}

	public void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}

	public AvatarMaterialVo[] getAvatarMaterials() {
		return avatarMaterials;
	}

	public void setAvatarMaterials(AvatarMaterialVo[] avatarMaterials) {
		this.avatarMaterials = avatarMaterials;
	}
}
