package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.model.Coordinate;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.SyncGameResult;
import com.fenlezo.wordpursuit.model.Tile;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's media, waiting on the app's threads, and playing the board. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	WordPursuitApplication app = WordPursuitApplication.getInstance();

	@Before
	public void setUpTheHost() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The Facebook stand-in keeps its device account and session across tests: start signed out.
		Session.setDeviceAccount(null, null, null, null);
		if (Session.getActiveSession() != null)
			Session.getActiveSession().close();
	}

	/** Runs the main looper until the condition holds, as the app's threads post back to it. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start an activity, and answers the intent it started it with. */
	static Intent nextActivity(Class<?> expected) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/**
	 * Has the server hold a gift of five gold for this install, opens Home, which fetches and stores
	 * it, and answers the inbox dialog Home shows.
	 */
	AlertDialog homeInboxWithAGift() throws Exception {
		waitFor(() -> app.getGoldCoinBalance() == 3);
		new ServerAgent(null).submitRequest(RequestFactory.createSendItemRequest(app.getInstallID(), "for you", Item.GOLD_COIN, 5, 0));
		Robolectric.buildActivity(HomeActivity.class).setup();
		return latestDialog();
	}

	/** Waits for the app to show a dialog, and answers the latest one. */
	static AlertDialog latestDialog() throws InterruptedException {
		AlertDialog[] dialog = new AlertDialog[1];
		waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		return dialog[0];
	}

	/** Opens the result screen of a level with no tiles removed, as the game screen would. */
	ActivityController<GameResultActivity> showResult(int stageId, int levelId, boolean passed) {
		GameResult result = new GameResult();
		result.levelId = levelId;
		result.passed = passed;
		result.removedTilesCount = new HashMap<Tile.Type, Integer>();
		return Robolectric.buildActivity(GameResultActivity.class, new Intent(app, GameResultActivity.class)
				.putExtra("STAGE_ID", stageId).putExtra("GAME_RESULT", result)).setup();
	}

	/** Opens the result screen of a sync game's score hunt, as the sync game screen would. */
	ActivityController<SyncGameResultActivity> showSyncResult() {
		SyncGameResult result = new SyncGameResult();
		result.targetType = "SCORE";
		return Robolectric.buildActivity(SyncGameResultActivity.class, new Intent(app, SyncGameResultActivity.class)
				.putExtra("GAME_RESULT", result)).setup();
	}

	/** Checks that no countdown writes to this text any more, once the ticks already posted have run. */
	static void assertNoMoreTicks(TextView countDown) throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		countDown.setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", countDown.getText().toString());
	}

	/** Opens a level's game screen and lets it draw its board, as the first window focus does. */
	GameActivity openGame(int stageId, int levelId) throws InterruptedException {
		Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.STAGE_ID, stageId)
				.putExtra(GameActivity.LEVEL_ID, levelId);
		return showBoard(Robolectric.buildActivity(GameActivity.class, intent));
	}

	/** Brings a game screen up, once the words are loaded and its layout is done, to its first focus. */
	<T extends Activity> T showBoard(ActivityController<T> controller) throws InterruptedException {
		controller.setup();
		waitFor(() -> app.dictionary != null);
		return controller.windowFocusChanged(true).get();
	}

	/** Drags a finger over the cells of a board, then lifts it, and waits for the tiles to settle. */
	static void drag(Object screen, List<Coordinate> cells) throws InterruptedException {
		// Touches are ignored while tiles move, as on a device: wait for the board to settle.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "animating"));
		View board = ReflectionHelpers.getField(screen, "tileContainer");
		int size = ReflectionHelpers.getField(screen, "tileSize");
		long now = SystemClock.uptimeMillis();
		for (Coordinate c : cells)
			touch(board, now, c == cells.get(0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c, size);
		touch(board, now, MotionEvent.ACTION_UP, cells.get(cells.size() - 1), size);
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(screen, "animating"));
	}

	static void touch(View board, long downTime, int action, Coordinate c, int size) {
		board.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, action,
				c.col * size + size / 2, c.row * size + size / 2, 0));
	}

	/** A path of three or four usable tiles spelling a dictionary word not in the given set. */
	List<Coordinate> findWord(Tile[][] tiles, Set<String> used) {
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[r].length; c++) {
				List<Coordinate> path = extend(tiles, new ArrayList<Coordinate>(List.of(new Coordinate(r, c))), used);
				if (path != null)
					return path;
			}
		}
		throw new AssertionError("no word on the board");
	}

	private List<Coordinate> extend(Tile[][] tiles, List<Coordinate> path, Set<String> used) {
		Coordinate end = path.get(path.size() - 1);
		if (tiles[end.row][end.col] == null || !tiles[end.row][end.col].isUsable())
			return null;
		StringBuilder word = new StringBuilder();
		for (Coordinate c : path)
			word.append(tiles[c.row][c.col].getLetter());
		if (path.size() >= 3 && !used.contains(word.toString()) && app.dictionary.contains(word.toString())) {
			used.add(word.toString());
			return path;
		}
		if (path.size() == 4)
			return null;
		for (int r = end.row - 1; r <= end.row + 1; r++) {
			for (int c = end.col - 1; c <= end.col + 1; c++) {
				Coordinate next = new Coordinate(r, c);
				if (r >= 0 && c >= 0 && r < tiles.length && c < tiles[r].length && !path.contains(next)) {
					path.add(next);
					List<Coordinate> found = extend(tiles, path, used);
					if (found != null)
						return found;
					path.remove(path.size() - 1);
				}
			}
		}
		return null;
	}

	/** Starts the application again on the same files, as a new process would after it was closed. */
	WordPursuitApplication restart() {
		WordPursuitApplication again = new WordPursuitApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, again, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		again.onCreate();
		return again;
	}

	/** The drawable resource an image view shows. */
	static int shown(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static Coordinate at(int row, int col) {
		return new Coordinate(row, col);
	}
}
