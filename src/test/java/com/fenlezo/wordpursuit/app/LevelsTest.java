/*
 * Drives the stage picker, the level grid, a level-0 game and the stage unlock screen through
 * Robolectric, and checks what each one shows and which screen it starts next. Games are opened
 * and played with helpers inherited from AppTest. A screen started by a click is read back as the
 * shadow's next started activity. The unlock check relies on a gold balance of 3, so it waits for
 * that balance before clicking.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LevelsTest extends AppTest {
	@Test
	public void stageScreenListsOpenAndLockedStages() {
		// The first pager child holds the first page of stages: Garden is open and clickable, and
		// Forest is locked and not clickable.
		StageActivity screen = Robolectric.buildActivity(StageActivity.class).setup().get();
		View page = ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals("Garden", text(page, R.id.txtStageTop));
		assertEquals("Forest", text(page, R.id.txtStageMiddle));
		assertTrue(page.findViewById(R.id.frmStageTop).isClickable());
		assertFalse(page.findViewById(R.id.frmStageMiddle).isClickable());

		// Clicking a locked stage opens the unlock screen rather than the stage's levels.
		page.findViewById(R.id.frmStageMiddle).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnlockStageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void levelGridShowsSixteenLevelsAllButTheFirstLocked() {
		ViewGroup grid = levelGrid(0);
		assertEquals(16, grid.getChildCount());
		for (int i = 0; i < 16; i++) {
			// Only index 0 has its lock icon hidden; indexes 1 to 15 show it.
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, grid.getChildAt(i).findViewById(R.id.imgLocked).getVisibility());
		}
	}

	@Test
	public void levelGridIsLaidOutAfreshOnReturn() {
		ActivityController<LevelActivity> screen = Robolectric.buildActivity(LevelActivity.class).setup().windowFocusChanged(true);
		// A full pause-to-resume cycle followed by a fresh focus change must still leave exactly
		// 16 cells, so laying the grid out again does not add a second set of children.
		screen.pause().stop().restart().start().resume().windowFocusChanged(true);
		assertEquals(16, ((ViewGroup) screen.get().findViewById(R.id.innerContainer)).getChildCount());
	}

	@Test
	public void levelZeroScoresAWordAndRefusesANonWord() throws Exception {
		GameActivity game = openGame(0, 0);
		// The tutorial dialog opens with level 0 and is dismissed so the drags reach the board.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		drag(game, List.of(at(1, 0), at(1, 1)));
		// A refused word gives a toast and leaves the score at 0; only the following valid drag is
		// counted as a step.
		assertEquals("Invalid word", ShadowToast.getTextOfLatestToast());
		assertEquals(0, game.game.getScore());

		drag(game, List.of(at(0, 0), at(0, 1), at(0, 2)));
		assertEquals("22 points", ShadowToast.getTextOfLatestToast());
		assertEquals("22", text(game.getWindow().getDecorView(), R.id.txtScore));
		assertEquals(1, game.game.getSteps());
	}

	@Test
	public void passingLevelZeroUnlocksLevelOne() throws Exception {
		assertTrue(app.getStages().get(0).getLevel(1).isLocked());
		GameActivity game = openGame(0, 0);
		Set<String> used = new HashSet<String>();
		// Plays fresh words until the game ends; the set keeps a word from being played twice.
		while (!game.game.isEnded()) {
			drag(game, findWord(game.game.getTiles(), used));
		}
		assertTrue(game.game.isPassed());
		// Advancing the main looper by three seconds lets the delayed start of the result screen
		// run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GameResultActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// A newly built grid for stage 0 shows level 1 unlocked.
		assertEquals(View.INVISIBLE, levelGrid(0).getChildAt(1).findViewById(R.id.imgLocked).getVisibility());
	}

	@Test
	public void levelZeroTutorialShowsAndCloses() throws Exception {
		openGame(0, 0);
		AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tutorial.isShowing());
		// The tutorial text is the first child of the close button's parent.
		assertTrue(((TextView) ((ViewGroup) tutorial.findViewById(R.id.btnClose).getParent()).getChildAt(0))
				.getText().toString().startsWith("Drag across touching letters"));
		tutorial.findViewById(R.id.btnClose).performClick();
		assertFalse(tutorial.isShowing());
	}

	@Test
	public void lockedStageUnlocksForAGoldPerMissingKeyOrOffersTheShop() throws Exception {
		// With 3 gold and stage 1 missing 3 keys, unlocking spends one gold per key, 3 − 3 = 0,
		// and the level screen then opens with STAGE_ID 1.
		waitFor(() -> app.getGoldCoinBalance() == 3);
		UnlockStageActivity unlock = unlockScreen(1);
		assertEquals("You need 3 keys to unlock this stage", text(unlock.getWindow().getDecorView(), R.id.txtDescription));
		unlock.findViewById(R.id.txtUnlockNow).performClick();
		assertEquals(0, app.getGoldCoinBalance());
		assertFalse(app.getStages().get(1).isLocked());
		assertEquals(1, nextActivity(LevelActivity.class).getIntExtra("STAGE_ID", 0));

		// With no gold left, stage 2 stays locked, and the dialog's buy button leads to the shop.
		unlockScreen(2).findViewById(R.id.txtUnlockNow).performClick();
		assertTrue(app.getStages().get(2).isLocked());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnBuy).performClick();
		nextActivity(ShopActivity.class);
	}

	/**
	 * Builds the unlock screen for the stage id passed as STAGE_ID.
	 */
	UnlockStageActivity unlockScreen(int stageId) {
		return Robolectric.buildActivity(UnlockStageActivity.class,
				new Intent(app, UnlockStageActivity.class).putExtra("STAGE_ID", stageId)).setup().get();
	}

	ViewGroup levelGrid(int stageId) {
		// Builds the level screen for a stage and reports window focus before the grid is read, as
		// the other grid checks also do.
		LevelActivity screen = Robolectric.buildActivity(LevelActivity.class,
				new Intent(app, LevelActivity.class).putExtra("STAGE_ID", stageId)).setup().windowFocusChanged(true).get();
		return screen.findViewById(R.id.innerContainer);
	}
}
