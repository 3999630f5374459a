/*
 * A row and column cell position on the game grid, with equality by value and a test for
 * adjacency.
 */
package com.fenlezo.wordpursuit.model;

import java.io.Serializable;

public class Coordinate implements Serializable{	
	
	private static final long serialVersionUID = 9160338303404782197L;
	public int row;
	public int col;
	public Coordinate(int row, int col){
		this.row = row;
		this.col = col;
	}
	
	@Override
	public boolean equals(Object obj){
		// Two coordinates are equal when both row and col match; null or any other type gives
		// false.
		if(obj != null && obj instanceof Coordinate){
			Coordinate that = (Coordinate)obj;
			return this.row == that.row && this.col == that.col;
		}
		else {
			return false;
		}
	}
	
	//A coordinate is not its own neighbour
	public boolean isNeighbour(Coordinate that){
		if(that == null || this.equals(that)){
			return false;
		}
		else{
			// All eight surrounding cells count as neighbours, diagonals included. For example,
			// (2,3) and (3,4) are neighbours, but (2,3) and (4,3) are not because their rows
			// differ by 2.
			return (Math.abs(this.row - that.row) <= 1) && (Math.abs(this.col - that.col) <= 1);
		}
	}
}
