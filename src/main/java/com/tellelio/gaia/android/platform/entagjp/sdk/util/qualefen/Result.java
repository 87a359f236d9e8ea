/*
 * Holds a reply's code and argument list. generateDto builds it from a parsed map, and isSuccess
 * reads the first character of the code.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import java.util.List;
import java.util.Map;

/**
 * iAI連携結果格納用クラス
 * 
 */
public class Result extends Json4Proguard {

	/**
	 * エラーコード
	 */
	private String code = null;

	private List<String> resultArgs = null;

	/**
	 * エラーコード取得
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<String> getResultArgs() {
		return resultArgs;
	}

	public void setResultArgs(List<String> resultArgs) {
		this.resultArgs = resultArgs;
	}

	/**
	 * iAI連携結果判定
	 * 
	 * @return true:成功
	 *         false:失敗
	 */
	public boolean isSuccess() {

		/**
		 * 連携結果がnullのとき
		 */
		if (getCode() == null) {
			return false;
		}

		/**
		 * 失敗は先頭がEで始まるため、先頭がEではないとき
		 */
		if (getCode().charAt(0) != 'E') {
			// Any code whose first character is not E counts as success. For example, "I0001"
			// gives true and "E0100" gives false.
			return true;
		}

		return false;
	}

	/**
	 * Mapを設定
	 */
	public static Result generateDto(Map<String, Object> map) {
		Result result = new Result();
		// Throws NullPointerException when "code" is missing or was parsed to null. callApi
		// catches this and returns null.
		result.setCode(map.get("code").toString());
		result.setResultArgs((List<String>) map.get("args"));
		return result;
	}
}
