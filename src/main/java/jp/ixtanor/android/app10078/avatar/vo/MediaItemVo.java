/*
 * Holds one stage item, either a background or a BGM as told apart by mediaType, mapped from
 * server JSON. A thumbnail Drawable is kept beside the item for display. That field is transient,
 * so serializers that honour the modifier skip it, and it is null after decoding until
 * setDisplayImage is called.
 */
package jp.ixtanor.android.app10078.avatar.vo;

import android.graphics.drawable.Drawable;

/**
 * ステージアイテム(背景・BGM)のVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class MediaItemVo {

	private String itemId;

	/** "01":背景 "02":BGM */
	private String mediaType;

	/** サムネイルURL */
	private String displayPath;

	private String name;

	private String description;

	private String downloadUri;

	private String materialPath;

	/** 表示用サムネイル(JSONには含まない) */
	private transient Drawable displayImage;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUri() {
		return downloadUri;
	}

	public void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}

	public String getMaterialPath() {
		return materialPath;
	}

	public void setMaterialPath(String materialPath) {
		this.materialPath = materialPath;
	}

	public Drawable getDisplayImage() {
		return displayImage;
	}

	/**
	 * Set once the thumbnail at displayPath has been loaded; nothing in this class fetches it.
	 */
	public void setDisplayImage(Drawable displayImage) {
		this.displayImage = displayImage;
	}
}
