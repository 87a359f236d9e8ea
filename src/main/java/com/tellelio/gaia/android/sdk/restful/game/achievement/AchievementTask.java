/*
 * Write-only payload. When serialised with a default Gson, as Restful.request does, any field left
 * null is left out of the JSON.
 */
package com.tellelio.gaia.android.sdk.restful.game.achievement;

/**
 * アプリ間ゲーム実績 登録データ（AchievementAPI.putCreateAchievementTask で JSON にして送る）
 *  {"id":実績ID, "clearTaskNo":クリアタスク番号}
 */
public class AchievementTask {

	private String id = null;
	private String clearTaskNo = null;

	public void setId(String id) {
		this.id = id;
	}

	public void setClearTaskNo(String clearTaskNo) {
		this.clearTaskNo = clearTaskNo;
	}
}
