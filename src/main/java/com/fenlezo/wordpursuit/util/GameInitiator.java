/*
 * Builds one game from a level written as a tab-separated line and prints its starting board.
 * loadLevel fills a Level field by field from the split line. main hands the level's sizes,
 * target, limit and initial tiles to the Game constructor and sets the init flags and tile
 * generator before calling initiate. It then prints each cell as type code and letter, one board
 * row per line.
 */
package com.fenlezo.wordpursuit.util;

import com.fenlezo.wordpursuit.model.Coordinate;
import com.fenlezo.wordpursuit.model.Game;
import com.fenlezo.wordpursuit.model.Level;
import com.fenlezo.wordpursuit.model.Tile;

import java.util.HashMap;

public class GameInitiator {
	public static void main(String[] args){
		Level level = loadLevel();
		Game game = new Game(level.rowCount, level.columnCount,
				level.targetType, level.target, level.limitType, level.limit, level.initTiles);
		game.setRegularInit(level.regularInit);
		game.setFillEmptyCells(level.fillEmptyCells);
		game.initiateTileGenerator(level.seed, level.tileRelativeProbabilities);
		game.initiate();
		
		for (int r=0; r<level.rowCount; r++){
			for (int c=0; c<level.columnCount; c++){
				Tile tile = game.getTiles()[r][c];
				System.out.print(tile.getType().getCode()+","+tile.getLetter()+"\t");
			}
			System.out.println();
		}
	}

	private static Level loadLevel() {
		String levelLine = "0	First Step	Basic 7 step	4	4	SCORE	100	STEP	7		1	RE,30	FALSE	TRUE	0	0";
		
		// Here field 9 is empty, 10 is the seed, 11 the tile weights, and 12 and 13 the two flags;
		// fields 14 and 15 are never read.
		String row[] = levelLine.split("\t");

		Level level = new Level(null, null, Integer.parseInt(row[0]));
		
	    level.name = row[1];

	    level.targetDesc = row[2];
	    level.rowCount = Integer.parseInt(row[3]);
	    level.columnCount = Integer.parseInt(row[4]);
	    level.targetType = Game.TargetType.valueOf(row[5]);
	    // For a word-pattern target, field 6 is kept as text and the target is fixed at 1; here
	    // the type is SCORE, so the target becomes 100.
	    if (level.targetType == Game.TargetType.WORD_PATTERN){
	    	level.target = 1;
	    	level.targetPatternString = row[6];
	    } else {
	    	level.target = Integer.parseInt(row[6]);
	    }
	    level.limitType = Game.LimitType.valueOf(row[7]);
	    level.limit = Integer.parseInt(row[8]);
	    
	    // An empty field leaves initTiles unset; split keeps it because later fields are
	    // non-empty.
	    if (row[9].length()>0){
		    HashMap<Coordinate, Tile> initTiles = new HashMap<Coordinate, Tile>();
		    String[] initTilesString = row[9].split(";");
		    for (String initTileString : initTilesString){
			    // Each entry is row,column,typeCode with an optional letter that defaults to an
			    // empty string.
			    String[] initTileRow = initTileString.split(",");
			    int rowIndex = Integer.parseInt(initTileRow[0]);
			    int colIndex = Integer.parseInt(initTileRow[1]);
			    Tile.Type tileType = Tile.getTypeFromCode(initTileRow[2]);
			    String letter = "";
			    if (initTileRow.length > 3){
			    	letter = initTileRow[3];
			    }
			    initTiles.put(new Coordinate(rowIndex, colIndex), new Tile(tileType, letter));
		    }
		    level.initTiles = initTiles;
	    }
	    
	    level.seed = Long.parseLong(row[10]);
	    
	    if (row[11].length()>0){
		    HashMap<Tile.Type, Float> probabilities = new HashMap<Tile.Type, Float>();
		    String[] probabilitiesString = row[11].split(";");
		    // Each entry is typeCode,weight; this line gives one entry, RE with 30.
		    for (String probabilityString : probabilitiesString){
			    String[] probabilityRow = probabilityString.split(",");
			    Tile.Type tileType = Tile.getTypeFromCode(probabilityRow[0]);
			    probabilities.put(tileType, Float.parseFloat(probabilityRow[1]));
		    }
		    level.tileRelativeProbabilities = probabilities;
	    }
	    
	    // parseBoolean ignores case, so FALSE gives false and TRUE gives true.
	    level.regularInit = Boolean.parseBoolean(row[12]);
	    level.fillEmptyCells = Boolean.parseBoolean(row[13]);
	    return level;
	}
}
