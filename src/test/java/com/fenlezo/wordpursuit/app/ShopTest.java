/*
 * Checks the shop: buying silver with gold, the listed gold packages, a package the store has no
 * details for, and paid purchases through the Billing switch. The paid case includes one purchase
 * left owned, which is consumed when home starts. Balance checks first wait for the starting 3
 * gold.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.wordpursuit.util.Billing;
import com.fenlezo.wordpursuit.util.IabHelper;
import com.fenlezo.wordpursuit.util.IabResult;
import com.fenlezo.wordpursuit.util.Inventory;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppTest {
	@Test
	public void buysSilverWithGoldUntilShort() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		View buy = entry(shop, "A Bag of Silver").findViewById(R.id.btnBuy);
		int silver = app.getSilverCoinBalance();

		// The silver bag costs one gold and adds 30 silver, so gold goes from 3 to 2 and no dialog
		// opens.
		buy.performClick();
		assertEquals(silver + 30, app.getSilverCoinBalance());
		assertEquals(2, app.getGoldCoinBalance());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		app.deductGoldCoin(2);
		// At 0 gold the same click opens a dialog and leaves silver unchanged.
		buy.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(silver + 30, app.getSilverCoinBalance());
	}

	@Test
	public void goldPackagesAreListedAndBuyingOneIsNotPaid() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		for (String name : new String[] { "Pieces of Gold", "A Stack of Gold", "A Bag of Gold", "A Pot of Gold" })
			entry(shop, name);
		entry(shop, "A Stack of Gold").findViewById(R.id.btnBuy).performClick();
		// While unpaid, the purchase fails with a toast and gold stays at 3, but the purchase info
		// is still sent.
		assertEquals("Purchase failed,  please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, app.getGoldCoinBalance());
		waitFor(() -> GameServer.requests().toString().contains("submitPurchaseInfo"));
	}

	@Test
	public void goldPackageTheStoreHasNoDetailsForIsListedWithoutAPrice() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// An empty inventory carries no product details, so the last listed package shows an empty
		// price.
		shop.mQueryFinishedListener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
		ViewGroup entries = shop.findViewById(R.id.sellItemContainer);
		assertEquals("", text(entries.getChildAt(entries.getChildCount() - 1), R.id.txtPrice));
	}

	@Test
	public void paidPurchaseIsConsumedAndCreditedAndHomeConsumesOneOwned() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		// setPaid is reset in finally so later tests see purchases as unpaid again.
		Billing.setPaid(true);
		try {
			ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
			entry(shop, "A Stack of Gold").findViewById(R.id.btnBuy).performClick();
			// The stack credits 10 gold, taking the balance from 3 to 13.
			waitFor(() -> app.getGoldCoinBalance() == 13);

			// A gold030 purchase is left owned; home consumes it on start and adds 30, taking the
			// balance from 13 to 43.
			new IabHelper(app, null).launchPurchaseFlow(shop, "gold030", 1, (result, purchase) -> { }, "owned");
			Robolectric.buildActivity(HomeActivity.class).setup();
			assertEquals(43, app.getGoldCoinBalance());
		} finally {
			Billing.setPaid(false);
		}
	}

	/**
	 * Finds a shop row by its item name, failing with the missing name if no row matches.
	 */
	static View entry(ShopActivity shop, String name) {
		ViewGroup entries = shop.findViewById(R.id.sellItemContainer);
		for (int i = 0; i < entries.getChildCount(); i++) {
			View entry = entries.getChildAt(i);
			if (name.equals(text(entry, R.id.txtItemName)))
				return entry;
		}
		throw new AssertionError("no " + name);
	}
}
