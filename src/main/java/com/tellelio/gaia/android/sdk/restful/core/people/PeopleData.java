package com.tellelio.gaia.android.sdk.restful.core.people;

/**
 * People API レスポンス
 *  {"entry":[...], "itemsPerPage":n, "startIndex":n, "totalResults":n}
 */
public class PeopleData {

	/**
	 * Gson が JSON から設定する
	 */
	private PeopleDataEntry[] entry = null;
	private int itemsPerPage = 0;

	/**
	 * entry を取得
	 * @return entry
	 */
	public PeopleDataEntry[] getEntry() {
		return entry;
	}

	/**
	 * itemsPerPage を取得
	 * @return itemsPerPage
	 */
	public int getItemsPerPage() {
		return itemsPerPage;
	}
}
