/*
 * Builds the player's achievement streams by pairing each achieved count with that stream's ranks
 * from the ACHIEVEMENT_RANK table. initStreams takes the counts from aggregate sums over the
 * GAME_RESULT table and from counters kept in the application settings. For each of the thirteen
 * named streams it loads the rank rows and wraps them in an AchievementStream. getStreams returns
 * null until initStreams has run, and each later call to initStreams replaces the whole list.
 */
package com.fenlezo.wordpursuit.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlezo.wordpursuit.app.Parameter;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.app.WordPursuitDBHelper;
import com.fenlezo.wordpursuit.message.Item;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {
	private static String TAG = "wp.AchievementManager";
	WordPursuitApplication application = WordPursuitApplication.getInstance();
	
	WordPursuitDBHelper dbHelper = application.dbHelper;
	
	List<AchievementStream> streams;
	
	public synchronized void initStreams(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		//Calculate stream statistics
		
		String query = "Select count(*), sum(duration), sum(coins), sum(diamonds) + sum(sapphires) + sum(rubies), sum(passed) collected from GAME_RESULT";
		// An aggregate query with no GROUP BY returns a single row, so one moveToNext is enough to
		// reach the values. The column order here fixes the getInt indices that follow: sessions,
		// duration, coins, jewels and passes.
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToNext();
		int playSessions = cursor.getInt(0);
		// The summed duration is turned into whole hours by integer division, so 7199 gives 1 and
		// 7200 gives 2.
		int playTime = cursor.getInt(1)/3600;
		int silverCoins = cursor.getInt(2);
		int jewelries = cursor.getInt(3);
		int wins = cursor.getInt(4);

		// BoosterManager.consume increments these counters under the key formed by the booster's
		// name plus "_COUNT", for example "HAMMER_COUNT".
		int hammers = application.settings.getInt("HAMMER_COUNT", 0);
		int swappers = application.settings.getInt("SWAPPER_COUNT", 0);
		int bombs = application.settings.getInt("BOMB_COUNT", 0);
		int nukes = application.settings.getInt("NUKE_COUNT", 0);
		
		cursor.close();

		
		int maxConsecutivePasses = application.settings.getInt(Parameter.MAX_CONSECUTIVE_PASS_COUNT, 0);
		int consecutivePasses = application.settings.getInt(Parameter.CONSECUTIVE_PASS_COUNT, 0);
		

		int maxWordLength = application.settings.getInt(Parameter.MAX_WORD_LENGTH, 0);
		int maxPoints = application.settings.getInt(Parameter.MAX_POINTS, 0);

		
		// The level runs from 0 to 2, and a like counts only when the connect flag is also set.
		// Connected and liked gives 2, while liked without a connection gives 0.
		int facebookLevel = 0;
		if(application.settings.getBoolean(Parameter.FACEBOOK_CONNECT, false)){
			facebookLevel ++;
			if(application.settings.getBoolean(Parameter.FACEBOOK_LIKE, false)){
				facebookLevel ++;
			}
		}
		
		streams = new ArrayList<AchievementStream>();
		streams.add(new AchievementStream(getRanks("Facebook"), facebookLevel, "Facebook"));
		streams.add(new AchievementStream(getRanks("PlaySessions"), playSessions, "PlaySessions"));
		streams.add(new AchievementStream(getRanks("PlayTime"), playTime, "PlayTime"));
		streams.add(new AchievementStream(getRanks("Wins"), wins, "Wins"));
		// This is the only stream built with the four-argument constructor. The best streak is the
		// achieved count and the current streak is the count since the last claim; every other
		// stream uses its total for both values.
		streams.add(new AchievementStream(getRanks("ConsecutiveWins"), maxConsecutivePasses, "ConsecutiveWins", consecutivePasses));
		streams.add(new AchievementStream(getRanks("WordLength"), maxWordLength, "WordLength"));
		streams.add(new AchievementStream(getRanks("Points"), maxPoints, "Points"));
		streams.add(new AchievementStream(getRanks("SilverCoins"), silverCoins, "SilverCoins"));

		streams.add(new AchievementStream(getRanks("Jewelry"), jewelries, "Jewelry"));
		streams.add(new AchievementStream(getRanks("Hammer"), hammers, "Hammer"));
		streams.add(new AchievementStream(getRanks("Bomb"), bombs, "Bomb"));
		streams.add(new AchievementStream(getRanks("Nuke"), nukes, "Nuke"));
		streams.add(new AchievementStream(getRanks("Swapper"), swappers, "Swapper"));

	}

	/**
	 * Reads every rank row for the named stream, in the order given by rank_index. A stream with
	 * no rows gets an empty list.
	 */
	private List<AchievementRank> getRanks(String stream){
		Log.d(TAG, "getRanks: stream=" + stream);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "Select rank_index, rank_name, description, target, reward, reward_unit, collected" +
				" from ACHIEVEMENT_RANK where stream=?" +
				"order by rank_index";
		
		Cursor cursor = db.rawQuery(query, new String[]{stream});
		List<AchievementRank> ranks = new ArrayList<AchievementRank>();
		while(cursor.moveToNext()){
			AchievementRank rank = constructRank(cursor, stream);
			ranks.add(rank);
		}
		cursor.close();
		return ranks;
	}
	
	/**
	 * The cursor columns are read by position, so this must match the select list in getRanks.
	 */
	private AchievementRank constructRank(Cursor cursor, String stream){
		AchievementRank rank = new AchievementRank();
		rank.streamName = stream;
		rank.rankIndex = cursor.getInt(0);
		rank.name = cursor.getString(1);
		rank.description = cursor.getString(2);
		rank.target = cursor.getInt(3);
		rank.reward = cursor.getInt(4);
		// If reward_unit is null or is not the name of an Item constant, valueOf throws. That
		// exception is swallowed, so rewardUnit stays null and the rank still loads.
		try{
			rank.rewardUnit = Item.valueOf(cursor.getString(5));
		}
		catch(Exception e){
		}
		// Only the stored value 1 counts as collected; 0 or any other value gives false.
		rank.rewardCollected = 1 == cursor.getInt(6);	
		
		return rank;
	}
	
	public List<AchievementStream> getStreams(){
		return streams;
	}
}
