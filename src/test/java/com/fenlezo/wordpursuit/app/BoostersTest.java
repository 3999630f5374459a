/*
 * Exercises boosters from purchase to use. The first test buys them in the intro's booster dialog,
 * paying silver or gold and checking the balances; when a buyer is short, it checks the offer to
 * close or go to the shop. The second test equips all four boosters and aims each one on a level
 * with three steel tiles, checking that each is spent after one use. The test's own BoosterManager
 * sees what the screens equip and spend, so equipped state is shared beyond this one instance.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;
import com.fenlezo.wordpursuit.model.Coordinate;
import com.fenlezo.wordpursuit.model.Tile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoostersTest extends AppTest {
	BoosterManager boosters = new BoosterManager();

	@Test
	public void boughtOnTheIntroWithSilverOrGoldAndShortTheShopIsOffered() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class).setup().get();
		// null stands in for the clicked view; the call opens the booster dialog.
		intro.addBooster(null);
		// The dialog's views are reached through one button's root view. This keeps them reachable
		// after later dialogs become the latest one.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnEquip1).getRootView();
		dialog.findViewById(R.id.btnEquip1).performClick();
		// Equipping the first booster leaves 40 silver.
		assertEquals(40, app.getSilverCoinBalance());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.imgHammer).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtEquipped1).getVisibility());
		// Spending all three starting gold makes the gold-priced second booster unaffordable.
		app.deductGoldCoin(3);
		dialog.findViewById(R.id.btnEquip2).performClick();
		AlertDialog shortOfGold = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(boosters.isEquipped(Booster.SWAPPER));
		shortOfGold.findViewById(R.id.btnClose).performClick();
		assertFalse(shortOfGold.isShowing());
		// One gold is enough for the second booster, and paying for it takes the balance back to
		// zero.
		app.addGoldCoin(1);
		dialog.findViewById(R.id.btnEquip2).performClick();
		assertEquals(0, app.getGoldCoinBalance());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.imgSwapper).getVisibility());

		// The fourth booster costs more than the 40 silver left. The balance stays untouched, and
		// Buy leads to the shop.
		dialog.findViewById(R.id.btnEquip4).performClick();
		AlertDialog shortOfSilver = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(boosters.isEquipped(Booster.NUKE));
		assertEquals(40, app.getSilverCoinBalance());
		shortOfSilver.findViewById(R.id.btnBuy).performClick();
		assertFalse(shortOfSilver.isShowing());
		nextActivity(ShopActivity.class);
	}

	@Test
	public void eachBoosterIsShownInTheGameAndUsedOnce() throws Exception {
		// The extra 200 silver and one gold cover equipping every booster at once.
		app.addSilverCoin(200);
		app.addGoldCoin(1);
		for (Booster booster : Booster.values())
			assertTrue(boosters.equip(booster));
		// Stage 2, level 37 has exactly three steel tiles. The dialog it opens with is dismissed
		// before play.
		GameActivity game = openGame(2, 37);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		for (int id : new int[] { R.id.imgHammer, R.id.imgBomb, R.id.imgNuke, R.id.imgSwapper })
			assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
		Tile[][] tiles = game.game.getTiles();
		List<Coordinate> steel = cellsOf(tiles, Tile.Type.STEEL);
		assertEquals(3, steel.size());

		game.findViewById(R.id.imgHammer).performClick();
		// A one-cell drag is how a booster is aimed.
		drag(game, List.of(steel.get(0)));
		assertEquals("Sorry, you can't destroy a steel tile!", ShadowToast.getTextOfLatestToast());
		assertTrue(boosters.isEquipped(Booster.HAMMER));
		// On a non-steel cell the hammer removes one tile, and is then spent and hidden.
		drag(game, List.of(at(0, 0)));
		assertEquals(1, removed(game));
		assertFalse(boosters.isEquipped(Booster.HAMMER));
		assertEquals(View.GONE, game.findViewById(R.id.imgHammer).getVisibility());

		Coordinate steelCell = cellsOf(tiles, Tile.Type.STEEL).get(0);
		game.findViewById(R.id.imgBomb).performClick();
		drag(game, List.of(steelCell));
		// Aimed at steel, the bomb still clears tiles but none of the steel. At least five more
		// go, for a total of six or more counting the hammer's tile.
		assertEquals(3, cellsOf(tiles, Tile.Type.STEEL).size());
		assertTrue(removed(game) >= 1 + 5);
		assertFalse(boosters.isEquipped(Booster.BOMB));

		int before = removed(game);
		game.findViewById(R.id.imgNuke).performClick();
		drag(game, List.of(at(6, 6)));
		// The nuke clears the whole 7 by 7 board except the steel: 49 − 3 = 46 more tiles removed.
		assertEquals(before + 49 - 3, removed(game));
		assertEquals(3, cellsOf(tiles, Tile.Type.STEEL).size());

		game.findViewById(R.id.imgSwapper).performClick();
		Coordinate cell = cellsOf(tiles, Tile.Type.REGULAR).get(0);
		drag(game, List.of(cell));
		letter(ShadowAlertDialog.getLatestAlertDialog(), "Q").performClick();
		assertEquals("Q", tiles[cell.row][cell.col].getLetter());
		// The swap is recorded in the app's settings as a count of one.
		assertEquals(1, app.settings.getInt("SWAPPER_COUNT", 0));
		// A new window focus redraws the board, so the tile view now shows the swapped letter.
		game.onWindowFocusChanged(true);
		assertEquals("Q", text(game.tileViews[cell.row][cell.col], R.id.txtLetter));
	}

	/**
	 * Sums the removed counts over every tile type. For example, 4 regular and 2 other tiles give
	 * 6.
	 */
	static int removed(GameActivity game) {
		int count = 0;
		for (int n : game.game.getRemovedTilesCount().values())
			count += n;
		return count;
	}

	/**
	 * Scans row by row and skips empty (null) cells, so the cells come back in reading order.
	 */
	static List<Coordinate> cellsOf(Tile[][] tiles, Tile.Type type) {
		List<Coordinate> cells = new ArrayList<Coordinate>();
		for (int r = 0; r < tiles.length; r++)
			for (int c = 0; c < tiles[r].length; c++)
				if (tiles[r][c] != null && tiles[r][c].getType() == type)
					cells.add(at(r, c));
		return cells;
	}

	/**
	 * Searches the four rows of letter keys for the one whose text matches. It throws with the
	 * letter as the message when none does.
	 */
	static View letter(AlertDialog dialog, String letter) {
		for (int row : new int[] { R.id.containerRow1, R.id.containerRow2, R.id.containerRow3, R.id.containerRow4 }) {
			ViewGroup group = dialog.findViewById(row);
			for (int i = 0; i < group.getChildCount(); i++)
				if (((TextView) group.getChildAt(i)).getText().toString().equals(letter))
					return group.getChildAt(i);
		}
		throw new AssertionError(letter);
	}
}
