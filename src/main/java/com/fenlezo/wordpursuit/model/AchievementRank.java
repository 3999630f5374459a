package com.fenlezo.wordpursuit.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.message.Item;

/**
 * One rank within an achievement stream, loaded from a row of ACHIEVEMENT_RANK. Ranks sort by
 * rankIndex, and collecting a reward marks the row collected in the database and credits the coins
 * to the application.
 */
public class AchievementRank implements Comparable<AchievementRank> {
	int rankIndex;
	String name;
	String description;
	int target;
	int reward;
	Item rewardUnit;
	boolean rewardCollected;
	
	String streamName;
	
	/**
	 * Does nothing if the reward was already collected, so repeated calls never credit coins
	 * twice. The row is found by stream name together with rankIndex, the index passed as a
	 * string. A reward unit other than silver or gold, including null, is marked collected without
	 * crediting anything.
	 */
	public void collectReward(){
		if(!rewardCollected){
			WordPursuitApplication app = WordPursuitApplication.getInstance();
			SQLiteDatabase db = app.dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("collected", 1);
			db.update("ACHIEVEMENT_RANK", values, "stream=? and rank_index=?", new String[]{streamName, rankIndex + ""});
			
			if(rewardUnit == Item.SILVER_COIN){
				app.addSilverCoin(reward);				
			}
			else if(rewardUnit == Item.GOLD_COIN){
				app.addGoldCoin(reward);
			}
			
			rewardCollected = true;
		}		
	}

	public int getRankIndex(){
		return rankIndex;
	}
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getTarget() {
		return target;
	}

	public int getReward() {
		return reward;
	}

	public Item getRewardUnit() {
		return rewardUnit;
	}

	public boolean isRewardCollected() {
		return rewardCollected;
	}

	@Override
	public int compareTo(AchievementRank that) {
		// The ordering is ascending by rankIndex, which AchievementStream uses to sort its ranks.
		// Rank 2 compared with rank 5 gives -3.
		return this.rankIndex - that.rankIndex;
	}
}
