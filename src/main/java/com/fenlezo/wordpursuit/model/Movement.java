/*
 * Serializable record of a tile moving between two coordinates; serializing it needs the
 * Coordinate and Tile values to be serializable too.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;

public class Movement implements Serializable {
	private static final long serialVersionUID = 4867467881958681800L;
	public Coordinate from;
	public Coordinate to;
	public Tile tile;

	public Movement(Coordinate from, Coordinate to, Tile tile) {
		this.from = from;
		this.to = to;
		this.tile = tile;
	}
}
