/*
 * Builds the game's local SQLite database on first open and seeds it from tab-separated asset
 * files. On an upgrade it adds only the stages and levels that are not yet stored. onCreate
 * creates the tables, then seeds stages, then the levels of those stages, then achievement ranks.
 * onUpgrade repeats the stage and level seeding and, when upgrading from version 1, adjusts two
 * achievement rows. populateStages returns the STAGE row count taken before it inserts anything,
 * and populateLevels starts from that stage id, so the two must run in that order.
 */
package com.fenlezo.wordpursuit.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WordPursuitDBHelper extends SQLiteOpenHelper {
  
// use static String for DB name
   private static final String DATABASE_NAME = "WordPopDB";

   private static String TAG = "wp.DBHelper";
   /**
    * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with the stored and
    * new versions.
    */
   private static final int DATABASE_VERSION = 2;
   /**
    * Kept so each populate method can open files from the app's assets.
    */
   Context context;
  
// Below the constructor of the class
public  WordPursuitDBHelper(Context context ) {

    super( context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
}

// called once
@Override
public void onCreate(SQLiteDatabase db) {
    createTables(db);
    populateTables(db);
    Log.i(TAG, "Done Creating tables");
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "onUpgrade: from ver=" + oldVersion + " to ver=" + newVersion);
    // Only levels for new stages are loaded. For example, with 3 stored stages and stages.txt
    // listing ids 0 to 4, stages 3 and 4 are inserted, and then levels.3.txt and levels.4.txt are
    // read.
    int nextStageId = populateStages(db);
    populateLevels(db, nextStageId);
    
    // Version 1 databases drop the Facebook rank with index 2 and set the reward of the Facebook
    // rank with index 1 to 10.
    if (oldVersion == 1) {
        Log.i(TAG, "delete facebook rank 2");
        db.delete("ACHIEVEMENT_RANK", "stream='Facebook' and rank_index=2", null);
        ContentValues values = new ContentValues();
        values.put("reward", "10");
        db.update("ACHIEVEMENT_RANK", values, "stream='Facebook' and rank_index=1", null);
    }
    
}
/**
 * Every statement uses "if not exists", so running this against existing tables does not fail. The
 * composite keys on LEVEL_SCORE, ACHIEVEMENT_RANK, FRIEND and DICTIONARY make a repeated key fail
 * insertOrThrow.
 */
private void createTables(SQLiteDatabase db) {
    Log.i(TAG, "Creating tables");
    // create tables, create indexes etc
    String query;
    query = "Create table if not exists STAGE " +
        "(stage_id integer primary key, locked integer, acquired_keys integer, paid integer, last_update integer)";
    db.execSQL(query);
    query = "Create table if not exists LEVEL " +
        "(level_id integer primary key, passed integer, min_score integer,min_steps integer,min_duration integer,min_collected integer,max_score integer,max_steps integer,max_duration integer,max_collected integer,last_update integer,locked integer,stage_id integer)";
    db.execSQL(query);
    // Covers lookups of a stage's levels by stage_id, optionally narrowed by level_id.
    query = "Create  INDEX if not exists LEVEL_X on LEVEL (stage_id, level_id)";
    db.execSQL(query);
    query = "Create table if not exists LEVEL_SCORE " +
        "(level_id integer, facebook_id String, user_name String, score integer, last_update integer, primary key (level_id, facebook_id))";
    db.execSQL(query);
    query = "Create table if not exists GAME_RESULT " +
        "(game_result_key integer primary key autoincrement, play_timestamp integer, level_id integer, passed integer," +
        "score integer,steps integer,duration integer,collected integer,first_play integer,first_pass integer,abandoned integer," +
        "coins integer,diamonds integer,rubies integer,sapphires integer,mines integer,up_synced integer)";
    db.execSQL(query);
 
    query = "Create table if not exists MEMO " +
        "(memo_key integer primary key autoincrement, memo_timestamp integer, memo_type String, " +
        "message String, sender_name String, sender_id String, sender_install_key, item_count integer, item_type String, stage_id integer, acted integer)";
    db.execSQL(query);
    query = "Create table if not exists ACHIEVEMENT_RANK " +
        "(stream String, rank_index integer, rank_name String, description String, target integer, reward integer, reward_unit String, collected integer, primary key (stream, rank_index))";
    db.execSQL(query);
    query = "Create table if not exists FRIEND " +
        "(friend_id String, primary key (friend_id))";
    db.execSQL(query);
    query = "Create table if not exists DICTIONARY " +
        "(word String, primary key (word))";
    db.execSQL(query);
}
/**
 * Stages must be inserted before levels, because populateLevels reads max(stage_id) to decide
 * which level files to load.
 */
private void populateTables(SQLiteDatabase db) {
    int nextStageId = populateStages(db);
    populateLevels(db, nextStageId);
    populateAchievements(db);
}
/**
 * Inserts each line of the asset as one word. A repeated word makes insertOrThrow throw. The catch
 * ends the load there, and words already inserted stay.
 */
private void populateDictionary(SQLiteDatabase db) {
    Log.d(TAG, "populateDictionary - begin");
    try {
        int count = 0;
        InputStream is = context.getAssets().open("dictionary_long.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            // process the line
            ContentValues values = new ContentValues();
            values.put("word", line);
            db.insertOrThrow("DICTIONARY", null, values);
            count++;
            // Logs progress every 1000 words, for example at rows 1000 and 2000.
            if (count % 1000 == 0) {
                Log.d(TAG, "populateDictionary - reading row: " + count);
            }
        }
        br.close();
        is.close();
        
        Log.d(TAG, "populateDictionary - done: " + count + " words");
        
    } catch (Exception e) {
        Log.e(TAG, "populateDictionary - error", e);
    }
}
/**
 * Each line must hold eight tab-separated fields: stream, rank index, name, description, target,
 * reward, reward unit and collected. Fields 1, 4, 5 and 7 are parsed as integers. A short line, a
 * bad number or a repeated (stream, rank_index) pair throws. That stops the rest of the file, and
 * rows already inserted are kept.
 */
private void populateAchievements(SQLiteDatabase db) {
    Log.d(TAG, "populateAchievements");
    try {
        InputStream is = context.getAssets().open("achievements.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            // process the line
            String[] tokens = line.split("\t");
            ContentValues values = new ContentValues();
            values.put("stream", tokens[0]);
            values.put("rank_index", Integer.parseInt(tokens[1]));
            values.put("rank_name", tokens[2]);
            values.put("description", tokens[3]);
            values.put("target", Integer.parseInt(tokens[4]));
            values.put("reward", Integer.parseInt(tokens[5]));
            values.put("reward_unit", tokens[6]);
            values.put("collected", Integer.parseInt(tokens[7]));
            db.insertOrThrow("ACHIEVEMENT_RANK", null, values);

        }
        br.close();
        is.close();
        
        Log.d(TAG, "populateLevels - done");

    } catch (Exception e) {
        Log.e(TAG, "populateLevels - error", e);
    }
}
private int populateStages(SQLiteDatabase db) {
    // count(*) always yields one row, so the moveToNext result needs no check. On an empty table
    // nextId is 0, and every stage in the file is inserted.
    Cursor cursor = db.rawQuery("select count(*) from STAGE", null);
    cursor.moveToNext();
    int nextId = cursor.getInt(0);
    cursor.close();

    Log.d(TAG, "populateStages - begin");
    try (InputStream is = context.getAssets().open("stages.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
        String line;
        while ((line = br.readLine()) != null) {
            // process the line
            String[] tokens = line.split("\t");
            int stageId = Integer.parseInt(tokens[0]);
            // Ids below the stored row count are treated as already present. This matches only
            // stage ids numbered from 0 without gaps.
            if (stageId >= nextId) {
                ContentValues values = new ContentValues();
                values.put("stage_id", stageId);
                // Field 3 gives the stage's initial locked flag. Fields 1 and 2 are not read here.
                values.put("locked", Integer.parseInt(tokens[3]));
                values.put("acquired_keys", 0);
                values.put("paid", 0);
                values.put("last_update", System.currentTimeMillis());
                db.insertOrThrow("STAGE", null, values);
            }
        }
        
        Log.d(TAG, "populateStages - done");
        
    } catch (Exception e) {
        Log.e(TAG, "populateStages - error", e);
    }
    // This is the count taken before any insert, returned even if reading the file failed partway.
    return nextId;
}
private void populateLevels(SQLiteDatabase db, int nextStageId) {
    // The loop below covers nextStageId up to the highest stored stage id, inclusive. If
    // nextStageId is larger, no level file is read.
    Cursor cursor = db.rawQuery("select max(stage_id) from STAGE", null);
    int lastStageId = 0;
    if (cursor.moveToNext()) {
        lastStageId = cursor.getInt(0);
    }
    cursor.close();
    for (int stageId = nextStageId; stageId <= lastStageId; stageId++) {
        Log.d(TAG, "populateLevels - begin: stage id=" + stageId);
        // Each stage has its own levels.<id>.txt asset. A missing file or bad line is caught
        // inside the loop, so the next stage is still tried.
        try (InputStream is = context.getAssets().open("levels." + stageId + ".txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                // process the line
                String[] tokens = line.split("\t");
                // Lines need at least 16 fields: field 0 is the level id, field 14 the stage id
                // and field 15 the locked flag. The best and worst result columns all start at 0.
                int levelId = Integer.parseInt(tokens[0]);
                ContentValues values = new ContentValues();
                values.put("level_id", levelId);
                values.put("passed", 0);
                values.put("min_score", 0);
                values.put("min_steps", 0);
                values.put("min_duration", 0);
                values.put("min_collected", 0);
                values.put("max_score", 0);
                values.put("max_steps", 0);
                values.put("max_duration", 0);
                values.put("max_collected", 0);
                values.put("last_update", System.currentTimeMillis());
                values.put("locked", Integer.parseInt(tokens[15]));
                values.put("stage_id", Integer.parseInt(tokens[14]));
                // A level_id already in LEVEL throws here and abandons the rest of that stage's
                // file only.
                db.insertOrThrow("LEVEL", null, values);
                Log.d(TAG, "populateLevels - begin: insert level=" + levelId);
            }
            
            Log.d(TAG, "populateLevels - done");
            
        } catch (Exception e) {
            Log.e(TAG, "populateLevels - error", e);
        }
    }
}
 
}
