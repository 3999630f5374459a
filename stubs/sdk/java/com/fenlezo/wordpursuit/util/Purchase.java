// Stand-in for the billing helper's purchase record.
package com.fenlezo.wordpursuit.util;

public class Purchase {

	String sku;
	String orderId;
	String developerPayload;

	/**
	 * Takes its fields directly, unlike the real Purchase, which parses them from purchase JSON.
	 */
	Purchase(String sku, String orderId, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String toString() {
		return "Purchase: " + sku + " " + orderId;
	}
}
