/*
 * Checks the life counter: one life spent per play, the out-of-lives dialog with its countdown and
 * five-life purchase, and refills while the app runs or while it was closed. The LIFE and
 * LIFE_TIMER_START values are written to settings before restart(), so the new application
 * computes its refills from them.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LivesTest extends AppTest {
	@Test
	public void eachPlayCostsALifeAndAtNoneTheDialogCountsDownAndSellsFive() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class).setup().get();
		intro.playGame(null);
		nextActivity(GameActivity.class);
		// Starting from 5 lives, one play leaves 4.
		assertEquals(4, app.getLifeCount());

		// deductLife is called until it returns false, which empties the counter.
		while (app.deductLife())
			;
		intro = Robolectric.buildActivity(GameIntroActivity.class).setup().get();
		intro.playGame(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are running out of lives!!", text(dialog, R.id.txtLifeStatus));
		// The countdown must read 14 or 15 minutes; the text itself serves as the failure message.
		assertTrue(text(dialog, R.id.txtCountDown), text(dialog, R.id.txtCountDown).matches("1[45]:\\d\\d"));
		dialog.findViewById(R.id.btnBuy).performClick();
		assertEquals(5, app.getLifeCount());
		// Buying five lives costs one gold, so gold goes from 3 to 2.
		assertEquals(2, app.getGoldCoinBalance());
		assertEquals("Lives added", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifeDialogsCountdownEndsWithItsScreen() throws Exception {
		app.deductLife();
		ActivityController<LevelActivity> screen = Robolectric.buildActivity(LevelActivity.class).setup();
		LifeDialog dialog = new LifeDialog(screen.get());
		// Recreating the screen must stop the dialog's countdown from updating its text.
		screen.recreate();
		assertNoMoreTicks(dialog.countDownTV);
	}

	@Test
	public void livesComeBackEveryFifteenMinutesAlsoWhileTheAppWasClosed() {
		// Two lives and a timer started 31 minutes ago: refills at 15 and 30 minutes give 4 lives,
		// and the next refill is due at 45, about 14 minutes away. The lower bound leaves room for
		// the time the test itself takes.
		app.settings.edit().putInt(Parameter.LIFE, 2)
				.putLong(Parameter.LIFE_TIMER_START, System.currentTimeMillis() - 31 * 60 * 1000).commit();
		WordPursuitApplication again = restart();
		assertEquals(4, again.getLifeCount());
		long next = again.getNextLifeSchedule();
		assertTrue(next > 13 * 60 * 1000 && next <= 14 * 60 * 1000);
	}

	@Test
	public void afterARestartLivesStillComeBackOnePerPeriod() throws Exception {
		int period = 2000;
		// A 2000 ms period with the timer started 1000 ms ago puts refills at 1000 and 3000 ms
		// after the restart, so the sleeps land at 2000 and 4000 ms, between refills.
		ReflectionHelpers.setStaticField(WordPursuitApplication.class, "LIFE_PERIOD", period);
		app.settings.edit().putInt(Parameter.LIFE, 1)
				.putLong(Parameter.LIFE_TIMER_START, System.currentTimeMillis() - period / 2).commit();
		WordPursuitApplication again = restart();
		try {
			Thread.sleep(period); // half a period after the first refill
			assertEquals(2, again.settings.getInt(Parameter.LIFE, 5));
			Thread.sleep(period); // one and a half periods after it
			assertEquals(3, again.settings.getInt(Parameter.LIFE, 5));
		} finally {
			// Restores the 15-minute static period and refills the lives, so neither the shortened
			// value nor the low count stays behind.
			ReflectionHelpers.setStaticField(WordPursuitApplication.class, "LIFE_PERIOD", 15 * 60 * 1000);
			again.addLife(5);
		}
	}
}
