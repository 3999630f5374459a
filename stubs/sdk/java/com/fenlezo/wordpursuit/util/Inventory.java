// Stand-in for the billing helper's inventory: sku details and owned purchases by sku.
package com.fenlezo.wordpursuit.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
