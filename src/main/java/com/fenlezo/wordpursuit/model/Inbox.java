/*
 * Reads and deletes player memos stored in the MEMO table of the app's SQLite database. The two
 * read queries select the same nine columns in the same order, and initMemo turns the current
 * cursor row into a Memo by reading those columns by position. hasNewMemo only counts rows, so it
 * is true whenever any memo is still stored.
 */
package com.fenlezo.wordpursuit.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.app.WordPursuitDBHelper;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.Memo;

import java.util.ArrayList;
import java.util.List;

public class Inbox {
	WordPursuitDBHelper dbHelper;
	RecordsObserver receiver;
	WordPursuitApplication application;

	public Inbox(WordPursuitDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		application = WordPursuitApplication.getInstance();
	}

	public List<Memo> getMemos() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Memos come back oldest first by memo_timestamp; the column order here must match the
		// indexes initMemo reads.
		String query = "Select memo_key, memo_type, message, sender_name, sender_id, item_count, item_type, stage_id, sender_install_key from MEMO order by memo_timestamp";
		Cursor cursor = db.rawQuery(query, null);
		List<Memo> list = new ArrayList<Memo>();
		while (cursor.moveToNext()) {
			Memo memo = initMemo(cursor);
			list.add(memo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns null when no row has the given key.
	 */
	public Memo getMemo(int memoKey) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "Select memo_key, memo_type, message, sender_name, sender_id, item_count, item_type, stage_id, sender_install_key from MEMO where memo_key="
				+ memoKey;
		Cursor cursor = db.rawQuery(query, null);
		Memo memo = null;
		if (cursor.moveToNext()) {
			memo = initMemo(cursor);
		}
		cursor.close();
		return memo;
	}
	
	public void deleteMemo (int memoKey) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting a key that has no row removes nothing and does not fail.
		db.delete("MEMO", "memo_key=" +  memoKey, null);
	}
	
	/**
	 * Columns 0 to 8 must follow the select lists above; a null or empty type or item string
	 * leaves that field unset, while an unknown name makes valueOf throw IllegalArgumentException.
	 */
	private Memo initMemo (Cursor cursor) {
		Memo memo = new Memo();
		memo.setMemoKey(cursor.getInt(0));
		if (cursor.getString(1) != null && !cursor.getString(1).equals(""))
			memo.setMemoType(Memo.Type.valueOf(cursor.getString(1)));
		memo.setMessage(cursor.getString(2));
		memo.setSenderName(cursor.getString(3));
		memo.setSenderFacebookID(cursor.getString(4));
		memo.setItemCount(cursor.getInt(5));
		if (cursor.getString(6) != null && !cursor.getString(6).equals(""))
			memo.setItem(Item.valueOf(cursor.getString(6)));
		memo.setStageID(cursor.getInt(7));
		memo.setSenderInstallKey(cursor.getInt(8));
		return memo;	
	}
	
	public boolean hasNewMemo() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so count is 0 only when the table is empty.
		String query = "Select count(*) from MEMO";
		Cursor cursor = db.rawQuery(query, null);
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0;
	}

}
