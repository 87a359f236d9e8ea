package com.tellelio.gaia.android.sdk.restful.core.appdata;

import java.util.Map;

/**
 * Appdata API 更新データ
 *  {"entry":[{key:value}]}
 */
public class AppdataRequestData {

	private Map[] entry = null;

	/**
	 * entry を設定
	 * @param entry entry
	 */
	public void setEntry(Map[] entry) {
		this.entry = entry;
	}
}
