/*
 * Holds one Result, which is null until setResult runs; no getter is defined here.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

/**
 * set_app_history API 結果格納用クラス
 */
public class SetAppHistoryResult extends Json4Proguard {

	/**
	 * 連携結果
	 */
	private Result result = null;

	public void setResult(Result result) {
		this.result = result;
	}
}
