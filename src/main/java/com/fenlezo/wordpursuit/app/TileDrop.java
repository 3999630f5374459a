/*
 * Slides tile views down to their target rows in steps, one step every 30 ms, until every tile has
 * reached its row. animate loops on the calling thread and sleeps between steps. lowerTiles posts
 * each step's layout params through the handler to apply them to the views.
 */
package com.fenlezo.wordpursuit.app;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class TileDrop implements Animatable {
	static long INTERVAL = 30;
	static int STEPS = 5;
	
	Handler handler;
	/**
	 * Maps each tile view to the row it must end on; its final top margin is tileSize times that
	 * row.
	 */
	Map<View, Integer> tiles;
	int tileSize;
	
	int tilesToDropCount;
	
	public TileDrop(Handler handler, Map<View, Integer> tiles, int tileSize) {
		this.handler = handler;
		this.tiles = tiles;
		this.tileSize = tileSize;
		tilesToDropCount = tiles.size();
	}
	
	public void animate() {
		// Example: tileSize 100 gives 20 px per step, so a tile one row above its target needs 5
		// steps.
		int displacement = tileSize / STEPS;
		boolean hasMoreDrop = true;
		
		while (hasMoreDrop) {
			try {
				Thread.sleep(INTERVAL);
			} catch (Exception e) {		
			}
			hasMoreDrop = false;
			
			final Map<View, RelativeLayout.LayoutParams> tilesToMove = new HashMap<View, RelativeLayout.LayoutParams>();
			for (View tile : tiles.keySet()) {
				// iterate though tiles one by one and move them down
				// if they haven't reached target position
				
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) tile.getLayoutParams();
				int targetRow = tiles.get(tile);

				boolean drop;
				int top = layoutParam.topMargin;
				if (top < tileSize * targetRow) {
					drop = true;
					// Clamped so the last step lands exactly on the target row instead of passing
					// it.
					int newTop = Math.min(top + displacement, tileSize * targetRow);
					layoutParam.topMargin = newTop;
					tilesToMove.put(tile, layoutParam);
				} else {
					drop = false;
				}
				
				// Keeps hasMoreDrop true once any tile has moved in this pass; the loop ends after
				// a pass in which none moved.
				if (hasMoreDrop || drop) {
					hasMoreDrop = true;
				} else {
					hasMoreDrop = false;
				}
			}
			
			lowerTiles(tilesToMove);
		}
	}

	private void lowerTiles(final Map<View, RelativeLayout.LayoutParams> tilesToMove) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (View tile : tilesToMove.keySet()) {
					tile.setLayoutParams(tilesToMove.get(tile));
				}
			}
		};
		handler.post(r);
	}

}
