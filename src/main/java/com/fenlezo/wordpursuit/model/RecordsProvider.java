/*
 * Serves per-level leaderboards from the LEVEL_SCORE table and merges in the local player's best
 * passed score from LEVEL. refreshRecord sends an asynchronous request carrying the last refresh
 * time and the current 50th-best score. onResponse stores the returned rows, except the player's
 * own, and records the refresh time in the application's recordsTimestamp map. It then notifies
 * the observer that the latest refreshRecord call saved in the shared receiver field.
 */
package com.fenlezo.wordpursuit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlezo.wordpursuit.app.RequestFactory;
import com.fenlezo.wordpursuit.app.ServerAgent;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.app.WordPursuitDBHelper;
import com.fenlezo.wordpursuit.message.Record;
import com.fenlezo.wordpursuit.message.RecordsRequest;
import com.fenlezo.wordpursuit.message.RecordsResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordsProvider implements ServerCallback {
	WordPursuitDBHelper dbHelper;
	RecordsObserver receiver;
	String facebookID;
	WordPursuitApplication application;
	private static String TAG = "wp.RecordsProvider";

	public RecordsProvider(WordPursuitDBHelper dbHelper, String fid) {
		this.dbHelper = dbHelper;
		facebookID = fid;
		application = WordPursuitApplication.getInstance();
	}

	public List<Record> getRecords(int levelID) {
		Log.d(TAG, "getRecords: levelID=" + levelID);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "Select facebook_id, user_name, score, last_update from LEVEL_SCORE where level_id=? ";
		sql += " order by score desc limit 50";
		Cursor cursor = db.rawQuery(sql, new String[] { levelID + "" });
		// A set makes records that are equal under Record's own equality appear once; the list is
		// then ordered by Record's natural ordering.
		Set<Record> recordSet = new HashSet<Record>();
		while (cursor.moveToNext()) {
			Record record = new Record(cursor.getString(0), cursor.getString(1),
					levelID, cursor.getInt(2), cursor.getLong(3));
			recordSet.add(record);
		}
		cursor.close();
		Record myRecord = getMyRecord(levelID);
		// The player's own entry is added only for a passed level with a positive score, so the
		// result can hold up to 51 records.
		if (myRecord != null && myRecord.score > 0)
			recordSet.add(myRecord);
		List<Record> recordList = new ArrayList<Record>(recordSet);
		Collections.sort(recordList);
		return recordList;
	}

	private Record getMyRecord(int levelID) {
		Log.d(TAG, "getMyRecord: levelID=" + levelID);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No row matches until the level is passed, so getMyRecord returns null for unpassed
		// levels.
		String sql = "Select max_score, last_update from LEVEL where level_id=? and passed=1";
		Cursor cursor = db.rawQuery(sql, new String[] { levelID + "" });
		Record myRecord = null;
		if (cursor.moveToNext()) {
			myRecord = new Record(application.getFacebookID(), application
					.getUserName(), levelID, cursor.getInt(0), cursor.getLong(1));
			myRecord.facebookID = application.getFacebookID();
		}
		cursor.close();
		return myRecord;
	}

	/**
	 * Always returns null; the fresh data reaches the caller through receiver.onRecordsRefreshed
	 * after the table is updated.
	 */
	public List<Record> refreshRecord(int levelID, RecordsObserver receiver,
			long lastTimestamp) {
		Log.d(TAG, "refreshRecord: levelID=" + levelID + ", lastTimestamp="
				+ lastTimestamp);
		this.receiver = receiver;
		// first find the last value (score) of the top50 list
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int min = 0;
		String sql = "select min(x.score), count(*) from (Select score from LEVEL_SCORE where level_id=? ";
		sql += " order by score desc limit 50) x";
		Cursor cursor = db.rawQuery(sql, new String[] { levelID + "" });
		// min stays 0 unless the level has a full 50 stored scores. For example, 30 rows give 0,
		// while 50 rows whose lowest score is 420 give 420.
		if (cursor.moveToNext() && cursor.getInt(1) == 50)// check if there are
															// exactly 50
															// records
			min = cursor.getInt(0);
		cursor.close();
		RecordsRequest req = RequestFactory.createRecordsRequest(levelID,
				lastTimestamp, min);
		ServerAgent agent = new ServerAgent(this);
		agent.submitAsyncRequest(req);
		// the response will be processed in onResponse() and observer's
		// onRecordsRefreshed callback would be invoked
		return null;
	}

	/**
	 * Returns 0 when this level has not been refreshed since the application object was created.
	 */
	public long getLastRecordTimestamp(int levelID) {
		Long time = application.recordsTimestamp.get(levelID);
		if (time == null)
			return 0;
		else
			return time;
	}

	// ------------------ implementation of ServerCallback interface

	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: ");
		// The cast assumes every answer sent to this callback is a RecordsResponse.
		RecordsResponse recResp = (RecordsResponse) resp;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stays -1 if the response is empty or holds only the player's own records, so the
		// timestamp is then stored under -1.
		int levelID = -1;
		for (Record record : recResp.getRecords()) {
			// The player's own entries are skipped because getRecords builds them from the LEVEL
			// table.
			if (!record.facebookID.equals(application.getFacebookID())) {
				levelID = record.levelID;
				// One ContentValues is reused, but every key is overwritten on each pass, so
				// nothing carries over between records.
				values.put("level_id", record.levelID);
				values.put("facebook_id", record.facebookID);
				values.put("user_name", record.userName);
				values.put("score", record.score);
				values.put("last_update", record.timestamp);
				// first try the insert, if not succeed try the update
				try {
					db.insertOrThrow("LEVEL_SCORE", null, values);
				} catch (SQLException e) {
					db.update("LEVEL_SCORE", values,
							"level_id=? and facebook_id=?", new String[] {
									record.levelID + "", record.facebookID });
				}
			}
		}
		// now update the last record timestamp
		application.recordsTimestamp.put(levelID, System.currentTimeMillis());
		if (receiver != null)
			receiver.onRecordsRefreshed();

	}

	@Override
	public void onException(Request request, Exception e) {

		Log.w(TAG, "onException: " + e);
		// The observer is notified even on failure, with LEVEL_SCORE and the refresh timestamp
		// left unchanged.
		if (receiver != null)
			receiver.onRecordsRefreshed();

	}
}
