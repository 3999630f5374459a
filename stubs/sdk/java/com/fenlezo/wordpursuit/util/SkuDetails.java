// Stand-in for the billing helper's sku details: the sku as title, no price list.
package com.fenlezo.wordpursuit.util;

public class SkuDetails {

	String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return sku;
	}

	public String getPrice() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	public String getType() {
		return "inapp";
	}
}
