/*
 * Application singleton that holds the game's shared state: a preferences store for coins, lives,
 * registration and sync markers, a database helper, the stage list and the word dictionary.
 * onCreate restores lives and reads stages from an asset. It then either registers or logs in with
 * the server on a background thread, builds the dictionary on another, and uploads unsent game
 * results when the install is already registered. Server replies arrive through onResponse, which
 * stores the install key and token, merges downloaded records, stage progress and friends into the
 * database, or marks results as uploaded. Lives refill one at a time through one-shot timers whose
 * start time is kept in preferences, so the count can be rebuilt after a restart.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenlezo.wordpursuit.message.LoginResponse;
import com.fenlezo.wordpursuit.message.Record;
import com.fenlezo.wordpursuit.message.RegistrationResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.message.UpSyncResponse;
import com.fenlezo.wordpursuit.model.Dictionary;
import com.fenlezo.wordpursuit.model.GameResultSummary;
import com.fenlezo.wordpursuit.model.Stage;
import com.fenlezo.wordpursuit.model.Tile;
import com.fenlezo.wordpursuit.util.Base64;
import com.fenlezo.wordpursuit.util.Base64DecoderException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class WordPursuitApplication extends Application implements
		ServerCallback {
	/**
	 * Told how many lives were just added. For timer refills it is called on the Timer thread,
	 * otherwise on the thread that called addLife.
	 */
	public static interface LifeListener {
		public void onNewLife(int newLives);

	}

	/**
	 * Set in onCreate and returned by getInstance, so it is null before the Application has been
	 * created.
	 */
	private static WordPursuitApplication INSTANCE;
	/**
	 * Refill interval per life in milliseconds: 15 * 60 * 1000 = 900000. It is also the divisor
	 * initLife uses to count lives earned while the process was not running.
	 */
	private static int LIFE_PERIOD = 15 * 60 * 1000; // 15 minutes
	/**
	 * Granted once, when a successful registration reply reports no previous install.
	 */
	private static int INIT_GOLD_COIN = 3;
	/**
	 * Default returned whenever the silver balance has never been written, so a new install starts
	 * with 50.
	 */
	private static int INIT_SILVER_COIN = 50;
	/**
	 * Second half of the encoded key text; getPublicKey appends it to the prefix held in that
	 * method before passing the whole string to susun.
	 */
	private static String publicKeySuffix = "VaYCG1yTsx0pd/TXfOX/dtxQu2+LWMZKjVzWHdhxeXQVdOOOf2rmiiBjrAj9XV8wGQUx2pcHkdQCGJh4TY/A0na72aTBZ7QplkA9gDwbO0ynWfxFLY834TN418a9lzpNTB/+T42KfF7/TJy8NNCy2cOC6uGgA9RyDy3ITs2h2AqKSJxZxs532r4t8Zw6M/Z7vDxCyn3Aw1DK12PHJ/D3X6hW4QntADD4iuj0VBQ22ikUHBgTrPW4tMv/SAf8hNmuiO/du9EpVmuHaMlI=";
	private static String TAG = "wp.Application";

	/**
	 * Sends requests asynchronously; replies are expected back on this object through the
	 * ServerCallback methods.
	 */
	ServerAgent agent;
	public Dictionary dictionary;
	public WordPursuitDBHelper dbHelper;
	/**
	 * Non-null only while a refill is pending. addLife, deductLife and LifeTimerTask read and
	 * write it under this object's monitor.
	 */
	Timer lifeTimer;
	List<Stage> stages = new ArrayList<Stage>();
	public SharedPreferences settings;
	/**
	 * Session token from the latest successful registration or login reply; it is 0 until one
	 * arrives.
	 */
	int token;

	List<LifeListener> lifeListeners = new ArrayList<LifeListener>();

	public Map<Integer, Long> recordsTimestamp = new HashMap<Integer, Long>();

	@Override
	public void onCreate() {
		INSTANCE = this;
		Log.d(TAG, "onCreate");
		super.onCreate();

		// The preference file is named after the app name string resource, so changing that
		// resource starts from empty preferences.
		String preferenceName = getResources().getString(R.string.app_name);
		settings = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		agent = new ServerAgent(this);
		dbHelper = new WordPursuitDBHelper(this);

		// Credits lives earned while the process was not running and reschedules any pending
		// refill.
		initLife();
		// Stages load synchronously here because login reports how many there are.
		loadStages();

		// REGISTERED is written only by onResponse after a successful registration reply, so every
		// start registers again until one succeeds.
		Thread t1 = new Thread() {
			public void run() {
				// check whether we have been registered
				if (!settings.contains(Parameter.REGISTERED)) {
					register();
				} else {
					login();
				}
			}
		};
		t1.start();

		// The dictionary field stays null until this thread finishes loadDictionary.
		Thread t = new Thread() {
			public void run() {
				loadDictionary();
			}
		};
		t.start();

		// Runs on the calling thread and reads GAME_RESULT directly; it depends on the flag stored
		// by an earlier successful registration.
		if (settings.getBoolean(Parameter.REGISTERED, false)) {
			upSyncRecords();
		}

		Log.d(TAG, "onCreate: done");
	}

	private void updateBalance() {
		Log.d(TAG, "updateBalance");
		Request request = RequestFactory.createUpdateBalanceRequest();
		this.agent.submitAsyncRequest(request);
	}

	private void login() {
		Log.d(TAG, "login");
		// Server timestamp stored by the previous successful login, or 0 if none has been stored.
		long lastDownSync = settings.getLong(Parameter.LAST_DOWN_SYNC, 0);
		int stageCount = stages.size();

		// The version code falls back to 0 if the package info lookup fails.
		int appVersion = 0;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// ignore
		}

		Request request = RequestFactory.createLoginRequest(lastDownSync,
				stageCount, appVersion, Build.VERSION.SDK_INT);
		this.agent.submitAsyncRequest(request);
	}

	private void register() {
		Log.d(TAG, "register");
		String deviceID = getDeviceID();
		String deviceModel;
		// Avoids repeating the maker name. With maker M, model "M 2" stays "M 2", while model "Z"
		// becomes "M Z".
		if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
			deviceModel = Build.MODEL;
		} else {
			deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		}
		int appVersion = 0;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// ignore
		}

		Request request = RequestFactory.createRegistrationRequest(deviceID,
				deviceModel, Build.VERSION.SDK_INT, appVersion, "");

		this.agent.submitAsyncRequest(request);
	}

	/**
	 * Chooses a device identifier in steps: the build serial, then the secure Android ID when the
	 * serial is unknown, then the telephony device ID when the value equals the ANDROID_ID setting
	 * name. Any exception, such as a null identifier or a denied telephony permission, falls back
	 * to the Android ID.
	 */
	public String getDeviceID() {
		String deviceID;
		try {
			deviceID = Build.SERIAL;

			if (deviceID.equalsIgnoreCase(Build.UNKNOWN)) {
				deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			if (deviceID.equalsIgnoreCase(Settings.Secure.ANDROID_ID)) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				deviceID = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceID;
	}

	/**
	 * Reads one word per line into a sorted set, which drops duplicates, and wraps it with a
	 * readable database handle in a Dictionary. On a read error the words read so far are kept, so
	 * the Dictionary is still created but may be partial or empty.
	 */
	public void loadDictionary() {
		Set<String> wordList = new TreeSet<String>();

		Log.d(TAG, "loadDictionary - begin");
		try {
			InputStream is = this.getAssets().open("dictionary.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			int i = 0;

			while ((line = br.readLine()) != null) {
				wordList.add(line);
				i++;
			}

			br.close();
			is.close();

			Log.d(TAG, "load Word List - done: " + i + " words");
		} catch (Exception e) {
			Log.e(TAG, "load  Word List - error", e);
		}

		this.dictionary = new Dictionary(wordList, dbHelper.getReadableDatabase());
		Log.d(TAG, "loadDictionary - done");
	}

	/**
	 * Copies every line of the long dictionary asset into DICTIONARY inside one transaction,
	 * calling the splash activity at each 1000th row (1000, 2000, and so on). A failing
	 * insertOrThrow ends the loop and rolls back every row, and the populated flag is then left
	 * unset.
	 */
	public void populateDictionary(SplashActivity activity) {
		Log.d(TAG, "populateDictionary - begin");
		int i = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try (InputStream is = this.getAssets().open("dictionary_long.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;

			while ((line = br.readLine()) != null) {

				ContentValues values = new ContentValues();
				values.put("word", line);
				db.insertOrThrow("DICTIONARY", null, values);

				i++;

				if (i % 1000 == 0) {
					Log.d(TAG, "populateDictionary - reading row: " + i);
					activity.onDictionaryUpdate(i);
				}
			}

			db.setTransactionSuccessful();

			Log.d(TAG, "populateDictionary - done: " + i + " words");

			// Reached only after every line has been inserted and the transaction marked
			// successful.
			settings.edit().putBoolean(Parameter.DICTIONARY_POPULATED, true).commit();
		} catch (Exception e) {
			Log.e(TAG, "populateDictionary - error", e);
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Each line of the stages asset is tab-separated as id, name and required keys, so "1\tA\t0"
	 * gives stage 1 named A needing 0 keys. A malformed line throws, which stops reading but keeps
	 * the stages added before it.
	 */
	private void loadStages() {
		try {
			InputStream is = this.getAssets().open("stages.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line = br.readLine()) != null) {
				Stage stage = new Stage(this.dbHelper);
				String tokens[] = line.split("\t");
				stage.id = Integer.parseInt(tokens[0]);
				stage.name = tokens[1];
				stage.setRequiredKeys(Integer.parseInt(tokens[2]));

				stages.add(stage);
				Log.v(TAG, "loadStages: stage name=" + stage.name);
			}

			br.close();
			is.close();

			Log.d(TAG, "loadStages success");
		} catch (Exception e) {
			Log.e(TAG, "loadStages error", e);
		}
	}

	public List<Stage> getStages() {
		return this.stages;
	}

	public boolean isSynchronizationEnabled() {
		return false;
	}

	public static WordPursuitApplication getInstance() {
		return INSTANCE;
	}

	public void addLifeListener(LifeListener listener) {
		lifeListeners.add(listener);
	}

	public void removeLifeListener(LifeListener listener) {
		lifeListeners.remove(listener);
	}

	/**
	 * The deduction goes through only when the balance covers it; otherwise nothing changes. With
	 * the default of 50, deducting 20 stores 30 and returns true, while deducting 60 returns
	 * false.
	 */
	public boolean deductSilverCoin(int deductCount) {
		boolean result = false;
		int coin = settings.getInt(Parameter.SILVER_COIN_BALANCE,
				INIT_SILVER_COIN);
		if (coin >= deductCount) {
			result = true;
			int newCoinCount = coin - deductCount;
			settings.edit().putInt(Parameter.SILVER_COIN_BALANCE, newCoinCount)
					.commit();

			Log.d(TAG, "deductLife: new coin count=" + newCoinCount);
		} else {
			Log.d(TAG, "deductCoin: not enough coins");
		}

		return result;
	}

	/**
	 * Adds to the stored balance, or to 50 if none is stored. The count is not checked, so a
	 * negative value lowers the balance.
	 */
	public void addSilverCoin(int addCount) {
		int coin = settings.getInt(Parameter.SILVER_COIN_BALANCE,
				INIT_SILVER_COIN);
		settings.edit().putInt(Parameter.SILVER_COIN_BALANCE, coin + addCount)
				.commit();
	}

	public int getSilverCoinBalance() {
		return settings.getInt(Parameter.SILVER_COIN_BALANCE, INIT_SILVER_COIN);
	}

	/**
	 * Same rule as deductSilverCoin, but an unset gold balance counts as 0, so any positive
	 * deduction fails before the first-install grant.
	 */
	public boolean deductGoldCoin(int deductCount) {
		boolean result = false;

		int goldCoinBal = settings.getInt(Parameter.GOLD_COIN_BALANCE, 0);
		if (goldCoinBal >= deductCount) {
			result = true;

			int newGoldCoinBal = goldCoinBal - deductCount;
			settings.edit().putInt(Parameter.GOLD_COIN_BALANCE, newGoldCoinBal)
					.commit();

			Log.d(TAG, "deductGoldCoin: new paper bill count=" + newGoldCoinBal);
		} else {
			Log.d(TAG, "deductGoldCoin: not enough paper bills");
		}

		return result;
	}

	public void addGoldCoin(int addCount) {
		int goldCoinBal = settings.getInt(Parameter.GOLD_COIN_BALANCE, 0);
		settings.edit()
				.putInt(Parameter.GOLD_COIN_BALANCE, goldCoinBal + addCount)
				.commit();
	}

	public int getGoldCoinBalance() {
		return settings.getInt(Parameter.GOLD_COIN_BALANCE, 0);
	}

	/**
	 * Returns 0 until a registration reply stores the install key.
	 */
	public int getInstallID() {
		return settings.getInt(Parameter.INSTALL_KEY, 0);
	}

	public String getFacebookID() {
		return settings.getString(Parameter.FACEBOOK_ID, null);
	}

	public void setFacebookID(String id) {
		settings.edit().putString(Parameter.FACEBOOK_ID, id).commit();
	}

	public String getUserName() {
		return settings.getString(Parameter.USER_NAME, null);
	}

	public void setUserName(String name) {
		settings.edit().putString(Parameter.USER_NAME, name).commit();
	}

	public int getToken() {
		return token;
	}

	/**
	 * Replies that are not successful are ignored. Registration stores the install key, marks the
	 * install registered and keeps the token; only a first install gets the starting gold. Login
	 * saves the reply timestamp as the next down-sync point, keeps the token and merges whichever
	 * of records, stage triplets and friends are present. An up-sync reply marks every GAME_RESULT
	 * row still flagged unsent at that moment as sent.
	 */
	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: " + resp.getServletPath());
		if (resp.getStatusCode() == Response.SUCCESS) {
			if (resp instanceof RegistrationResponse) {
				RegistrationResponse regResp = (RegistrationResponse) resp;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Parameter.INSTALL_KEY, regResp.getInstallKey());
				editor.putBoolean(Parameter.REGISTERED, true);
				editor.commit();

				token = regResp.getToken();

				if (regResp.hasPreviousInstall()) {
					Log.d(TAG, "Has previous Install");
				} else {
					Log.d(TAG, "First Install");
					addGoldCoin(INIT_GOLD_COIN);
				}
			} else if (resp instanceof LoginResponse) {
				LoginResponse loginResp = (LoginResponse) resp;

				// The timestamp is stored before the downloaded data is merged.
				settings.edit()
						.putLong(Parameter.LAST_DOWN_SYNC, resp.getTimestamp())
						.commit();

				Log.d(TAG,
						"onResponse: new lastDownSync = "
								+ settings.getLong(Parameter.LAST_DOWN_SYNC, 0));

				token = loginResp.getToken();

				if (loginResp.getMyRecords() != null) {
					downSyncRecords(loginResp.getMyRecords());
				}

				if (loginResp.getStageTriplets() != null) {
					downSyncStage(loginResp.getStageTriplets());
				}

				if (loginResp.getNewFriends() != null) {
					this.storeFriends(loginResp.getNewFriends());
				}
			} else if (resp instanceof UpSyncResponse) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("up_synced", 1);

				int count = db.update("GAME_RESULT", values, "up_synced=0", null);
				Log.d(TAG, "onResponse: updated GAME_RESULT records = " + count);
			}
		}
	}

	/**
	 * Each friend ID is inserted separately. A failed insert, for example one rejected by a table
	 * constraint, is logged and skipped, so the remaining IDs are still stored.
	 */
	public void storeFriends(List<String> friendIDs) {
		Log.d(TAG, "storeFriends: " + friendIDs.size());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (String friendID : friendIDs) {
			ContentValues values = new ContentValues();
			values.put("friend_id", friendID);
			try {
				db.insertOrThrow("FRIEND", null, values);
			} catch (SQLException e) {
				Log.d(TAG, "storeFriends: insert error - " + e);
			}
		}
	}

	/**
	 * Each triplet is {stage id, paid, acquired keys}. Each value keeps the larger of local and
	 * server, so progress never drops: local keys 3 and server keys 5 store 5, while local 5 and
	 * server 3 keep 5. Stages with no local STAGE row are not inserted.
	 */
	public void downSyncStage(List<int[]> stageTriplets) {
		Log.d(TAG, "downSyncStage: ");
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (int[] triplet : stageTriplets) {
			String sql = "Select paid, acquired_keys from STAGE where stage_id = "
					+ triplet[0];
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToNext()) {
				int currPaid = cursor.getInt(0);
				int currAcquiredKeys = cursor.getInt(1);

				ContentValues values = new ContentValues();
				values.put("paid", Math.max(currPaid, triplet[1]));
				values.put("acquired_keys", Math.max(currAcquiredKeys, triplet[2]));
				// last_update is refreshed for every matched stage, even when neither value grows.
				values.put("last_update", System.currentTimeMillis());
				db.update("STAGE", values, "stage_id=" + triplet[0], null);
			}

			cursor.close();
		}
	}

	public void downSyncRecords(List<Record> records) {
		Log.d(TAG, "downSyncRecords:" + records.size());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (Record record : records) {
			String sql = "Select * from LEVEL where level_id = "
					+ record.levelID;
			Cursor cursor = db.rawQuery(sql, null);
			int currentMaxScore = cursor.moveToNext() ? cursor.getInt(6) : record.score;
			cursor.close();

			// Only a higher server score overwrites the local one and marks the level passed.
			// Index 6 is read as the current max score from the LEVEL row; a level with no LEVEL
			// row is skipped.
			if (record.score > currentMaxScore) {
				ContentValues values = new ContentValues();
				values.put("max_score", record.score);
				values.put("passed", 1);
				values.put("last_update", System.currentTimeMillis());
				db.update("LEVEL", values, "level_id=" + record.levelID, null);
			}
		}
	}

	/**
	 * Groups all results not yet uploaded into one summary per level. Each holds the game count,
	 * sums of the outcome flags, score, steps, duration and collected, the best score, and removal
	 * totals per tile type. Nothing is sent when there are no unsent rows, and rows stay unsent
	 * until an UpSyncResponse arrives.
	 */
	private void upSyncRecords() {
		Log.d(TAG, "upSyncRecords");
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "Select level_id, count(*), sum(passed), "
				+ "sum(first_pass), sum(abandoned), "
				+ " sum(score), sum(steps), "
				+ "sum(duration), sum(collected), max(score), "
				+ "sum(coins), sum(diamonds), sum(rubies), sum(sapphires), sum(mines) "
				+ "from GAME_RESULT where up_synced = 0 group by level_id ";


		Cursor cursor = db.rawQuery(sql, null);
		List<GameResultSummary> summaries = new ArrayList<GameResultSummary>();
		while (cursor.moveToNext()) {
			GameResultSummary summary = new GameResultSummary();
			summary.levelID = cursor.getInt(0);
			summary.count = cursor.getInt(1);
			summary.passed = cursor.getInt(2);
			summary.first_pass = cursor.getInt(3);
			summary.abandoned = cursor.getInt(4);
			summary.score = cursor.getInt(5);
			summary.steps = cursor.getInt(6);
			summary.duration = cursor.getInt(7);
			summary.collected = cursor.getInt(8);
			summary.maxScore = cursor.getInt(9);
			
			// Indexes 10 to 14 follow the order of the sum() terms in the query, so editing the
			// SELECT list means shifting these indexes.
			summary.removedTilesCount.put(Tile.Type.COIN, cursor.getInt(10));
			summary.removedTilesCount.put(Tile.Type.DIAMOND, cursor.getInt(11));
			summary.removedTilesCount.put(Tile.Type.RUBY, cursor.getInt(12));
			summary.removedTilesCount.put(Tile.Type.SAPPHIRE, cursor.getInt(13));
			summary.removedTilesCount.put(Tile.Type.MINE, cursor.getInt(14));
			
			summaries.add(summary);
		}
		cursor.close();

		if (summaries.size() > 0) {
			Request request = RequestFactory.createUpSyncRequest(summaries);
			this.agent.submitAsyncRequest(request);
		}
	}

	/**
	 * Failures are only logged. Unsent results keep their flag and are gathered again by the next
	 * upSyncRecords call.
	 */
	@Override
	public void onException(Request request, Exception e) {
		// ignore
		Log.w(TAG, "onException: " + e);
	}

	/**
	 * Adds lives with no cap, so 4 plus 3 stores 7. Reaching 5 or more cancels the pending refill
	 * timer. Listeners receive the amount added, not the new total.
	 */
	public synchronized void addLife(int newLives) {
		int life = settings.getInt(Parameter.LIFE, 5);

		life += newLives;

		settings.edit().putInt(Parameter.LIFE, life).commit();

		if (life >= 5 && lifeTimer != null) {
			lifeTimer.cancel();
			lifeTimer = null;
		}

		for (LifeListener listener : lifeListeners) {
			listener.onNewLife(newLives);
		}
	}

	/**
	 * Spends one life when any are left and starts a refill timer if none is pending. The log
	 * shows the count before the deduction, so it prints lives=3 when 2 remain.
	 */
	public synchronized boolean deductLife() {
		boolean result = false;

		int life = settings.getInt(Parameter.LIFE, 5);

		if (life > 0) {
			result = true;
			settings.edit().putInt(Parameter.LIFE, life - 1).commit();

			if (life <= 5 && lifeTimer == null) {
				startLifeTimer();
			}
			Log.d(TAG, "deductLife: lives=" + life);
		} else {
			Log.d(TAG, "deductLife: not enough lives");
		}

		return result;
	}

	/**
	 * The start time is saved before scheduling so that getNextLifeSchedule and initLife can work
	 * out the remaining delay. The task runs once, LIFE_PERIOD after now.
	 */
	private void startLifeTimer() {
		settings.edit()
				.putLong(Parameter.LIFE_TIMER_START, System.currentTimeMillis())
				.commit();
		this.lifeTimer = new Timer();
		this.lifeTimer.schedule(new LifeTimerTask(), LIFE_PERIOD);
	}

	/**
	 * Reading the count also restarts refilling when lives are below 5 and no timer is pending.
	 */
	public int getLifeCount() {
		int lifeCount = settings.getInt(Parameter.LIFE, 5);

		if (lifeCount < 5 && lifeTimer == null) {
			initLife();
		}

		return lifeCount;
	}

	/**
	 * Milliseconds until the next life, never below 0, and 0 when no timer is pending. A timer
	 * started 600000 ms ago gives 900000 - 600000 = 300000.
	 */
	public long getNextLifeSchedule() {
		long remainingTime = 0L;

		if (lifeTimer == null) {
			remainingTime = 0L;
		} else {
			long lifeTimerStart = settings.getLong(Parameter.LIFE_TIMER_START,
					0);
			long now = System.currentTimeMillis();
			remainingTime = LIFE_PERIOD - (now - lifeTimerStart);

			if (remainingTime < 0) {
				remainingTime = 0L;
			}
		}

		return remainingTime;
	}

	/**
	 * Credits the whole periods elapsed since the stored start, caps lives at 5, then schedules
	 * the rest of the partial period. With 2 lives and a start 2100000 ms ago, 2100000 / 900000
	 * gives 2 new lives, so 4 are stored. Remaining is 900000 - (2100000 - 1800000) = 600000 ms,
	 * and the stored start becomes now - 300000. With no stored start, lives go straight to 5.
	 */
	private void initLife() {
		int life = settings.getInt(Parameter.LIFE, 5);
		long lifeTimerStart = settings.getLong(Parameter.LIFE_TIMER_START, 0);

		if (life < 5) {
			int remainingTime = 0;
			long now = System.currentTimeMillis();
			int newLifes;
			if (lifeTimerStart > 0) {
				newLifes = (int) ((now - lifeTimerStart) / LIFE_PERIOD);
				remainingTime = LIFE_PERIOD
						- (int) (now - lifeTimerStart - newLifes * LIFE_PERIOD);
			} else {
				newLifes = 5;
			}

			life = Math.min(life + newLifes, 5);
			settings.edit().putInt(Parameter.LIFE, life).commit();

			// re-schedule timer
			if (life < 5) {
				long newLifeTimerStart = remainingTime + now - LIFE_PERIOD;
				settings.edit()
						.putLong(Parameter.LIFE_TIMER_START, newLifeTimerStart)
						.commit();
				this.lifeTimer = new Timer();
				Log.d(TAG, "initLife: life=" + life + ", now=" + now
						+ ", lifeTimerStart=" + lifeTimerStart
						+ ", remainingTime=" + remainingTime);
				// Like startLifeTimer this schedule runs once. Each run sets lifeTimer to null
				// and starts the next one-shot timer while below the cap.
				this.lifeTimer.schedule(new LifeTimerTask(), remainingTime);
			}
		}

		Log.d(TAG, "initLife: " + life + ", lifeTimerStart=" + lifeTimerStart);
	}

	/**
	 * Under the application's monitor it clears lifeTimer, adds one life if below 5, and starts
	 * the next period while still below 5. Listeners hear of one new life on every run, even when
	 * the count was already 5.
	 */
	private class LifeTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (WordPursuitApplication.this) {
				lifeTimer = null;

				int life = settings.getInt(Parameter.LIFE, 5);

				if (life < 5) {
					life++;
					settings.edit().putInt(Parameter.LIFE, life).commit();
				}

				if (life < 5) {
					startLifeTimer();
				}

				for (LifeListener listener : lifeListeners) {
					listener.onNewLife(1);
				}
			}
		}
	}

	/**
	 * Joins the prefix with publicKeySuffix and decodes the result through susun. Any decoding
	 * error is logged and null is returned, so callers must handle null.
	 */
	public String getPublicKey() {
		String publicKeyPrefix = "rgdwUzrCY4oq+z2Y5mQVoRzU9u5YDHl6CcPK2hHCG4xXza8YWWF1HbJLYWkPCoCBFBaMDng5gUCKTEjTLbLlxx+H9chfjk3qitYPftbXki98ipHW68fOTHcgJsKfYXBzQmQ4AJbJEH32Lbk4QWIb/EixbRc5SZrkfl71EEhQLJ7+HBt5MR/ZFgefjfBolGU61rIyv06TvkWJzyU8vbfZI+H7uMihtwahdWohjFlE17KhyAl17nxRNlYVlug";
		String s;
		try {
			s = susun(publicKeyPrefix + publicKeySuffix);
		} catch (Exception e) {
			Log.w(TAG, "getPublicKey error: ", e);
			s = null;
		}

		return s;
	}

	// XORs the Base64-decoded input with a key stream from a fixed-seed Random
	private String susun(String encoded) throws Base64DecoderException,
			UnsupportedEncodingException {
		byte[] decoded = Base64.decode(encoded);
		byte[] plain = new byte[decoded.length];
		// A fixed seed yields the same byte stream on every run, so the same input always produces
		// the same output.
		Random rand = new Random(747483L);
		byte[] keyStream = new byte[plain.length];
		rand.nextBytes(keyStream);
		for (int i = 0; i < decoded.length; i++) {
			plain[i] = (byte) (decoded[i] ^ keyStream[i]);
		}

		String result = new String(plain, "ASCII");
		return result;
	}
}
