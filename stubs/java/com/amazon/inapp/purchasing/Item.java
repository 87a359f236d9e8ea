// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing, not on any Maven
// registry). Catalogue item (the stand-in serves no catalogue).
package com.amazon.inapp.purchasing;

public class Item {

	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private String sku;
	private ItemType itemType;
	private String price;
	private String title;
	private String description;

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
