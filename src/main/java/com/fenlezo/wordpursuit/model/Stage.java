/*
 * Holds one stage's progress and its levels. Keys, the paid flag and the locked flag are read from
 * the STAGE table, and the passed flag comes from this stage's highest-numbered row in LEVEL.
 * Level definitions are parsed lazily, the first time they are needed, from the asset file
 * "levels.<id>.txt" into both a list and an id-keyed map. The write methods update the local
 * database first and then send a matching update request to the server asynchronously. Each query
 * reads the first row of its cursor without checking for one, so a row for this stage id must
 * exist.
 */
package com.fenlezo.wordpursuit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlezo.wordpursuit.app.RequestFactory;
import com.fenlezo.wordpursuit.app.ServerAgent;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.app.WordPursuitDBHelper;
import com.fenlezo.wordpursuit.message.Request;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage {
	private static final String TAG = "wp.Stage";

	public int id;
	public String name;

	private WordPursuitDBHelper dbHelper;
	private WordPursuitApplication application;

	private List<Level> levels;
	private Map<Integer, Level> levelMap;

	/**
	 * Not read from the database; callers must set it before isLocked gives a meaningful answer.
	 */
	private int requiredKeys;

	public Stage(WordPursuitDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		application = WordPursuitApplication.getInstance();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setRequiredKeys(int value) {
		requiredKeys = value;
	}

	public int getRequiredKeys() {
		return requiredKeys;
	}

	public int getAcquiredKeys() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"Select acquired_keys from STAGE where stage_id = " + id, null);

		cursor.moveToNext();
		int acquiredKeys = cursor.getInt(0);
		cursor.close();

		Log.v(TAG, "getAcquiredKeys: " + acquiredKeys);

		return acquiredKeys;
	}

	public boolean isPaid() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"Select paid from STAGE where stage_id = " + id, null);

		cursor.moveToNext();
		int paid = cursor.getInt(0);
		cursor.close();

		return paid == 1;
	}

	/**
	 * Stage 0 is always clickable. Any other stage is clickable if the previous stage is passed;
	 * failing that, it is clickable when its own locked column is 0.
	 */
	public boolean isClickable() {
		if (id == 0) {
			return true;
		}
		
		// Assumes the application's stage list is ordered so that index id-1 holds the preceding
		// stage.
		Stage prevStage = application.getStages().get(id-1);
		
		if (prevStage.isPassed()) {
			return true;
		}
		
		
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"Select locked from STAGE where stage_id = " + id, null);

		cursor.moveToNext();
		int locked = cursor.getInt(0);
		cursor.close();

		return locked == 0;
	}

	/**
	 * Locked only when the stage is unpaid and short of keys. For example, 2 acquired of 3
	 * required while unpaid gives true, and paying unlocks it whatever the key count.
	 */
	public boolean isLocked() {
		if (!isPaid() && getAcquiredKeys() < getRequiredKeys()) {
			return true;
		}
		
		return false;
	}

	/**
	 * A stage counts as passed when the level with the largest level_id in it is passed, so
	 * earlier levels are not checked.
	 */
	public boolean isPassed() {
		Log.v(TAG, "isPassed: id=" + this.id);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("Select passed from LEVEL where "
				+ "level_id = "
				+ "(select max(level_id) from LEVEL where stage_id=" + id + ")",
				null);

		cursor.moveToNext();
		int passed = cursor.getInt(0);
		cursor.close();

		return passed == 1;
	}

	public List<Level> getLevels() {
		if (levels == null) {
			loadLevels();
		}

		return levels;
	}

	/**
	 * Returns null when no loaded level has this id.
	 */
	public Level getLevel(int levelId) {
		// The list and map are built together, so checking one is enough. After a failed load the
		// list is non-null and partly filled, so no reload is tried.
		if (levels == null) {
			loadLevels();
		}

		return levelMap.get(levelId);
	}

	public void onPaid() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("paid", 1);
		db.update("STAGE", values, "stage_id=?", new String[] { "" + id });
        
		Request req = RequestFactory.createUpdateStageRequest(id, true, 0);
        ServerAgent agent = new ServerAgent(null);
        agent.submitAsyncRequest(req);
	}

	/**
	 * Read, increment, then write. The server receives the new total, not the increment, with the
	 * paid argument false.
	 */
	public void onKeyAcquired() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		int newAcquiredKeys = getAcquiredKeys() + 1;
		values.put("acquired_keys", newAcquiredKeys);
		db.update("STAGE", values, "stage_id=?", new String[] { "" + id });
        
		Request req = RequestFactory.createUpdateStageRequest(id, false, newAcquiredKeys);
        ServerAgent agent = new ServerAgent(null);
        agent.submitAsyncRequest(req);
	}

	/**
	 * Each line is tab-separated with at least 14 columns: id, name, description, rows, columns,
	 * target type, target, limit type, limit, initial tiles, seed, tile weights, regularInit,
	 * fillEmptyCells.
	 */
	private void loadLevels() {
		levels = new ArrayList<Level>();
		levelMap = new HashMap<Integer, Level>();

		String line = null;

		try {
			InputStream is = application.getAssets().open(
					"levels." + id + ".txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			while ((line = br.readLine()) != null) {
				String[] tokens = line.split("\t");
				Level level = new Level(this.dbHelper, this, Integer
						.parseInt(tokens[0]));
				level.name = tokens[1];
				level.targetDesc = tokens[2];
				level.rowCount = Integer.parseInt(tokens[3]);
				level.columnCount = Integer.parseInt(tokens[4]);
				level.targetType = Game.TargetType.valueOf(tokens[5]);
				// Word targets keep their pattern text in column 6, and their numeric target is
				// fixed at 1.
				if (level.targetType == Game.TargetType.WORD_PATTERN
						|| level.targetType == Game.TargetType.WORD) {
					level.target = 1;
					level.targetPatternString = tokens[6];
				} else {
					level.target = Integer.parseInt(tokens[6]);
				}
				level.limitType = Game.LimitType.valueOf(tokens[7]);
				level.limit = Integer.parseInt(tokens[8]);
				// An empty column means no preset tiles. Otherwise entries are separated by ";"
				// and take the form "row,col,code[,letter]", e.g. "2,3,FR,A". A missing letter
				// becomes "", which only non-usable types accept.
				if (tokens[9].length() > 0) {
					HashMap<Coordinate, Tile> initTiles = new HashMap<Coordinate, Tile>();
					String[] initTilesString = tokens[9].split(";");
					for (String initTileString : initTilesString) {
						String[] initTileTokens = initTileString.split(",");
						int row = Integer.parseInt(initTileTokens[0]);
						int col = Integer.parseInt(initTileTokens[1]);
						Tile.Type type = Tile.getTypeFromCode(initTileTokens[2]);
						String letter = "";
						if (initTileTokens.length > 3) {
							letter = initTileTokens[3];
						}
						initTiles.put(new Coordinate(row, col), new Tile(type,
								letter));
					}
					level.initTiles = initTiles;
				}
				level.seed = Long.parseLong(tokens[10]);
				// Entries take the form "code,weight" joined by ";". Leaving the column empty
				// leaves the level's weights unset.
				if (tokens[11].length() > 0) {
					HashMap<Tile.Type, Float> probabilities = new HashMap<Tile.Type, Float>();
					String[] probabilitiesString = tokens[11].split(";");
					for (String probabilityString : probabilitiesString) {
						String[] probabilityTokens = probabilityString
								.split(",");
						Tile.Type type = Tile.getTypeFromCode(probabilityTokens[0]);
						probabilities.put(type, Float
								.parseFloat(probabilityTokens[1]));
					}
					level.tileRelativeProbabilities = probabilities;
				}
				level.regularInit = Boolean.parseBoolean(tokens[12]);
				level.fillEmptyCells = Boolean.parseBoolean(tokens[13]);

				levelMap.put(level.id, level);
				levels.add(level);
			}

			br.close();
			is.close();
			Log.d(TAG, "loadLevel success");
		} catch (Exception e) {
			Log.e(TAG, "loadLevel error", e);
			Log.e(TAG, "loadLevel error line: " + line);
		}
	}

}
