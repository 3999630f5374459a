/*
 * Loads every tile image and glow image per tile type from the application's resources, and maps
 * level numbers to tutorial dialog layout ids. All of this is built once, in the private
 * constructor, the first time getInstance is called. That constructor reads resources through
 * WordPursuitApplication.getInstance(), so the application object must exist before the first
 * call. The getters hand out the instance's own maps, so a caller that changes them changes what
 * every later caller sees.
 */
package com.fenlezo.wordpursuit.model;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.fenlezo.wordpursuit.app.R;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;

import java.util.HashMap;
import java.util.Map;

public class GameStaticData {
	/**
	 * Stays null until the first getInstance call creates the single shared object.
	 */
	static GameStaticData instance;
	/**
	 * Holds one entry per tile type listed in the constructor; a type not listed there gives null
	 * on lookup.
	 */
	Map<Tile.Type, Drawable> tileImages = new HashMap<Tile.Type, Drawable>();
	/**
	 * DIAMOND and RUBY are stored with a null drawable, so a lookup for them returns null just as
	 * a missing key would; callers must handle null before drawing a glow.
	 */
	Map<Tile.Type, Drawable> glowImages = new HashMap<Tile.Type, Drawable>();	
	/**
	 * Indexed directly by level number, so only levels 0 to 199 are valid; most slots keep the
	 * default 0.
	 */
	int[] tutorialDialogIds = new int[200];

	private GameStaticData() {
		// All drawables load eagerly here, so the first getInstance call pays the whole resource
		// loading cost.
		Application app = WordPursuitApplication.getInstance();
		tileImages.put(Tile.Type.ADD, app.getResources().getDrawable(R.drawable.tile_add));
		tileImages.put(Tile.Type.COIN, app.getResources().getDrawable(R.drawable.tile_coin));
		tileImages.put(Tile.Type.DIAMOND, app.getResources().getDrawable(R.drawable.tile_diamond));
		tileImages.put(Tile.Type.DOUBLER, app.getResources().getDrawable(R.drawable.tile_double));
		tileImages.put(Tile.Type.FIXED_GRANITE, app.getResources().getDrawable(R.drawable.tile_granite_fixed));
		tileImages.put(Tile.Type.FIXED_REGULAR, app.getResources().getDrawable(R.drawable.tile_regular_fixed));
		tileImages.put(Tile.Type.FIXED_STEEL, app.getResources().getDrawable(R.drawable.tile_steel_fixed));
		tileImages.put(Tile.Type.FIXED_WOOD, app.getResources().getDrawable(R.drawable.tile_wood_fixed));
		tileImages.put(Tile.Type.GRANITE, app.getResources().getDrawable(R.drawable.tile_granite));
		tileImages.put(Tile.Type.MINE, app.getResources().getDrawable(R.drawable.tile_mine));
		tileImages.put(Tile.Type.REGULAR, app.getResources().getDrawable(R.drawable.tile_regular));
		tileImages.put(Tile.Type.RUBY, app.getResources().getDrawable(R.drawable.tile_ruby));
		tileImages.put(Tile.Type.SAPPHIRE, app.getResources().getDrawable(R.drawable.tile_sapphire));
		tileImages.put(Tile.Type.STEEL, app.getResources().getDrawable(R.drawable.tile_steel));
		tileImages.put(Tile.Type.TRIPLER, app.getResources().getDrawable(R.drawable.tile_triple));
		tileImages.put(Tile.Type.WOOD, app.getResources().getDrawable(R.drawable.tile_wood));		
		
		// Several tile types share one glow resource, for example ADD, DOUBLER and REGULAR all use
		// glow_regular.
		glowImages.put(Tile.Type.ADD, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.COIN, app.getResources().getDrawable(R.drawable.glow_coin));
		glowImages.put(Tile.Type.DIAMOND, null);
		glowImages.put(Tile.Type.DOUBLER, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.FIXED_GRANITE, app.getResources().getDrawable(R.drawable.glow_stone));
		glowImages.put(Tile.Type.FIXED_REGULAR, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.FIXED_STEEL, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.FIXED_WOOD, app.getResources().getDrawable(R.drawable.glow_stone));
		glowImages.put(Tile.Type.GRANITE, app.getResources().getDrawable(R.drawable.glow_stone));
		glowImages.put(Tile.Type.MINE, app.getResources().getDrawable(R.drawable.glow_mine));
		glowImages.put(Tile.Type.RUBY, null);
		glowImages.put(Tile.Type.REGULAR, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.SAPPHIRE, app.getResources().getDrawable(R.drawable.glow_sapphire));
		glowImages.put(Tile.Type.STEEL, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.TRIPLER, app.getResources().getDrawable(R.drawable.glow_regular));
		glowImages.put(Tile.Type.WOOD, app.getResources().getDrawable(R.drawable.glow_stone));
		// levels without a tutorial keep the id 0
		tutorialDialogIds[0] = R.layout.dialog_tutorial_00;
		tutorialDialogIds[1] = R.layout.dialog_tutorial_01;
		tutorialDialogIds[3] = R.layout.dialog_tutorial_03;
		tutorialDialogIds[5] = R.layout.dialog_tutorial_05;
		tutorialDialogIds[6] = R.layout.dialog_tutorial_06;
		tutorialDialogIds[9] = R.layout.dialog_tutorial_09;
		tutorialDialogIds[12] = R.layout.dialog_tutorial_12;
		tutorialDialogIds[16] = R.layout.dialog_tutorial_16;
		tutorialDialogIds[18] = R.layout.dialog_tutorial_18;
		tutorialDialogIds[23] = R.layout.dialog_tutorial_23;
		tutorialDialogIds[26] = R.layout.dialog_tutorial_26;
		tutorialDialogIds[28] = R.layout.dialog_tutorial_28;
		tutorialDialogIds[32] = R.layout.dialog_tutorial_32;
		tutorialDialogIds[37] = R.layout.dialog_tutorial_37;
		tutorialDialogIds[40] = R.layout.dialog_tutorial_40;
		tutorialDialogIds[43] = R.layout.dialog_tutorial_43;
		tutorialDialogIds[44] = R.layout.dialog_tutorial_44;
		tutorialDialogIds[64] = R.layout.dialog_tutorial_64;
	}

	/**
	 * Lazy creation: the first call builds the object and every later call returns that same
	 * instance.
	 */
	public static GameStaticData getInstance() {
		if (instance == null)
			instance = new GameStaticData();
		return instance;
	}

	public Map<Tile.Type, Drawable> getGlowImages() {
		return glowImages;
	}

	public Map<Tile.Type, Drawable> getTileImages() {
		return tileImages;
	}
	
	/**
	 * For example, level 3 returns the dialog_tutorial_03 layout id and level 2 returns 0; a level
	 * of 200 or more throws ArrayIndexOutOfBoundsException.
	 */
	public int getTutorialDialogId (int levelId) {
		return tutorialDialogIds[levelId];
	}
}
