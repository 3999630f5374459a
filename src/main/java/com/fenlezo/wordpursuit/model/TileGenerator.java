/*
 * Produces board tiles from one seeded Random, so the same seed and the same call sequence yield
 * the same tiles. getRandomType picks a type by weight. For usable types, getRandomLetter then
 * picks a letter from fixed frequencies that sum to 1. The default weights cover six types and
 * total 41. setTileRelativeProbability replaces them and recomputes the total.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class TileGenerator implements Serializable {
	private static final long serialVersionUID = -8789596836634091006L;

	Random random;
	Map<Tile.Type, Float> tileRelativeProbabilities;
	TreeMap<String, Float> letterProbabilities;
	/**
	 * Sum of the current weights, used to normalise each weight into a share of [0, 1).
	 */
	float totalTileRelProb;

	public TileGenerator(long seed) {
		tileRelativeProbabilities = new TreeMap<Tile.Type, Float>();
		letterProbabilities = new TreeMap<String, Float>();

		random = new Random(seed);
		letterProbabilities.put("A", 0.075f);
		letterProbabilities.put("B", 0.015f);
		letterProbabilities.put("C", 0.030f);
		letterProbabilities.put("D", 0.045f);
		letterProbabilities.put("E", 0.115f);
		letterProbabilities.put("F", 0.020f);
		letterProbabilities.put("G", 0.025f);
		letterProbabilities.put("H", 0.060f);
		letterProbabilities.put("I", 0.065f);
		letterProbabilities.put("J", 0.005f);
		letterProbabilities.put("K", 0.010f);
		letterProbabilities.put("L", 0.040f);
		letterProbabilities.put("M", 0.025f);
		letterProbabilities.put("N", 0.065f);
		letterProbabilities.put("O", 0.070f);
		letterProbabilities.put("P", 0.020f);
		letterProbabilities.put("Q", 0.005f);
		letterProbabilities.put("R", 0.060f);
		letterProbabilities.put("S", 0.065f);
		letterProbabilities.put("T", 0.085f);
		letterProbabilities.put("U", 0.030f);
		letterProbabilities.put("V", 0.010f);
		letterProbabilities.put("W", 0.025f);
		letterProbabilities.put("X", 0.005f);
		letterProbabilities.put("Y", 0.025f);
		letterProbabilities.put("Z", 0.005f);

		tileRelativeProbabilities.put(Tile.Type.REGULAR, 30f);
		tileRelativeProbabilities.put(Tile.Type.DOUBLER, 3f);
		tileRelativeProbabilities.put(Tile.Type.TRIPLER, 2f);
		tileRelativeProbabilities.put(Tile.Type.COIN, 3f);
		tileRelativeProbabilities.put(Tile.Type.ADD, 1f);
		tileRelativeProbabilities.put(Tile.Type.MINE, 2f);

		totalTileRelProb = 0f;
		for (Tile.Type type : tileRelativeProbabilities.keySet()) {
			totalTileRelProb += tileRelativeProbabilities.get(type);
		}
	}
	
	/**
	 * Keeps the caller's map itself, so later edits to that map are not reflected in the stored
	 * total.
	 */
	public void setTileRelativeProbability(Map<Tile.Type, Float> probabilities) {
		this.tileRelativeProbabilities = probabilities;

		totalTileRelProb = 0f;
		for (Tile.Type type : tileRelativeProbabilities.keySet()) {
			totalTileRelProb += tileRelativeProbabilities.get(type);
		}		
	}

	public Tile getRandomTile(Tile.Type type) {
		Tile tile;
		if (type.usable) {
			String letter = getRandomLetter();
			tile = new Tile(type, letter);
		}
		else {
			tile = new Tile(type);
		}

		return tile;
	}

	public Tile getRandomTile() {
		return getRandomTile(getRandomType());
	}

	/**
	 * Lays the weights end to end over [0, 1) in map iteration order and returns the type whose
	 * interval holds r. With the defaults, REGULAR covers [0, 30/41 ≈ 0.732), so r = 0.5 yields
	 * REGULAR.
	 */
	public Tile.Type getRandomType() {
		float r = random.nextFloat();
		float start = 0f;

		Tile.Type result = null;
		for (Tile.Type type : tileRelativeProbabilities.keySet()) {
			float prob = tileRelativeProbabilities.get(type) / totalTileRelProb;
			float end = start + prob;
			if ( r >= start && r < end) {				
				result = type;
				break;
			}

			start = end;
		}

		// Covers r landing past the last interval when rounding leaves the cumulative sum below 1,
		// and also an empty weight map.
		if (result == null) {
			result = Tile.Type.REGULAR;
		}

		return result;
	}

	/**
	 * The frequencies are walked in alphabetical order. Example: A ends at 0.075 and B at 0.090,
	 * so r = 0.08 yields "B".
	 */
	public String getRandomLetter() {
		float r = random.nextFloat();
		float start = 0f;

		String result = "";
		for (String letter : letterProbabilities.keySet()) {
			float prob = letterProbabilities.get(letter);
			float end = start + prob;
			if ( r >= start && r < end) {
				result = letter;
				break;
			}
			
			start = end;
		}

		// Rounding can leave r beyond the final cumulative end, in which case the last key, "Z",
		// is used.
		if (result.isEmpty()) {
			result = letterProbabilities.lastKey();
		}

		return result;
	}
}
