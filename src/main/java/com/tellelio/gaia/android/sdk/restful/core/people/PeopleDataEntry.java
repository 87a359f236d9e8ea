/*
 * Read-only holder for one person in a People response. Every field starts null, and only those
 * present in the response get values, so each getter can return null, birthday included.
 */
package com.tellelio.gaia.android.sdk.restful.core.people;

import java.util.Date;

/**
 * People API レスポンスの entry 1件分
 * 要求した fields だけが設定され、その他は null のまま
 */
public class PeopleDataEntry {

	private String id = null;
	private String nickname = null;
	private String thumbnailUrl = null;
	private String thumbnailUrlSmall = null;
	private String thumbnailUrlLarge = null;
	private String thumbnailUrlHuge = null;
	private String gender = null;
	private Date birthday = null;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getThumbnailUrlSmall() {
		return thumbnailUrlSmall;
	}

	public String getThumbnailUrlLarge() {
		return thumbnailUrlLarge;
	}

	public String getThumbnailUrlHuge() {
		return thumbnailUrlHuge;
	}

	public String getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}
}
