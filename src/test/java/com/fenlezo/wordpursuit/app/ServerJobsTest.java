/*
 * Runs the app's server traffic against GameServer, whose received requests and stored memos the
 * tests read back through static calls. The tests cover registration and login restoring progress,
 * result syncing into another player's leaderboard, gifts and requests through the inbox, the sync
 * game, opt-out, and hash checking. Server work finishes on other threads, so each step waits with
 * waitFor on a visible effect instead of assuming an order. restart() builds a new application
 * over the same stored data.
 */
package com.fenlezo.wordpursuit.app;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.ItemRequest;
import com.fenlezo.wordpursuit.message.OptOutRequest;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.RecordsProvider;
import com.fenlezo.wordpursuit.model.Tile;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerJobsTest extends AppTest {
	@Test
	public void firstStartRegistersAndARegisteredStartLogsInAndDownSyncs() throws Exception {
		// The first start registers: an install id is assigned, the starting gold of 3 arrives and
		// REGISTERED is set.
		waitFor(() -> app.getInstallID() != 0 && app.getGoldCoinBalance() == 3);
		assertTrue(app.settings.getBoolean(Parameter.REGISTERED, false));

		app.setFacebookID("fb-ann");
		GameResult result = new GameResult();
		result.passed = true;
		result.score = 120;
		result.removedTilesCount = new HashMap<Tile.Type, Integer>();
		// A passed level-0 result of 120 and a key for stage 1 are sent to the server, and the
		// test waits for the key's updateStage request.
		app.getStages().get(0).getLevel(0).submitGameResult(result);
		app.getStages().get(1).onKeyAcquired();
		waitFor(() -> GameServer.requests().toString().contains("updateStage"));
		SQLiteDatabase db = app.dbHelper.getWritableDatabase();
		// Local progress is wiped, so only the login reply can bring it back after the restart.
		db.execSQL("update LEVEL set max_score = 0, passed = 0");
		db.execSQL("update STAGE set acquired_keys = 0");

		WordPursuitApplication again = restart();
		// The login reply stores the records, then the stage keys, on the agent's thread.
		waitFor(() -> again.getStages().get(0).getLevel(0).isPassed() && again.getStages().get(1).getAcquiredKeys() == 1);
		assertEquals(1, again.getStages().get(1).getAcquiredKeys());
		assertEquals(3, again.getGoldCoinBalance());
		// The last request the server received is the login.
		assertTrue(GameServer.requests().get(GameServer.requests().size() - 1).startsWith("login"));
	}

	@Test
	public void loginSkipsARecordForALevelThisInstallLacks() throws Exception {
		waitFor(() -> app.getInstallID() != 0);
		app.setFacebookID("fb-ann");
		GameResult result = new GameResult();
		// Level 999 matches no local level; login must skip that record and still restore stage
		// 1's key.
		result.levelId = 999;
		result.score = 50;
		new ServerAgent(null).submitRequest(RequestFactory.createSubmitResultRequest(result));
		app.getStages().get(1).onKeyAcquired();
		waitFor(() -> GameServer.requests().toString().contains("updateStage"));
		app.dbHelper.getWritableDatabase().execSQL("update STAGE set acquired_keys = 0");

		WordPursuitApplication again = restart();
		waitFor(() -> again.getStages().get(1).getAcquiredKeys() == 1);
	}

	@Test
	public void deviceWithAnUnknownSerialUsesItsAndroidID() {
		// With the serial unknown, the device id falls back to ANDROID_ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c0a9e");
		assertEquals("5d1c0a9e", app.getDeviceID());
	}

	@Test
	public void finishedResultIsSyncedAndShowsInAnotherPlayersLeaderboard() throws Exception {
		app.setFacebookID("fb-ann");
		app.setUserName("Ann");
		GameActivity game = openGame(0, 0);
		Set<String> used = new HashSet<String>();
		while (!game.game.isEnded()) {
			drag(game, findWord(game.game.getTiles(), used));
		}
		// Waits until the finished result is marked as sent.
		waitFor(() -> count("select count(*) from GAME_RESULT where level_id = 0 and up_synced = 1") == 1);

		// Switching the Facebook id and name makes the same install act as a second player.
		app.setFacebookID("fb-bob");
		app.setUserName("Bob");
		// The intro's refresh may answer before the screen resumes, and then it is drawn on the next
		// opening (GameIntroActivity.onRecordsRefreshed redraws only while resumed).
		Robolectric.buildActivity(GameIntroActivity.class).setup();
		// The first intro only triggers the records refresh; once level 0 has a timestamp, a
		// second intro draws the fetched board.
		waitFor(() -> app.recordsTimestamp.containsKey(0));
		GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class).setup().get();
		ViewGroup board = intro.findViewById(R.id.scoreContainer);
		assertEquals(2, board.getChildCount());
		// The board's row order is not fixed, so Ann's row is picked by name.
		View ann = board.getChildAt(text(board.getChildAt(0), R.id.txtUserName).equals("Ann") ? 0 : 1);
		assertEquals("Ann", text(ann, R.id.txtUserName));
		assertEquals("" + game.game.getScore(), text(ann, R.id.txtEntryScore));
	}

	@Test
	public void equalScoresRankTheEarlierOneFirstEvenAMonthApart() {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = app.dbHelper.getWritableDatabase();
		db.execSQL("insert into LEVEL_SCORE values (0, 'fb-cy', 'Cy', 100, ?)", new Object[] { now });
		// Both entries score 100; Bob's is 30 days older and must rank first. The long literal
		// matters here, because 30 × 24 × 3600 × 1000 = 2,592,000,000 is larger than the int
		// maximum.
		db.execSQL("insert into LEVEL_SCORE values (0, 'fb-bob', 'Bob', 100, ?)", new Object[] { now - 30L * 24 * 3600 * 1000 });
		assertEquals("Bob", new RecordsProvider(app.dbHelper, null).getRecords(0).get(0).userName);
	}

	@Test
	public void giftFetchedOnHomeIsCreditedOnceAccepted() throws Exception {
		// The home inbox dialog's gift is accepted, which moves gold from 3 to 8 and empties MEMO.
		View entry = inboxEntry(homeInboxWithAGift());
		assertEquals("for you", text(entry, R.id.txtMessage));
		entry.findViewById(R.id.btnOK).performClick();
		assertEquals(8, app.getGoldCoinBalance());
		assertEquals(null, entry.getParent());
		assertEquals(0, count("select count(*) from MEMO"));
	}

	@Test
	public void memosArrivingAfterHomeClosedShowNoInbox() throws Exception {
		// Home is destroyed before any memo arrives.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy().get();
		waitFor(() -> app.getInstallID() != 0);
		new ServerAgent(null).submitRequest(RequestFactory.createSendItemRequest(app.getInstallID(), "for you", Item.GOLD_COIN, 5, 0));
		// A memo reply is fed to the destroyed screen and the main looper is idled so posted work
		// runs; no dialog may open.
		home.onResponse(new ServerAgent(null).submitRequest(RequestFactory.createMemoRequest(0)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void requestAnsweredSendsTheItemBack() throws Exception {
		waitFor(() -> app.getInstallID() != 0);
		int friend = GameServer.addInstall("friend-phone", "fb-friend");
		int me = app.getInstallID();
		// The request is built while the settings hold the friend's install key and Facebook id,
		// and both are then switched back to this install's values.
		app.settings.edit().putInt(Parameter.INSTALL_KEY, friend).commit();
		app.setFacebookID("fb-friend");
		ItemRequest ask = new ItemRequest();
		ask.recipientFacebookID = "fb-me";
		ask.item = Item.LIFE;
		ask.message = "is asking you to send a life";
		Request request = RequestFactory.createItemRequestRequest(List.of(ask));
		app.settings.edit().putInt(Parameter.INSTALL_KEY, me).commit();
		app.setFacebookID("fb-me");
		// Login runs first, then the request addressed to fb-me, so home's memo fetch finds it.
		new ServerAgent(null).submitRequest(RequestFactory.createLoginRequest(0, 5, 1, 35));
		new ServerAgent(null).submitRequest(request);

		Robolectric.buildActivity(HomeActivity.class).setup();
		inboxEntry(latestDialog()).findViewById(R.id.btnOK).performClick();
		// Accepting the request sends one life back to the friend, which shows up in the friend's
		// memos.
		waitFor(() -> GameServer.memos(friend).contains("GIFT LIFE 1 0"));
	}

	@Test
	public void syncGameIsJoinedPlayedStoredAndRanked() throws Exception {
		waitFor(() -> app.getInstallID() != 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The sync button opens the intro, which shows a choice; playing now opens the board.
		home.findViewById(R.id.imageSyncPlay).performClick();
		SyncGameIntroActivity intro = Robolectric.buildActivity(SyncGameIntroActivity.class,
				nextActivity(SyncGameIntroActivity.class)).setup().get();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.layoutChoice).getVisibility());
		intro.playNow(null);
		SyncGameActivity sync = showBoard(Robolectric.buildActivity(SyncGameActivity.class, nextActivity(SyncGameActivity.class)));
		drag(sync, findWord(sync.game.getTiles(), new HashSet<String>()));
		assertTrue(sync.game.getScore() > 0);

		// Stopping the game stores it with level id −1; the result screen then submits it and
		// shows one leaderboard row with this score.
		sync.game.stopGame();
		assertEquals(1, count("select count(*) from GAME_RESULT where level_id = -1"));
		SyncGameResultActivity result = Robolectric.buildActivity(SyncGameResultActivity.class,
				nextActivity(SyncGameResultActivity.class)).setup().get();
		waitFor(() -> GameServer.requests().toString().contains("submitSyncGameResult"));
		ViewGroup board = result.findViewById(R.id.scoreContainer);
		waitFor(() -> board.getChildCount() == 1);
		assertEquals("" + sync.game.getScore(), text(board.getChildAt(0), R.id.txtEntryScore));
		// The countdown to the next session starts once the board arrives.
		waitFor(() -> text(result.getWindow().getDecorView(), R.id.txtNotification).startsWith("Next session will start in"));
	}

	@Test
	public void syncCountdownRunsOnceWhenTheLeaderboardCameWhileAway() throws Exception {
		// The result screen is stopped before the leaderboard arrives; after one more visible
		// cycle, the countdown must stop ticking.
		ActivityController<SyncGameResultActivity> result = showSyncResult().pause().stop();
		TextView notification = result.get().findViewById(R.id.txtNotification);
		waitFor(() -> notification.getText().toString().startsWith("Next session will start in"));
		result.restart().start().resume().pause().stop();
		assertNoMoreTicks(notification);
	}

	@Test
	public void optOutTogglesThroughTheServer() throws Exception {
		waitFor(() -> app.getInstallID() != 0);
		app.setFacebookID("fb-ann");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With a Facebook id set, the opt-out row is visible.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutOptOut).getVisibility());
		settings.findViewById(R.id.imgOptOut).performClick();
		// The setting is stored before the toast is posted, so the toast is what to wait for.
		waitFor(() -> "Opt out enabled".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app.settings.getBoolean(Parameter.OPT_OUT, false));
		settings.findViewById(R.id.imgOptOut).performClick();
		waitFor(() -> !app.settings.getBoolean(Parameter.OPT_OUT, false));
	}

	@Test
	public void requestWithAWrongHashIsRefused() throws Exception {
		OptOutRequest request = RequestFactory.createOptOutRequest(true);
		// Changing the flag after the factory built the request leaves its hash unmatched, so the
		// server refuses it and records no optOut call.
		request.setOptOut(false);
		Response response = new ServerAgent(null).submitRequest(request);
		assertEquals(Response.INVALID_HASH, response.getStatusCode());
		assertFalse(GameServer.requests().toString().contains("optOut"));
	}

	/**
	 * Entries in the home inbox dialog start at child index 1.
	 */
	static View inboxEntry(AlertDialog inbox) {
		return ((ViewGroup) inbox.findViewById(R.id.memoContainer)).getChildAt(1);
	}

	/**
	 * Returns the first column of the first row; the query must yield at least one row, as
	 * count(*) always does.
	 */
	int count(String sql) {
		Cursor cursor = app.dbHelper.getReadableDatabase().rawQuery(sql, null);
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
