// Stand-in for the in-app billing helper: answers "not paid" unless a test sets paid.
package com.fenlezo.wordpursuit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	// Set only by tests in this package; nothing else turns it on.
	static boolean paid;
	// Owned purchases by sku, kept across helpers until consumed.
	static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	static int orders;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String publicKey) {
	}

	/**
	 * This stub reports success at once on the calling thread, while the real helper first binds
	 * to the billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.purchases.putAll(owned);
		if (skus != null) {
			for (String sku : skus) {
				inv.details.put(sku, new SkuDetails(sku));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable: not paid."), null);
			return;
		}
		Purchase purchase = new Purchase(sku, "order." + (++orders), payload);
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (purchase != null && owned.remove(purchase.getSku(), purchase)) {
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
		}
	}

	/**
	 * Always false here, because purchases finish inside launchPurchaseFlow. The real helper
	 * finishes them in this method and returns true for its own request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
