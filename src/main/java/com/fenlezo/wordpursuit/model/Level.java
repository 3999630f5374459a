/*
 * Describes one level: public fields hold its layout and goal, with defaults for a random 5x5
 * board that needs a score of 200 within 10 steps. Lock and pass state, results and per-level
 * statistics live in the LEVEL and GAME_RESULT tables. submitGameResult first inserts a
 * GAME_RESULT row and posts it to the server asynchronously, then folds the result into the LEVEL
 * row's minimum and maximum figures. When the server answers with success, onResponse marks the
 * last inserted row as synced.
 */
package com.fenlezo.wordpursuit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlezo.wordpursuit.app.RequestFactory;
import com.fenlezo.wordpursuit.app.ServerAgent;
import com.fenlezo.wordpursuit.app.WordPursuitDBHelper;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;

import java.util.HashMap;

public class Level implements ServerCallback {
	public int id = -1;
	public String name = "Random";
	public int columnCount = 5;
	public int rowCount = 5;
	/**
	 * Defaults to the current time, so two default Level objects normally get different boards.
	 */
	public long seed = System.currentTimeMillis();
	public Game.TargetType targetType = Game.TargetType.SCORE;
	public Game.LimitType limitType = Game.LimitType.STEP;
	public int target = 200;
	public int limit = 10;
	public boolean fillEmptyCells = true;
	public HashMap<Tile.Type, Float> tileRelativeProbabilities;
	public boolean regularInit = true;
	public HashMap<Coordinate, Tile> initTiles;
	public String targetPatternString;
	public String targetDesc;
	private WordPursuitDBHelper dbHelper;
	private Stage stage;
	/**
	 * Row id of the GAME_RESULT row inserted last; it stays 0 until a result is stored, and
	 * onResponse uses it to mark that row synced.
	 */
	private long lastGameResultId;
	private static String TAG = "wp.Level";
	

	/**
	 * The no-argument constructor leaves dbHelper and stage null; setDBHelper can supply the
	 * helper later, but isLocked also needs stage.
	 */
	public Level(WordPursuitDBHelper dbHelper, Stage stage, int id) {
		this.dbHelper = dbHelper;
		this.id = id;
		this.stage = stage;
	}

	public Level() {

	}

	/**
	 * Ids that are multiples of 16 are never locked. For any other id, the level is locked only
	 * when the previous level is not passed and the LEVEL.locked column is 1. For example, id 17
	 * is unlocked once level 16 is passed, whatever its own locked flag says.
	 */
	public boolean isLocked() {
		boolean result = false;
		boolean firstLevel = id % 16 == 0;
		if (!firstLevel) {
			Level previousLevel = stage.getLevel(id - 1);
			if (!previousLevel.isPassed()) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor cursor = db
						.rawQuery(
								"Select locked from LEVEL where level_id = "
										+ id, null);
				// A LEVEL row for this id must exist, otherwise getInt on the empty cursor fails.
				cursor.moveToNext();
				int lockStatus = cursor.getInt(0);
				cursor.close();
				if (lockStatus == 1)
					result = true;
				else
					result = false;
			}
		}
		return result;
	}

	/**
	 * Reads this Level's own id, not the id of any result, so LEVEL must hold a row for it.
	 */
	public boolean isPassed() {
		Log.v(TAG, "isPassed: id=" + id);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db
				.rawQuery(
						"Select passed from LEVEL where level_id = "
								+ id, null);
		cursor.moveToNext();
		int passedStatus = cursor.getInt(0);
		cursor.close();
		return passedStatus == 1;
	}
	
	public void submitGameResult(GameResult result) {
		Log.d(TAG, "submitGameResult");
		// Storing comes first so that storeGameResult's isPassed check still sees the pass state
		// from before this game; the statistics update below then sets passed.
		storeGameResult(result);	
		updateLevelStatistics(result);
	}

	private void updateLevelStatistics(GameResult result) {
		Log.d(TAG, "updateLevelStatistics: Level id=" + result.levelId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "Select * from LEVEL where level_id = " + result.levelId;
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToNext();
		boolean passed = false;
		// The cursor is read by position from Select *, taking column 1 as passed, 2 to 5 as the
		// minimums and 6 to 9 as the maximums. A level stays passed once any result has passed it.
		if (result.passed || cursor.getInt(1) == 1)
			passed = true;
		// Each minimum keeps the smaller value; for example, a stored min_steps of 8 and a result
		// of 6 steps store 6.
		int minScore = result.score < cursor.getInt(2) ? result.score
				: cursor.getInt(2);
		int minSteps = result.steps < cursor.getInt(3) ? result.steps
				: cursor.getInt(3);
		int minDuration = result.duration < cursor.getInt(4) ? result.duration
				: cursor.getInt(4);
		int minCollected = result.collected < cursor.getInt(5) ? result.collected
				: cursor.getInt(5);
		// Unlike the other maximums, max_score rises only on a passed game. A failed game scoring
		// 300 leaves a stored 150 unchanged.
		int maxScore = (result.passed && result.score > cursor.getInt(6)) ? result.score
				: cursor.getInt(6);
		int maxSteps = result.steps > cursor.getInt(7) ? result.steps : cursor
				.getInt(7);
		int maxDuration = result.duration > cursor.getInt(8) ? result.duration
				: cursor.getInt(8);
		int maxCollected = result.collected > cursor.getInt(9) ? result.collected
				: cursor.getInt(9);

		cursor.close();

		ContentValues values = new ContentValues();
		values.put("min_score", minScore);
		values.put("min_steps", minSteps);
		values.put("min_duration", minDuration);
		values.put("min_collected", minCollected);
		values.put("max_score", maxScore);
		values.put("max_steps", maxSteps);
		values.put("max_duration", maxDuration);
		values.put("max_collected", maxCollected);
		values.put("passed", passed ? 1 : 0);
		values.put("last_update", System.currentTimeMillis());
		db.update("LEVEL", values, "level_id=" + result.levelId, null);
	}

	private void storeGameResult(GameResult result) {
		Log.d(TAG, "storeGameResult: Level id=" + result.levelId);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Counted before the insert below, so this is true only when the level has no earlier
		// result row.
		boolean firstPlay = DatabaseUtils.queryNumEntries(db, "GAME_RESULT", "level_id=?",
				new String[] { result.levelId + "" }) == 0;
		boolean firstPass = false;
		// A result counts as a first pass only when it passed and the LEVEL row was not yet marked
		// passed.
		if (result.passed && !isPassed()) {
			firstPass = true;
		}
		long timestamp = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("level_id", result.levelId);
		values.put("score", result.score);
		values.put("steps", result.steps);
		values.put("duration", result.duration);
		values.put("collected", result.collected);
		
		values.put("passed", result.passed ? 1 : 0);
		
		values.put("first_play", firstPlay ? 1 : 0);
		values.put("first_pass", firstPass ? 1 : 0);
		values.put("play_timestamp", timestamp);
		values.put("abandoned", result.abandoned ? 1 : 0);
		values.put("coins", result.removedTilesCount.get(Tile.Type.COIN));
		values.put("diamonds", result.removedTilesCount.get(Tile.Type.DIAMOND));
		values.put("rubies", result.removedTilesCount.get(Tile.Type.RUBY));
		values.put("sapphires",
				result.removedTilesCount.get(Tile.Type.SAPPHIRE));
		values.put("mines", result.removedTilesCount.get(Tile.Type.MINE));
		// Stays 0 until onResponse gets a success answer for this row.
		values.put("up_synced", 0);
		// insertOrThrow throws on failure, which skips postGameResult, so a result that was not
		// stored is never posted.
		lastGameResultId = db.insertOrThrow("GAME_RESULT", null, values);
		Log.d(TAG, "storeGameResult: lastGameResultId=" + lastGameResultId);
		postGameResult(result, firstPass, firstPlay);
	}

	public int getMyTopScore() {
		// Always returns 0; no stored score is read.
		return 0;
	}

	public void setDBHelper(WordPursuitDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	private void postGameResult(GameResult result, boolean firstPass,
			boolean firstPlay) {
		Log.d(TAG, "postGameResult:");
		// This Level is the callback, so the server answer arrives in onResponse or onException
		// below.
		ServerAgent agent = new ServerAgent(this);
		Request request = RequestFactory.createSubmitResultRequest(result);
		agent.submitAsyncRequest(request);
	}

	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: " + resp.getStatusCode());
		if (resp.getStatusCode() == Response.SUCCESS) {// success confirmation
			// Only a success answer marks the row, and only when a row id was recorded.
			if (lastGameResultId != 0) {
				Log
						.d(TAG, "onResponse: lastGameResultId="
								+ lastGameResultId);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db
						.execSQL("Update GAME_RESULT set up_synced=1 where game_result_key="
								+ lastGameResultId);
			}
		}
	}

	@Override
	public void onException(Request request, Exception e) {
		// A failure is only logged; the row keeps up_synced 0.
		Log.w(TAG, "onException: " + e);
	}

}
