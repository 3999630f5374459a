/*
 * Receives Game events: cleared tiles with their coordinates, falling movements, limit increases
 * from ADD tiles, and game end.
 */
package com.fenlezo.wordpursuit.model;

import java.util.List;

public interface GameListener {
	public void onTilesRemoved(List<Coordinate> coordsToRemove, Tile[] removedTiles);
	public void onTilesRearranged(List<Movement> movements);
	public void onLimitAdded(Game.LimitType limitType, int amount);
	public void onGameEnded(Game game);
}
