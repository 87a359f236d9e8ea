/*
 * Holds one movie script mapped from server JSON. It carries the script's id and status, the BGM
 * and background chosen for the whole movie, the title, the rendered movie's URL and thumbnail
 * URL, the modify time and the ordered scenes. scriptId is a boxed Integer so that null can mark a
 * new script, and the thumbnail Drawable is transient and kept only for display.
 */
package jp.ixtanor.android.app10078.avatar.vo;

import android.graphics.drawable.Drawable;
import java.util.Date;

/**
 * ムービースクリプトのVO.
 * フィールド名はサーバのJSONキーと同じ.
 */
public class MovieScriptVo {

	/** スクリプトID. 新規はnull */
	private Integer scriptId;

	/** 状態 "30":動画作成済み */
	private String statusType;

	private String memberName;

	private String bgmItemId;

	/** BGM(self/からの相対パス) */
	private String bgmMaterialPath;

	private String behindItemId;

	/** 背景(self/からの相対パス) */
	private String behindMaterialPath;

	private String title;

	private String movieUrl;

	private String movieThumnailUrl;

	/** 更新日時(JSONではミリ秒) */
	private Date modifyDate;

	private MovieSceneVo[] scenes;

	/** 表示用サムネイル(JSONには含まない) */
	private transient Drawable movieThumnailImage;

	/**
	 * Null for a new script. Test for null before unboxing, because unboxing null throws
	 * NullPointerException.
	 */
	public Integer getScriptId() {
		return scriptId;
	}

	public void setScriptId(Integer scriptId) {
		this.scriptId = scriptId;
	}

	/**
	 * Compare the status with equals rather than ==, since it is a String such as "30".
	 */
	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getBgmItemId() {
		return bgmItemId;
	}

	public void setBgmItemId(String bgmItemId) {
		this.bgmItemId = bgmItemId;
	}

	public String getBgmMaterialPath() {
		return bgmMaterialPath;
	}

	public void setBgmMaterialPath(String bgmMaterialPath) {
		this.bgmMaterialPath = bgmMaterialPath;
	}

	public String getBehindItemId() {
		return behindItemId;
	}

	public void setBehindItemId(String behindItemId) {
		this.behindItemId = behindItemId;
	}

	public void setBehindMaterialPath(String behindMaterialPath) {
		this.behindMaterialPath = behindMaterialPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMovieUrl() {
		return movieUrl;
	}

	public void setMovieUrl(String movieUrl) {
		this.movieUrl = movieUrl;
	}

	public String getMovieThumnailUrl() {
		return movieThumnailUrl;
	}

	public void setMovieThumnailUrl(String movieThumnailUrl) {
		this.movieThumnailUrl = movieThumnailUrl;
	}

	/**
	 * This is a Date here but a millisecond count in the JSON, so the decoder must convert the
	 * number; for example, 0 becomes new Date(0).
	 */
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * May be null when nothing sets it; unlike AvatarMaterialVo.scripts, this field has no
	 * empty-array default.
	 */
	public MovieSceneVo[] getScenes() {
		return scenes;
	}

	public void setScenes(MovieSceneVo[] scenes) {
		this.scenes = scenes;
	}

	public Drawable getMovieThumnailImage() {
		return movieThumnailImage;
	}

	public void setMovieThumnailImage(Drawable movieThumnailImage) {
		this.movieThumnailImage = movieThumnailImage;
	}
}
