/*
 * Holds one scene of a movie script, mapped from server JSON: the motion that is played, its
 * thumbnail URL, a message and a background item. It also holds a transient thumbnail Drawable,
 * which serializers honouring the modifier leave out, so it arrives null.
 */
package jp.ixtanor.android.app10078.avatar.vo;

import android.graphics.drawable.Drawable;

/**
 * ムービースクリプトの1シーン(2秒)のVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class MovieSceneVo {

	private String motionItemId;

	/** モーション(self/からの相対パス) */
	private String motionPath;

	/** サムネイルURL */
	private String motionDisplayPath;

	private String message;

	private String behindItemId;

	/**
	 * Paired with behindItemId. This is the scene's own background, separate from the script-level
	 * background fields in MovieScriptVo.
	 */
	private String behindMaterialPath;

	/** 表示用サムネイル(JSONには含まない) */
	private transient Drawable motionDisplayImage;

	public String getMotionItemId() {
		return motionItemId;
	}

	public void setMotionItemId(String motionItemId) {
		this.motionItemId = motionItemId;
	}

	public String getMotionPath() {
		return motionPath;
	}

	public void setMotionPath(String motionPath) {
		this.motionPath = motionPath;
	}

	public String getMotionDisplayPath() {
		return motionDisplayPath;
	}

	public void setMotionDisplayPath(String motionDisplayPath) {
		this.motionDisplayPath = motionDisplayPath;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBehindItemId() {
		return behindItemId;
	}

	public void setBehindItemId(String behindItemId) {
		this.behindItemId = behindItemId;
	}

	public String getBehindMaterialPath() {
		return behindMaterialPath;
	}

	public void setBehindMaterialPath(String behindMaterialPath) {
		this.behindMaterialPath = behindMaterialPath;
	}

	public Drawable getMotionDisplayImage() {
		return motionDisplayImage;
	}

	/**
	 * Filled in after the image at motionDisplayPath has been loaded; decoding leaves it null.
	 */
	public void setMotionDisplayImage(Drawable motionDisplayImage) {
		this.motionDisplayImage = motionDisplayImage;
	}
}
