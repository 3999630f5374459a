/*
 * Runs one word-game session on a rows-by-columns grid of Tile objects, tracking score, steps,
 * elapsed time and whether the target is met or a step limit is used up. Calls follow a fixed
 * order. First the constructor, then initiateTileGenerator, which must come before initiate or any
 * refill because the generator is otherwise null. Then any setters, initiate and startGame.
 * popWord and destroyTiles choose the tiles to clear, including mine chain reactions and
 * straight-line extensions. removeTiles and rearrangeTiles then call each other: clearing drops
 * and refills the columns, and any diamond landing on the bottom row triggers another clearing. A
 * GameListener is told of every removal, movement, limit increase and game end.
 */
package com.fenlezo.wordpursuit.model;

import android.util.Log;

import com.fenlezo.wordpursuit.app.WordPursuitApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Game implements Serializable {

	private static final long serialVersionUID = 727632232916839606L;

	public enum Extra {ROW_COUNT, COLUMN_COUNT, TARGET_TYPE, TARGET, LIMIT_TYPE, LIMIT, INIT_TILES, SEED, TILE_PROBABILITIES, FILL_EMPTY_CELLS, REGULAR_INIT}
	
	/**
	 * The first four kinds are judged in isGamePassed by score, steps or targetPattern; the gem
	 * kinds carry the Tile.Type whose removal count is compared with target.
	 */
	public enum TargetType {
		SCORE(null),
		WORD(null),
		WORD_COUNT(null),
		WORD_PATTERN(null),
		DIAMOND(Tile.Type.DIAMOND),
		RUBY(Tile.Type.RUBY),
		SAPPHIRE(Tile.Type.SAPPHIRE);
		
		private Tile.Type tileType;
		private TargetType (Tile.Type type) {
			tileType = type;
		}
		
		public Tile.Type getTileType () {
			return tileType;
		}
	};
	
	public enum LimitType {NO_LIMIT, STEP, SECOND};
	
	/**
	 * Amount added to limit each time an ADD tile is removed, chosen by limitType.
	 */
	private static final int SECONDS_TO_ADD = 5;
	private static final int STEPS_TO_ADD = 1;
	
	private static String TAG = "wp.Game";
	
	int rowCount;
	int columnCount;
	Tile[][] tiles;
	/**
	 * Preset tiles placed by initiate; entries whose row or column reaches past the board are
	 * ignored.
	 */
	Map<Coordinate, Tile> initTiles;
	boolean fillEmptyCells = true;
	TileGenerator generator;
	boolean regularInit = true;
	GameListener listener;
	/**
	 * duration sums milliseconds over running intervals; resumeTimeStamp marks the start of the
	 * current one.
	 */
	long startTimeStamp;
	boolean started = false;
	long resumeTimeStamp;
	boolean ended = false;
	boolean passed = false;
	int score;
	int steps;
	long duration;
	TargetType targetType;
	int target;
	Pattern targetPattern;
	LimitType limitType;
	int limit;
	/**
	 * Seeded with zero for every Tile.Type in the constructor so removeTiles and isGamePassed can
	 * unbox get() without a null.
	 */
	Map<Tile.Type, Integer> removedTilesCount = new HashMap<Tile.Type, Integer>();
	/**
	 * Words already scored; popWord returns -1 for a repeat.
	 */
	Set<String> foundWords = new TreeSet<String>(); 
	
	public Game(int row, int col, TargetType targetType, int target, LimitType limitType, int limit, Map<Coordinate, Tile> initTiles) {
		this.rowCount = row;
		this.columnCount = col;
		this.initTiles = initTiles;
		this.targetType = targetType;
		this.target = target;
		this.limitType = limitType;
		this.limit = limit;
		
		for (Tile.Type type : Tile.Type.values()) {
			removedTilesCount.put(type, 0);
		}
	}
	
	/**
	 * Null or empty probabilities leave the generator's own defaults.
	 */
	public void initiateTileGenerator (long seed, Map<Tile.Type, Float> probabilities) {
		generator = new TileGenerator(seed);
		if (probabilities != null && probabilities.size() > 0) {
			generator.setTileRelativeProbability(probabilities);
		}
	}
	
	public void setRegularInit (boolean value) {
		regularInit = value;
	}
	
	public void setFillEmptyCells (boolean value) {
		fillEmptyCells = value;
	}
	
	public void setListener (GameListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds a fresh grid, places the preset tiles, then fills each empty cell with a REGULAR tile
	 * if regularInit is set, or any type otherwise.
	 */
	public void initiate () {
		tiles = new Tile[rowCount][columnCount];
		if (initTiles != null) {
			for (Coordinate coord : initTiles.keySet()) {
				if (coord.row < rowCount && coord.col < columnCount) {
					tiles[coord.row][coord.col] = initTiles.get(coord);
				}
			}
		}
		if (fillEmptyCells) {
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					if (tiles[i][j] == null) {
						if (regularInit) {
							tiles[i][j] = generator.getRandomTile(Tile.Type.REGULAR);
						} else {
							tiles[i][j] = generator.getRandomTile();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rearranging first collapses gaps in the preset layout and refills them before the clock
	 * starts.
	 */
	public void startGame() {
		rearrangeTiles();
		started = true;
		startTimeStamp = System.currentTimeMillis();
		resumeTimeStamp = startTimeStamp;
	}
	
	/**
	 * Adds newLimit to the current limit and opens a new running interval; duration keeps its
	 * earlier total.
	 */
	public void resumeGame(int newLimit) {
		limit += newLimit;
		ended = false;
		resumeTimeStamp = System.currentTimeMillis();
	}
	
	public void stopGame() {
		ended = true;
		duration += System.currentTimeMillis() - resumeTimeStamp;
		if (listener != null) {
			listener.onGameEnded(this);
		}
	}
	
	/**
	 * For example, 10000 ms accumulated and a resume 3000 ms ago gives 13000.
	 */
	public long getElapsedTime () {
		if (ended) {
			return duration;
		} else if (started) {
			return duration + (System.currentTimeMillis() - resumeTimeStamp);
		}
		return 0;
	}
	
	/**
	 * Returns 0 if the word is not in the dictionary, -1 if already found, otherwise the points
	 * gained. For example, three tiles worth 1, 2 and 3 with multipliers 1, 2 and 1 score (6 × 2)
	 * + 2^3 = 20, plus the points of extra tiles cleared. Every coordinate must hold a tile.
	 */
	public synchronized int popWord(List<Coordinate> coords) {
		int points = 0;
		int multiplier = 1;
		StringBuilder word = new StringBuilder();
		for (Coordinate coord : coords) {
			Tile tile = tiles[coord.row][coord.col];
			word.append(tile.getLetter());
			points += tile.getEffectivePoint();
			multiplier *= tile.getWordMultiplier();
		}
		String wordStr = word.toString();
		
		if (!WordPursuitApplication.getInstance().dictionary.contains(wordStr)) return 0;
		if (foundWords.contains(wordStr)) return -1;
		foundWords.add(wordStr);
		
		// The multiplier applies to letter points only, before the length bonus and the extra
		// tiles.
		points *= multiplier;
		
		points += calculateWordLengthBonus(coords.size());
		
		// find other exploding items (coordsToRemove)
		List<Coordinate> coordsToRemove = null;
		Log.v(TAG, "Original coords: " + printCoords(coords));
		// Only words of three or more tiles in one row or column extend to the board edge. For
		// example, row 2 columns 1 to 3 on 8 columns also takes columns 4 to 7.
		if (coords.size() > 2 && isStraightLine(coords)) {
			List<Coordinate> extendedCoords = extendCoordsInStraightLine(coords);
			Log.v(TAG, "Extended coords: " + printCoords(extendedCoords));
			coordsToRemove = findCoordsToRemove(extendedCoords);
		} else {
			coordsToRemove = findCoordsToRemove(coords);
		}
		
		// Only tiles outside the word count here, so word tiles are not scored twice.
		int extraPoints = 0;
		for (Coordinate rcoord : coordsToRemove) {
			if (!coords.contains(rcoord)) {
				Tile tile = tiles[rcoord.row][rcoord.col]; 
				extraPoints += tile.getEffectivePoint();
			}
		}
		
		Log.v(TAG, "Removed coords: " + printCoords(coordsToRemove));
		
		//remove all items
		removeTiles(coordsToRemove);
		
		points += extraPoints;
		
		score += points;
		steps++;
		// Evaluated after removal, so gem counts include tiles cleared by this word.
		passed = isGamePassed(word.toString());
		
		// The game ends when a step limit is reached, or on a pass unless the target is SCORE, so
		// score games continue past their target.
		if (isGameOver()) {
			stopGame();
		}
		
		return points;
	}
	
	private String printCoords (List<Coordinate> coords) {
		StringBuilder sb = new StringBuilder();
		for (Coordinate coord : coords) {
			sb.append("(").append(coord.row).append(",").append(coord.col).append("),");
		}
		return sb.toString();
	}
	
	/**
	 * WORD and WORD_PATTERN need setTargetPattern and a non-null word, which must match entirely;
	 * a null word, as from destroyTiles, leaves them false.
	 */
	protected boolean isGamePassed (String word) {
		boolean passed = false;
		if (targetType == TargetType.SCORE) {
			passed = score >= target;
		} else if (targetType == TargetType.WORD_COUNT) {
			passed = steps >= target;
		} else if (targetType == TargetType.WORD_PATTERN || targetType == TargetType.WORD) {
			if (word != null) {
				Matcher matcher = targetPattern.matcher(word);
				passed = matcher.matches();
			}
		} else {
			int achieved = removedTilesCount.get(targetType.getTileType());
			passed = achieved >= target;
		}
		return passed;
		
	}
	
	/**
	 * Only STEP limits are checked here; SECOND and NO_LIMIT never end the game through this test.
	 */
	protected boolean isGameOver() {
		return limitType == LimitType.STEP && steps >= limit
				|| passed && targetType != TargetType.SCORE;
	}

	/**
	 * Starts with the searched tiles that are neither invincible nor durable, then spreads through
	 * mines. Tiles reached by a blast are kept unless invincible, even when durable.
	 */
	public List<Coordinate> findCoordsToRemove(List<Coordinate> coordsToSearch) {
		List<Coordinate> coordsToRemove = new ArrayList<Coordinate>();
		for (Coordinate coord : coordsToSearch) {
			if (!tiles[coord.row][coord.col].isInvincible() && !tiles[coord.row][coord.col].isDurable()) 
				coordsToRemove.add(coord);
		}
		findCoordsToRemove(coordsToSearch, coordsToRemove);
		return coordsToRemove;
	}

	/**
	 * Works in rounds: the neighbours of this round's coordinates that are not yet listed become
	 * the next round, so a mine caught in a blast blasts too. The rounds stop when one adds
	 * nothing.
	 */
	private void findCoordsToRemove(List<Coordinate> coordsToSearch,
			List<Coordinate> coordsToRemove) {
		
		List<Coordinate> newCoordsToSearch = new ArrayList<Coordinate>();
		
		for (Coordinate coord : coordsToSearch) {
			
			List<Coordinate> neighbors = getNeighboursToRemove(coord);
			
			for (Coordinate ncoord : neighbors) {
				if (!coordsToRemove.contains(ncoord) &&
					tiles[ncoord.row][ncoord.col] != null &&
					!tiles[ncoord.row][ncoord.col].isInvincible()) {
					coordsToRemove.add(ncoord);
					newCoordsToSearch.add(ncoord);
				}
			}
		}
		
		if (newCoordsToSearch.size() > 0) {
			findCoordsToRemove(newCoordsToSearch, coordsToRemove);
		}
	}

	/**
	 * A MINE yields the 3×3 block around it, itself included, clipped to the board. For example, a
	 * mine at (0,0) gives 4 coordinates. Other types yield none. The cell must hold a tile.
	 */
	private List<Coordinate> getNeighboursToRemove(Coordinate coord) {
		List<Coordinate> neighbors = new ArrayList<Coordinate>();
		int x = coord.row;
		int y = coord.col;
		
		if (tiles[x][y].getType() == Tile.Type.MINE) {
			for (int i = x - 1; i <= x + 1; i++) {
				for (int j = y - 1; j <= y + 1; j++) {
					if (i >=0 && i < rowCount && j >= 0 && j < columnCount) {
						neighbors.add(new Coordinate(i,j));
					}
				}
			}
		}
		
		return neighbors;
	}
	
	/**
	 * Two to the power of the tile count; a 4-tile word gives 16.
	 */
	private int calculateWordLengthBonus(int size) {
		return (int) Math.pow(2, size);
	}

	/**
	 * Each removed tile is counted by type. An ADD tile raises limit by STEPS_TO_ADD or
	 * SECONDS_TO_ADD, or by 0 under NO_LIMIT, and the listener is notified even when the amount is
	 * 0. The listener gets the coordinates and tiles in matching order before the board collapses.
	 * Every coordinate must hold a tile, so a repeated coordinate finds null the second time.
	 */
	public void removeTiles(List<Coordinate> coordsToRemove) {
		Tile[] removedTiles = new Tile[coordsToRemove.size()];
		int i=0;
		for (Coordinate coord : coordsToRemove) {
			Tile.Type type = tiles[coord.row][coord.col].getType();
			int count = removedTilesCount.get(type);
			removedTilesCount.put(type, count + 1);
			if (type == Tile.Type.ADD) {
				int addedLimit = 0;
				if (limitType == LimitType.STEP) {
					addedLimit = STEPS_TO_ADD;
				} else if (limitType == LimitType.SECOND) {
					addedLimit = SECONDS_TO_ADD;
				}
				limit += addedLimit;
				if (listener != null) {
					listener.onLimitAdded(limitType, addedLimit);
				}
			}
			removedTiles[i++]=tiles[coord.row][coord.col];
			tiles[coord.row][coord.col] = null;  //remove the tiles from board
		}
		if (listener != null) {
			listener.onTilesRemoved(coordsToRemove, removedTiles);
		}
		rearrangeTiles();
		
		if (isGameOver()) {
			stopGame();
		}
	}

	/**
	 * Scans each column bottom-up. virtualRowIndexes[col] starts at -1 and falls by one each time
	 * a new tile is needed, so stacked new tiles get source rows -1, -2 and so on. For example,
	 * with rows 0–3 full and rows 4–5 empty, rows 3 and 2 drop to 5 and 4. Then new tiles from -1
	 * and -2 fill rows 1 and 0. Listeners see the movements before bottom-row diamonds are
	 * removed, which recurses through removeTiles.
	 */
	private void rearrangeTiles() {
		List<Movement> movements = new ArrayList<Movement>();
		int[] virtualRowIndexes = new int[columnCount];
		
		//go through all rows from bottom up
		//find empty slot
		//if not fixed move above tile to the empty slot
		for (int col=0; col<columnCount; col++) {
			virtualRowIndexes[col]=-1;
			int row=rowCount-1;
			while (row >= 0) {
				if (tiles[row][col] != null) {
					row--;
					continue;
				}
				
				//find the first occupied slot
				int fromRow = virtualRowIndexes[col];
				for (int r=row; r>=0; r--) {
					if (tiles[r][col] != null) {
						fromRow = r;
						break;
					}
				}
				
				// if the first occupied slot is the same as virtual row, change virtual row
				if (fromRow == virtualRowIndexes[col]) {
					virtualRowIndexes[col] = fromRow - 1;
				}
				
				// Nothing falls past a fixed tile; the gap below it stays empty and the scan
				// resumes above it.
				if (fromRow >= 0 && tiles[fromRow][col].isFixed()) {
					row = fromRow-1;
					continue;
				}
				
				//drop a tile
				Movement move = dropTile(fromRow, row, col);
				movements.add(move);
				row--;
			}
		}
		
		if (listener != null) {
			listener.onTilesRearranged(movements);
		}
		
		//remove diamonds (if any) from bottom row
		List<Coordinate> diamondsToRemove = new ArrayList<Coordinate>();
		for (int col=0; col<columnCount; col++) {
			if (tiles[rowCount-1][col] != null && 
				tiles[rowCount-1][col].getType() == Tile.Type.DIAMOND) {
				diamondsToRemove.add(new Coordinate(rowCount-1, col));
			}
		}
		
		if (diamondsToRemove.size() > 0) {
			removeTiles(diamondsToRemove);
		}
	}

	/**
	 * A negative fromRow means a new tile from the generator, of any type rather than only
	 * REGULAR. Otherwise the tile moves and its old cell is cleared.
	 */
	private Movement dropTile(int fromRow, int toRow, int col) {
		Coordinate fromCoord = new Coordinate(fromRow, col);
		Coordinate toCoord = new Coordinate(toRow, col);
		Tile tile;
		if (fromRow < 0) {
			tile = generator.getRandomTile();
		} else {
			tile = tiles[fromRow][col];
			tiles[fromRow][col] = null;
		}
		tiles[toRow][col] = tile;
		return new Movement(fromCoord, toCoord, tile);
	}

	/**
	 * Each cell shows its letter and the first character of its type name, or "-" when empty,
	 * tab-separated.
	 */
	private String prettyPrint() {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < rowCount; i++) {
			for (int j=0; j<columnCount; j++) {
				if (tiles[i][j] != null) {
					sb.append(tiles[i][j].getLetter());
					sb.append(tiles[i][j].getType().toString().substring(0, 1));
				} else {
					sb.append("-");
				}
				sb.append("\t");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Returns the live array, so changes made by a caller alter the game.
	 */
	public Tile[][] getTiles() {
		return tiles;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isEnded() {
		return ended;
	}

	public boolean isPassed() {
		return passed;
	}
	
	public long getStartTimeStamp () {
		return startTimeStamp;
	}

	public int getScore() {
		return score;
	}
	
	public int getSteps() {
		return steps;
	}

	public LimitType getLimitType() {
		return limitType;
	}

	public long getDuration() {
		return duration;
	}
	
	public int getLimit () {
		return limit;
	}

	public TargetType getTargetType() {
		return targetType;
	}

	public int getTarget() {
		return target;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Tile.Type, Integer> getRemovedTilesCount() {
		return removedTilesCount;
	}

	/**
	 * Must be set before popWord on WORD or WORD_PATTERN targets, since isGamePassed reads
	 * targetPattern.
	 */
	public void setTargetPattern(String patternStr) {
		this.targetPattern = Pattern.compile(patternStr);
	}

	/**
	 * Runs a manual check on a 6×8 board with seed 5 and a mine at (2,4). It prints the board
	 * after a removal, after an extra rearrange, and after popWord across row 1, columns 4–7,
	 * beside the mine.
	 */
	public static void main(String[] args) {
		Map<Coordinate, Tile> initTiles = new HashMap<Coordinate, Tile>();
		initTiles.put(new Coordinate(2, 4), new Tile(Tile.Type.MINE, "B"));
		
		Game board = new Game(6, 8, TargetType.SCORE, 1000, LimitType.STEP, 5,  initTiles);
		board.initiateTileGenerator(5, null);
		board.setRegularInit(false);
		board.initiate();
		
		System.out.println("initial board");
		System.out.println(board.prettyPrint());

		List<Coordinate> coordsToRemove = new ArrayList<Coordinate>();
		coordsToRemove.add(new Coordinate(2,1));
		coordsToRemove.add(new Coordinate(2,2));
		coordsToRemove.add(new Coordinate(2,3));
		coordsToRemove.add(new Coordinate(3,3));
		coordsToRemove.add(new Coordinate(4,3));
		board.removeTiles(coordsToRemove);

		System.out.println("after remove some tiles");
		System.out.println(board.prettyPrint());
		
		board.rearrangeTiles();
		
		System.out.println("after dropping tiles");
		System.out.println(board.prettyPrint());

		List<Coordinate> coordsToRemove2 = new ArrayList<Coordinate>();
		coordsToRemove2.add(new Coordinate(1,4));
		coordsToRemove2.add(new Coordinate(1,5));
		coordsToRemove2.add(new Coordinate(1,6));
		coordsToRemove2.add(new Coordinate(1,7));
		
		board.popWord(coordsToRemove2);
		
		System.out.println("after exploding mines");
		System.out.println(board.prettyPrint());
	}

	/**
	 * The helper gets an empty search list, so it adds nothing. The given coordinates are scored
	 * and removed as they are, with no mine spread, invincible or durable filtering, multiplier,
	 * length bonus or step count.
	 */
	public int destroyTiles(List<Coordinate> coordsToDestroy) {
		findCoordsToRemove(new ArrayList<Coordinate>(), coordsToDestroy);

		int extraPoints = 0;
		for (Coordinate rcoord : coordsToDestroy) {
			Tile tile = tiles[rcoord.row][rcoord.col];
			extraPoints += tile.getEffectivePoint();
		}
		
		//remove all items
		removeTiles(coordsToDestroy);
		
		score += extraPoints;
		passed = isGamePassed(null);
		
		if (isGameOver()) {
			stopGame();
		}
		
		return extraPoints;
	}

	/**
	 * Overwrites the cell with a REGULAR tile without notifying the listener or rearranging.
	 */
	public void replace(Coordinate coord, String letter) {
		tiles[coord.row][coord.col] = new Tile(Tile.Type.REGULAR, letter);
	}
	
	/**
	 * True when every coordinate shares the first one's column, or every one shares its row. One
	 * coordinate gives true, and an empty list throws on get(0). Gaps between coordinates are not
	 * checked.
	 */
	public boolean isStraightLine (List<Coordinate> coords) {
		boolean vertical = true;
		boolean horizontal = true;
		Coordinate first = coords.get(0);
		for (int i=1; i < coords.size(); i++) {
			if (vertical && first.col == coords.get(i).col) {
				vertical = true;
			} else {
				vertical = false;
			}
			if (horizontal && first.row == coords.get(i).row) {
				horizontal = true;
			} else {
				horizontal = false;
			}
		}
		return vertical || horizontal;
	}

	/**
	 * The direction runs from the first coordinate to the last and continues past the last one to
	 * the edge. Tiles that are missing, durable or invincible are skipped without stopping the
	 * scan. For example, column 3 rows 4, 3, 2 extends to rows 1 and 0.
	 */
	private List<Coordinate> extendCoordsInStraightLine(List<Coordinate> coords) {
		List<Coordinate> extended = new ArrayList<Coordinate>(coords);
		
		Coordinate first = coords.get(0);
		Coordinate last = coords.get(coords.size()-1);
		
		if (first.col == last.col) { //vertical
			if (first.row < last.row) {
				for (int i=last.row+1; i<rowCount; i++) {
					Tile tile = tiles[i][first.col];
					if (tile != null && !tile.isDurable() && !tile.isInvincible()) {
						extended.add(new Coordinate(i, first.col));
					}
				}
			} else {
				for (int i=last.row-1; i >= 0; i--) {
					Tile tile = tiles[i][first.col];
					if (tile != null && !tile.isDurable() && !tile.isInvincible()) {
						extended.add(new Coordinate(i, first.col));
					}
				}
			}
			
		} else { //horizontal
			if (first.col < last.col) {
				for (int i=last.col + 1; i < columnCount; i++) {
					Tile tile = tiles[first.row][i];
					if (tile != null && !tile.isDurable() && !tile.isInvincible()) {
						extended.add(new Coordinate(first.row, i));
					}
				}
			} else {
				for (int i=last.col - 1; i >= 0; i--) {
					Tile tile = tiles[first.row][i];
					if (tile != null && !tile.isDurable() && !tile.isInvincible()) {
						extended.add(new Coordinate(first.row, i));
					}
				}
			}
		}
		return extended;
	}
}
