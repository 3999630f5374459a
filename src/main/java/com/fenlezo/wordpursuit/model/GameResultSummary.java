/*
 * Serializable holder of per-level figures: counts of plays, passes, first passes and
 * abandonments, score and its maximum, duration, steps, collected count, and a per-type removal
 * map that starts empty. toString prints only level, count, passed, score and duration, each
 * ending in a semicolon.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GameResultSummary implements Serializable {

	private static final long serialVersionUID = 1903593964386298047L;

	public int levelID;
	public int count;
	public int passed;
	public int first_pass;
	public int score;
	public int maxScore;
	public int duration;
	public int steps;
	public int collected;
	public int abandoned;
	public Map<Tile.Type,Integer> removedTilesCount = new HashMap<Tile.Type,Integer>();
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("levelID=").append(levelID).append(";");
		sb.append("count=").append(count).append(";");
		sb.append("passed=").append(passed).append(";");
		sb.append("score=").append(score).append(";");
		sb.append("duration=").append(duration).append(";");
		return sb.toString();
	}
}
