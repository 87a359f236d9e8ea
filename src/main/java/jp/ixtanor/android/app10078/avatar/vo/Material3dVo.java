/*
 * Describes one piece of avatar equipment, a model plus its texture, with fields filled from the
 * server's JSON by name. The model and texture paths are relative. The joint and mesh names say
 * where the model attaches, and hideFlgs packs hide flags as bits written in decimal text. Getters
 * return fields exactly as set, with no validation or defaults.
 */
package jp.ixtanor.android.app10078.avatar.vo;

import java.util.Date;

/**
 * アバターの装備素材(モデルとテクスチャ)のVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class Material3dVo {

	private String figureId;

	private String itemId;

	private String modelType;

	/** 部位 SMS.getItemOrderのタグ("BDY","HAR"など) */
	private String modelTypeName;

	/** モデル(self/からの相対パス) */
	private String modelName;

	/** BDYのテクスチャ部位(BDY_TEXの名前 "TOP"など) */
	private String textureType;

	/**
	 * A boxed Integer, so a value that is never set stays null, and unboxing it to int without a
	 * null check throws NullPointerException.
	 */
	private Integer textureNo;

	/** テクスチャ(self/からの相対パス) */
	private String textureName;

	/** 結合先のヌル名 */
	private String jointId;

	/** 結合するメッシュ名 */
	private String meshType;

	/**
	 * A second joint and mesh pair kept beside jointId and meshType; both stay null until set.
	 */
	private String joint2Id;

	private String mesh2Type;

	/** 非表示フラグ(10進数のビット) */
	private String hideFlgs;

	private Date modifyDate;

	/**
	 * A primitive boolean, so it reads false unless it is set to true.
	 */
	private boolean transparentItem;

	public void setFigureId(String figureId) {
		this.figureId = figureId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getModelTypeName() {
		return modelTypeName;
	}

	public void setModelTypeName(String modelTypeName) {
		this.modelTypeName = modelTypeName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTextureType() {
		return textureType;
	}

	public void setTextureType(String textureType) {
		this.textureType = textureType;
	}

	public Integer getTextureNo() {
		return textureNo;
	}

	public void setTextureNo(Integer textureNo) {
		this.textureNo = textureNo;
	}

	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	public String getJointId() {
		return jointId;
	}

	public void setJointId(String jointId) {
		this.jointId = jointId;
	}

	public String getMeshType() {
		return meshType;
	}

	public void setMeshType(String meshType) {
		this.meshType = meshType;
	}

	public String getJoint2Id() {
		return joint2Id;
	}

	public void setJoint2Id(String joint2Id) {
		this.joint2Id = joint2Id;
	}

	public String getMesh2Type() {
		return mesh2Type;
	}

	public void setMesh2Type(String mesh2Type) {
		this.mesh2Type = mesh2Type;
	}

	/**
	 * Returns the decimal text as stored, so a caller that needs the bits must parse it first. For
	 * example, "5" parses to 5, which is binary 101, so bits 0 and 2 are set.
	 */
	public String getHideFlgs() {
		return hideFlgs;
	}

	public void setHideFlgs(String hideFlgs) {
		this.hideFlgs = hideFlgs;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public boolean isTransparentItem() {
		return transparentItem;
	}

	public void setTransparentItem(boolean transparentItem) {
		this.transparentItem = transparentItem;
	}
}
