package com.fenlezo.wordpursuit.model;

import java.util.Collections;
import java.util.List;

public class AchievementStream {
	private static final String TAG = "wp.Achievement";

	String name;
	List<AchievementRank> ranks;
	int achievedCount; // Total accumulation
	int currentAchievedCount; // Since last claim

	int actualRankIndex;
	
	public AchievementStream(List<AchievementRank> ranks, int achievedCount, String name, int currentAchievedCount){
		// Sorts the caller's list in place, so the list passed in is reordered as well.
		Collections.sort(ranks);
		
		this.name = name;
		this.ranks = ranks;
		this.achievedCount = achievedCount;
		this.currentAchievedCount = currentAchievedCount;
		
		calculateActualRankIndex();
	}
	
	public AchievementStream(List<AchievementRank> ranks, int achievedCount, String name){
		// With no separate current count, the total is used for both counts.
		this(ranks, achievedCount, name, achievedCount);
	}
	
	public int getRankCount(){
		return ranks.size();
	}

	/**
	 * Keeps the rankIndex of the last rank whose target is met, and stays 0 if none is met. This
	 * relies on ranks being sorted first.
	 */
	private void calculateActualRankIndex(){
		for(AchievementRank rank : ranks){
			if(achievedCount >= rank.getTarget()){
				actualRankIndex = rank.rankIndex;
			}
		}
	}
	
	//To support combo honor, a count may map to seq of ranks. In which case, pick the first rank that's not collected.
	//If all collected, the last one of them.
	private int getCurrentRankIndex(){
		int i;
		for(i=0; i<actualRankIndex; i++){
			if(!ranks.get(i).isRewardCollected()){
				break;
			}
		}
		if(i>actualRankIndex){
			i = actualRankIndex;
		}
		return i;
	}
	
	public AchievementRank getCurrentRank(){
		int rankIndex = getCurrentRankIndex();
		// Throws when the stream has no ranks, because index 0 is then out of range.
		return ranks.get(rankIndex);
	}

	//Might be null
	public AchievementRank getNextRank(){
		// Null when the current rank is the last one in the list.
		int rankIndex = getCurrentRankIndex() + 1;
		if(rankIndex < ranks.size()){
			return ranks.get(rankIndex);	
		}
		else{
			return null;
		}
	}
	
	public String getName() {
		return name;
	}

	public int getAchievedCount() {
		return achievedCount;
	}

	public int getCurrentAchievedCount() {
		return currentAchievedCount;
	}

	
}
