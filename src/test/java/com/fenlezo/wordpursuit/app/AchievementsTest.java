/*
 * Checks the achievements screen after one hammer has been equipped and used. The list fills to
 * thirteen rows, and the hammer row at index nine shows rank Tapper with its collect button.
 * Collecting pays ten silver exactly once, hides the button and raises the rank to Smasher.
 */
package com.fenlezo.wordpursuit.app;

import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AchievementsTest extends AppTest {
	@Test
	public void listsEveryStreamAndPaysARewardOnce() throws Exception {
		BoosterManager boosters = new BoosterManager();
		boosters.equip(Booster.HAMMER);
		boosters.consume(Booster.HAMMER);
		int silver = app.getSilverCoinBalance();

		AchievementsActivity screen = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
		ViewGroup list = screen.findViewById(R.id.achievementContainer);
		// Rows arrive later through the main looper, so the test waits for all thirteen.
		waitFor(() -> list.getChildCount() == 13);
		View hammer = list.getChildAt(9);
		assertEquals("Tapper", text(hammer, R.id.txtRankName));
		View collect = hammer.findViewById(R.id.btnCollect);
		assertEquals(View.VISIBLE, collect.getVisibility());

		collect.performClick();
		// The second click proves the reward is not paid twice: the balance rises by 10, not 20.
		collect.performClick();
		assertEquals(silver + 10, app.getSilverCoinBalance());
		assertEquals(View.INVISIBLE, collect.getVisibility());
		assertEquals("Smasher", text(hammer, R.id.txtRankName));
	}
}
