/*
 * Hides tile views one at a time, 40 ms apart, playing a boom for a mine and a beep for a
 * sapphire, ruby or diamond. animate sleeps on the calling thread and posts each hide to the
 * handler.
 */
package com.fenlezo.wordpursuit.app;

import android.os.Handler;
import android.view.View;

import com.fenlezo.wordpursuit.app.SoundManager.Sound;
import com.fenlezo.wordpursuit.model.Tile;
import com.fenlezo.wordpursuit.model.Tile.Type;

public class TileRemoval implements Animatable {
	static long INTERVAL = 40;

	Handler handler;
	View[] tileViews;
	/**
	 * Parallel to tileViews: tiles[i] decides the sound for tileViews[i], so it must be at least
	 * as long.
	 */
	Tile[] tiles;
	private SoundManager soundManager;

	public TileRemoval(Handler handler, View[] tileViews, Tile[] tiles,
			SoundManager soundManager) {
		this.handler = handler;
		this.tileViews = tileViews;
		this.tiles = tiles;
		this.soundManager = soundManager;
	}

	@Override
	public void animate() {
		for (int i = 0; i < tileViews.length; i++) {
			try {
				// The sleep comes before each hide, so even the first tile waits 40 ms.
				Thread.sleep(INTERVAL);
			} catch (Exception e) {
			}
			final View tileView = tileViews[i];
			final Tile tile = tiles[i];
			Runnable r = new Runnable() {
				@Override
				public void run() {
					tileView.setVisibility(View.GONE);
					if (tile.getType() == Type.MINE) {
						soundManager.playSound(Sound.BOOM);
					} else if (tile.getType() == Type.SAPPHIRE
							|| tile.getType() == Type.RUBY
							|| tile.getType() == Type.DIAMOND) {
						soundManager.playSound(Sound.BEEP);
					}
				}
			};
			handler.post(r);
		}
	}

}
