// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing, not on any Maven
// registry). Answer to an item-data request (the stand-in sends none).
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private String requestId;
	private ItemDataRequestStatus status;
	private Set<String> unavailableSkus;
	private Map<String, Item> itemData;

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
