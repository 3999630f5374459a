/*
 * Checks the result screen after a game: what a passed or failed level shows and credits, where
 * Next and Retry lead, the stage-complete and end-of-levels cases, and the rating prompt's reward
 * being paid once. showResult builds the screen directly for a stage, a level and a pass flag. The
 * first test instead reaches the screen by playing a level to its end and following the delayed
 * start.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.fenlezo.wordpursuit.model.Tile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultScreenTest extends AppTest {
	@Test
	public void passedGameCreditsCoinTilesAndTheStreakAndNextOpensTheNextLevel() throws Exception {
		// Level 3 of stage 0 is played with fixed drags first, then finished with found words.
		GameActivity game = openGame(0, 3);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		drag(game, List.of(at(4, 1), at(3, 2), at(2, 3), at(2, 4), at(2, 5)));
		drag(game, List.of(at(3, 2), at(4, 2), at(5, 2), at(4, 1), at(5, 0)));
		drag(game, List.of(at(0, 0), at(1, 0), at(0, 1)));
		// The used set starts with the three words already dragged, so they are not played again.
		Set<String> used = new HashSet<String>(List.of("BOOBY", "DESKS", "VOW"));
		while (!game.game.isEnded())
			drag(game, findWord(game.game.getTiles(), used));
		assertTrue(game.game.isPassed());
		int coins = game.game.getRemovedTilesCount().get(Tile.Type.COIN);
		assertTrue(coins > 0);
		// Silver is expected to be 50 plus one for each coin tile removed, and the passed game
		// starts a streak of 1.
		assertEquals(50 + coins, app.getSilverCoinBalance());
		assertEquals(1, app.settings.getInt(Parameter.CONSECUTIVE_PASS_COUNT, 0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class,
				nextActivity(GameResultActivity.class)).setup().get();
		assertEquals(R.drawable.stamp_passed, shown(result.findViewById(R.id.imgLevelStatus)));
		assertEquals(R.drawable.mascot_win, shown(result.findViewById(R.id.imgGameResult)));
		assertEquals("" + game.game.getScore(), text(result.getWindow().getDecorView(), R.id.txtLevelScore));
		// This game ends with eight words counted.
		assertEquals("8", text(result.getWindow().getDecorView(), R.id.txtLevelWords));
		assertEquals("" + coins, text(result.getWindow().getDecorView(), R.id.txtLevelCoins));
		result.findViewById(R.id.btnNext).performClick();
		// Next after level 3 opens the intro for level 4.
		assertEquals(4, nextActivity(GameIntroActivity.class).getIntExtra(GameActivity.LEVEL_ID, 0));
	}

	@Test
	public void failedGameShowsItsArtAndNoNext() {
		GameResultActivity result = showResult(0, 0, false).get();
		assertEquals(R.drawable.stamp_failed, shown(result.findViewById(R.id.imgLevelStatus)));
		assertEquals(R.drawable.mascot_lose, shown(result.findViewById(R.id.imgGameResult)));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.btnNext).getVisibility());
	}

	@Test
	public void afterAStagesLastLevelNextOpensTheNextStageOrTheEnd() throws Exception {
		// Level 15 is the last of stage 0's sixteen, so passing it shows the stage-completed
		// dialog, and Next leads to unlocking stage 1.
		GameResultActivity result = showResult(0, 15, true).get();
		assertEquals("Garden stage completed.", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txtStage));
		result.nextGame(null);
		assertEquals(1, nextActivity(UnlockStageActivity.class).getIntExtra("STAGE_ID", 0));

		// Level 79 is stage 4's last (4 × 16 + 15). Next there opens the no-more-levels screen,
		// which must build without error.
		showResult(4, 79, true).get().nextGame(null);
		Robolectric.buildActivity(NoMoreLevelsActivity.class, nextActivity(NoMoreLevelsActivity.class)).setup();
	}

	@Test
	public void retryCostsALifeAndWithNoneTheLifeDialogShows() throws Exception {
		GameResultActivity result = showResult(0, 0, false).get();
		result.retry(null);
		assertEquals(0, nextActivity(GameActivity.class).getIntExtra(GameActivity.LEVEL_ID, -1));
		// Retry spends a life, 5 → 4; once none are left, the life dialog shows instead.
		assertEquals(4, app.getLifeCount());

		while (app.deductLife())
			;
		result = showResult(0, 0, false).get();
		result.retry(null);
		assertEquals("You are running out of lives!!", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txtLifeStatus));
	}

	@Test
	public void ratingIsAskedOnTheTenthWinAndItsRewardPaidOnceOnReturn() throws Exception {
		for (int i = 0; i < 10; i++)
			app.dbHelper.getWritableDatabase().execSQL("insert into GAME_RESULT (level_id, passed) values (0, 1)");
		ActivityController<GameResultActivity> result = showResult(0, 0, true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		result.get().googleRatingYes(null);
		assertEquals("market://details?id=com.fenlezo.wordpursuit.app", shadowOf(result.get()).getNextStartedActivity().getDataString());
		// Coming back from the store pays the reward, silver 50 → 60; a second return must not pay
		// it again.
		result.pause().stop().restart().start().resume();
		assertEquals(60, app.getSilverCoinBalance());
		result.pause().stop().restart().start().resume();
		assertEquals(60, app.getSilverCoinBalance());
	}

	@Test
	public void syncRatingWithNoStoreAppPaysNoReward() throws Exception {
		app.settings.edit().putInt("SYNC_PLAY_COUNT", 9).commit();
		ActivityController<SyncGameResultActivity> result = showSyncResult();
		int silver = app.getSilverCoinBalance();
		// With activity checks on, starting the store intent fails because nothing can handle it,
		// so returning must leave silver unchanged.
		shadowOf(app).checkActivities(true);
		result.get().googleRatingYes(null);
		result.pause().stop().restart().start().resume();
		assertEquals(silver, app.getSilverCoinBalance());
	}
}
