/*
 * Serializable record of one level attempt: outcome, score, steps, duration, collected count,
 * abandonment, target kind and per-type removal counts. toString prints only level, passed, score,
 * steps, duration and abandoned, as a bracketed comma-separated list.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;
import java.util.Map;

public class GameResult implements Serializable {
	
	private static final long serialVersionUID = -1165574975964412523L;
	
	public int levelId;
	public boolean passed;
	public int score;
	public int steps;
	public int duration;
	public int collected;
	public boolean abandoned;
	public Game.TargetType targetType;
	public Map<Tile.Type, Integer> removedTilesCount;
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append("levelID=").append(levelId).append(",");
		sb.append("passed=").append(passed).append(",");
		sb.append("score=").append(score).append(",");
		sb.append("steps=").append(steps).append(",");
		sb.append("duration=").append(duration).append(",");
		sb.append("abandoned=").append(abandoned).append("]");
		return sb.toString();
	}

}
