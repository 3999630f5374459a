/*
 * Covers how a level ends. Running out of steps offers to continue for two gold, which adds four
 * steps. When gold is short, the shop is offered: returning from it with RESULT_OK pays and
 * resumes, while closing the offer opens the result screen. A timed level ends when its countdown
 * runs out, and a single countdown runs even if the screen is left with the tutorial open. Back
 * asks for confirmation before finishing.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlezo.wordpursuit.model.Game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EndOfLevelTest extends AppTest {
	/**
	 * Words already played in this test, so each drag spells a new one.
	 */
	Set<String> used = new HashSet<String>();

	/** Leaves one step, plays a word, and answers the end-game dialog. */
	AlertDialog runOutOfSteps(GameActivity screen) throws Exception {
		Game game = screen.game;
		// With 5 steps taken of a 20-step limit, the argument is 5 + 1 − 20 = −14. The single word
		// played next then ends the game.
		game.resumeGame(game.getSteps() + 1 - game.getLimit());
		drag(screen, findWord(game.getTiles(), used));
		assertTrue(game.isEnded());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are running out of steps!!", text(dialog, R.id.txtDescription1));
		return dialog;
	}

	@Test
	public void outOfStepsTwoGoldContinueWithFourSteps() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		GameActivity screen = openGame(0, 14);
		runOutOfSteps(screen);
		// null stands in for the clicked view.
		screen.continueGame(null);
		// Continuing costs two of the three starting gold and shows four steps on the countdown.
		assertEquals(1, app.getGoldCoinBalance());
		assertFalse(screen.game.isEnded());
		assertEquals("4", text(screen.getWindow().getDecorView(), R.id.txtCountDown));
		assertEquals("Game resumed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortOfGoldTheShopPaysOnReturnOrTheGameEnds() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		// Leaves one gold, which is short of the two a continue costs.
		app.deductGoldCoin(2);
		GameActivity screen = openGame(0, 14);
		runOutOfSteps(screen);
		screen.continueGame(null);
		AlertDialog shortOfGold = ShadowAlertDialog.getLatestAlertDialog();
		shortOfGold.findViewById(R.id.btnBuy).performClick();
		Intent shop = nextActivity(ShopActivity.class);
		// Raises the balance to three, as a purchase would, so the return can pay two and leave
		// one.
		app.addGoldCoin(2);
		shadowOf(screen).receiveResult(shop, Activity.RESULT_OK, null);
		assertFalse(screen.game.isEnded());
		assertEquals(1, app.getGoldCoinBalance());

		// Only one gold is left now, so the same offer reappears. Closing it ends the level and
		// opens the result screen.
		runOutOfSteps(screen);
		screen.continueGame(null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnClose).performClick();
		nextActivity(GameResultActivity.class);
	}

	@Test
	public void timedLevelsCountdownEndsIt() throws Exception {
		// Level 12 is timed. Its tutorial is closed so that the countdown runs.
		GameActivity screen = openGame(0, 12);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnClose).performClick();
		screen.game.resumeGame(1 - screen.game.getLimit());
		// The countdown has to tick down in real time, and waitFor allows up to 15 seconds.
		waitFor(() -> screen.game.isEnded());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are running out of time!!", text(dialog, R.id.txtDescription1));
	}

	@Test
	public void timedLevelLeftWithItsTutorialOpenRunsOneCountdown() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra(GameActivity.LEVEL_ID, 12));
		GameActivity screen = showBoard(controller);
		AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
		// Leaving and returning while the tutorial is still open must not start a second
		// countdown. After the final stop, no ticks may write to the countdown text.
		controller.pause().stop().restart().start().resume();
		tutorial.findViewById(R.id.btnClose).performClick();
		controller.pause().stop();
		assertNoMoreTicks((TextView) screen.findViewById(R.id.txtCountDown));
	}

	@Test
	public void backAsksBeforeAbandoning() throws Exception {
		GameActivity screen = openGame(0, 14);
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains whatever the click posted to the main looper before checking that the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
