package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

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

		buy.performClick();
		assertEquals(silver + 30, app.getSilverCoinBalance());
		assertEquals(2, app.getGoldCoinBalance());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		app.deductGoldCoin(2);
		buy.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(silver + 30, app.getSilverCoinBalance());
	}

	static View entry(ShopActivity shop, String name) {
		ViewGroup entries = shop.findViewById(R.id.sellItemContainer);
		for (int i = 0; i < entries.getChildCount(); i++) {
			View entry = entries.getChildAt(i);
			if (name.equals(((TextView) entry.findViewById(R.id.txtItemName)).getText().toString()))
				return entry;
		}
		throw new AssertionError("no " + name);
	}
}
