/*
 * Runs one play session of a level of the letter-tile game. onCreate builds a new Game from the
 * level, or restores it from the saved bundle, and fills the header. onWindowFocusChanged lays out
 * one view per tile once the container has a size, and a touch listener turns drags into words or
 * taps into booster use. The Game reports back through the GameListener callbacks, which queue
 * removal and drop animations; a background thread plays them in order while touches are ignored.
 * A Timer drives the countdown for timed levels, a lost game offers a paid extension, and a passed
 * or given-up game records its result and opens the result screen.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;
import com.fenlezo.wordpursuit.model.Coordinate;
import com.fenlezo.wordpursuit.model.Game;
import com.fenlezo.wordpursuit.model.Game.LimitType;
import com.fenlezo.wordpursuit.model.Game.TargetType;
import com.fenlezo.wordpursuit.model.GameListener;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.GameStaticData;
import com.fenlezo.wordpursuit.model.Level;
import com.fenlezo.wordpursuit.model.Movement;
import com.fenlezo.wordpursuit.model.Stage;
import com.fenlezo.wordpursuit.model.Tile;

import id.ligadigital.DevApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the Game's listener. The link is made in onStart and cleared in onSaveInstanceState and
 * endGame, so no callbacks reach the activity after saving or ending.
 */
public class GameActivity extends Activity implements GameListener{
	
	private static final String TAG = "wp.Game";
	
	
	
	/**
	 * Intent and bundle keys. STAGE_ID and LEVEL_ID are read in onCreate, GAME_RESULT and STAGE_ID
	 * are sent to the result screen, and SAVED_GAME carries the serialized Game across recreation.
	 */
	public static String SAVED_GAME = "SAVED_GAME";
	public static String STAGE_ID = "STAGE_ID";
	public static String LEVEL_ID = "LEVEL_ID";
	public static String GAME_RESULT = "GAME_RESULT";
	
	private static final String TUTORIAL_SHOWN = "TUTORIAL_SHOWN";
	/**
	 * Gold coins that continueGame and onActivityResult deduct to extend a lost game by 15 seconds
	 * or 4 steps.
	 */
	private static final int EXTEND_GAME_PRICE = 2;
	
	
	
	WordPursuitApplication application = WordPursuitApplication.getInstance();
	RelativeLayout tileContainer;
	int tileSize;
	Game game;
	Stage stage;
	Level level;
	/**
	 * One view per grid cell, indexed [row][col] like game.getTiles(). A null entry means no tile
	 * is there, and the listener callbacks move entries so the array follows the model.
	 */
	View[][] tileViews;
	/**
	 * Set once the tile views exist. Clearing it makes the next window focus change rebuild the
	 * whole grid, as the letter swap does.
	 */
	boolean gameDrawn;
	/**
	 * Booster chosen in the toolbar and not yet used. While it is non-null, a finger lift applies
	 * it instead of building a word.
	 */
	Booster activeBooster;
	AlertDialog endGameDialog;
	private AlertDialog swapDialog;
	private AlertDialog insufficientDialog;
	Timer countDownTimer;
	/**
	 * Drawables per tile type from GameStaticData: plain images for cells and the target icon,
	 * glow images for cells in the current path.
	 */
	Map<Tile.Type, Drawable> tileImages = GameStaticData.getInstance().getTileImages();
	Map<Tile.Type, Drawable> glowImages = GameStaticData.getInstance().getGlowImages();
	private transient SoundManager soundManager;
	private BoosterManager boosterManager = new BoosterManager();
	/**
	 * Created with the activity on the UI thread; the timer, the animations and the delayed result
	 * screen post their UI work through it.
	 */
	Handler handler = new Handler();
	int maxWordLength;
	int maxPoints;
	/**
	 * Pending animations, played first-in first-out. Adds and removals hold the activity's monitor
	 * because the UI thread adds and the animation thread removes.
	 */
	List<Animatable> animationQueue = new ArrayList<Animatable>();
	/**
	 * True while an animation thread runs. It is volatile so the touch listener on the UI thread
	 * sees it and drops input during animation.
	 */
	private volatile boolean animating;
	private boolean tutorialShown = false;
	/**
	 * Layout resource of the level's tutorial dialog; 0 means the level has none.
	 */
	private int tutorialDialogId=0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_game);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    Intent intent = getIntent();
    	// Missing extras fall back to stage 0 and level 0.
    	int stageID = intent.getIntExtra(STAGE_ID, 0);
    	int levelId = intent.getIntExtra(LEVEL_ID, 0);
    	
    	stage = application.getStages().get(stageID);
    	level = stage.getLevel(levelId);
    	// Personal bests kept in settings; submitWord compares each scored word against them.
    	maxWordLength = application.settings.getInt(Parameter.MAX_WORD_LENGTH, 0);
    	maxPoints = application.settings.getInt(Parameter.MAX_POINTS, 0);
    	tutorialDialogId = GameStaticData.getInstance().getTutorialDialogId(levelId);
    	
		// A null bundle means a fresh start, so a new Game is built from the level definition.
		// Otherwise the serialized Game and the tutorial flag are restored, and the level's setup
		// is not applied again.
		if (savedInstanceState==null){
	    	Log.d(TAG, "onCreate: new game");
    		int row = level.rowCount;
			int col = level.columnCount;
    		Game.LimitType limitType = level.limitType;
    		int limit = level.limit;
    		Game.TargetType targetType = level.targetType;
    		int target = level.target;
    		Map<Coordinate,Tile> initTiles = level.initTiles;
    		long seed = level.seed;
    		Map<Tile.Type, Float> probabilities = level.tileRelativeProbabilities;
    		boolean regularInit = level.regularInit;
    		boolean fillEmptyCells = level.fillEmptyCells;
    		
    		game = new Game(row, col, targetType, target, limitType, limit, initTiles);
    		// Only word targets need the pattern string; other target types leave it unset.
    		if (targetType==Game.TargetType.WORD_PATTERN || targetType==Game.TargetType.WORD){
    			game.setTargetPattern(level.targetPatternString);
    		}
    		game.setRegularInit(regularInit);
    		game.setFillEmptyCells(fillEmptyCells);
    		// The tile generator is set up from the level seed and probabilities before initiate
    		// runs.
    		game.initiateTileGenerator(seed, probabilities);
    		game.initiate();
    	} else {
    		Log.d(TAG, "onCreate: restore game");
    		game = (Game) savedInstanceState.getSerializable(SAVED_GAME);
    		tutorialShown = savedInstanceState.getBoolean(TUTORIAL_SHOWN);
    	}
		
	    tileContainer = (RelativeLayout) findViewById(R.id.tilesInnerContainer);
	    
		// Set texts
    	String displayLevelId = stage.getName() + " " + (level.id%16+1);
    	((TextView) findViewById(R.id.txtLevelId)).setText(displayLevelId);
    	((TextView) findViewById(R.id.txtLevelName)).setText(level.name);
    	
    	// Label for the limit type only. The value is written by refreshDisplay for steps and by
    	// the timer for seconds.
    	TextView limitTypeTV = (TextView) findViewById(R.id.txtLimitType);
    	if (game.getLimitType()==Game.LimitType.STEP){
    		limitTypeTV.setText("Steps");
    	} else if (game.getLimitType()==Game.LimitType.SECOND){
    		limitTypeTV.setText("Time");
    	} else {
    		limitTypeTV.setText("No Limit");
    	}
    	
    	ImageView targetIV = (ImageView) findViewById(R.id.imgTargetTile);
    	// Only targets tied to a tile type show that tile's image; other targets hide the icon.
    	if (game.getTargetType().getTileType()!=null){
    		targetIV.setImageDrawable(tileImages.get(game.getTargetType().getTileType()));
    		targetIV.setVisibility(View.VISIBLE);
    	} else {
    		targetIV.setVisibility(View.GONE);
    	}
    	
    	
    	// The toolbar and header are filled here, but the grid waits for a measured layout in
    	// onWindowFocusChanged.
    	initBoosters();
    	refreshDisplay();
 
    	AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);  
        
		// The DevApi instance made here receives the onResume and onPause calls below.
		devApi = new DevApi(getApplicationContext(), appId);
	}
	
	/**
	 * Resets the booster toolbar: it hides the hint, clears any highlight background left by
	 * activateBooster, and shows only the boosters the BoosterManager reports as equipped. It runs
	 * after every selection change and every booster use, so the visible set follows isEquipped
	 * after each consume.
	 */
	private void initBoosters(){
		Log.d(TAG, "initBoosters");
		findViewById(R.id.txtBoosterDesc).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.imgSwapper).setBackgroundResource(0);
		findViewById(R.id.imgHammer).setBackgroundResource(0);
		findViewById(R.id.imgBomb).setBackgroundResource(0);
		findViewById(R.id.imgNuke).setBackgroundResource(0);
		
    	if (boosterManager.isEquipped(Booster.SWAPPER)){
    		findViewById(R.id.imgSwapper).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.imgSwapper).setVisibility(View.GONE);    		
    	}
    	

    	if (boosterManager.isEquipped(Booster.HAMMER)){
    		findViewById(R.id.imgHammer).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.imgHammer).setVisibility(View.GONE);    		
    	}

    	if (boosterManager.isEquipped(Booster.BOMB)){
    		findViewById(R.id.imgBomb).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.imgBomb).setVisibility(View.GONE);    		
    	}

    	if (boosterManager.isEquipped(Booster.NUKE)){
    		findViewById(R.id.imgNuke).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.imgNuke).setVisibility(View.GONE);    		
    	}
    	    	
	}
	  
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
		 Log.d(TAG, "onWindowFocusChanged - gameDrawn="+gameDrawn );
		 if (!gameDrawn){
			 // Draw game UI components
			gameDrawn = true;
			FrameLayout outerContainer = (FrameLayout) findViewById(R.id.tilesOuterContainer);
			int areaWidth = outerContainer.getWidth();
			int areaHeight = outerContainer.getHeight();
			
			// The minimum number of cells on horizontal or vertical is 6
			int cellCount = Math.max(6, Math.max(game.getRowCount(), game.getColumnCount()));
			// The square tile size fits the larger grid dimension into both sides, one pixel less
			// per cell and capped at 200. For example, a 720x900 area with an 8x8 grid gives
			// cellCount 8 and min(89, 111) = 89. Grids smaller than 6 cells are still sized as if
			// they were 6 wide.
			tileSize = Math.min(200, Math.min(areaWidth/cellCount - 1, areaHeight/cellCount - 1));

			// Handles word selection and booster use
	        tileContainer.setOnTouchListener(new TileAreaTouchListener());

	        // Removing old views lets a rebuild after a letter swap start from an empty container.
	        // The container is then sized to exactly columns × tileSize by rows × tileSize.
	        tileContainer.removeAllViews();
			int tcWidth = tileSize * game.getColumnCount();
			int tcHeight = tileSize * game.getRowCount();
			ViewGroup.LayoutParams layoutParam = tileContainer.getLayoutParams();
			layoutParam.width = tcWidth;
			layoutParam.height = tcHeight;
			
			tileViews = new View[game.getRowCount()][game.getColumnCount()];
			
	        for (int row=0; row<game.getRowCount(); row++){
				for (int col=0; col<game.getColumnCount(); col++){
					Tile tile = game.getTiles()[row][col];
					
					// Empty cells get no view, so their entry in tileViews stays null.
					if (tile!=null){
				    	View tileView = createTileView(row, col, tile);
				    	tileViews[row][col] = tileView;
				    }
				}
			}
	        
		 }
		 // The isStarted check keeps a restored or running game from being started again on later
		 // focus changes.
		 if (!game.isStarted()){
			 game.startGame();
		 }
	 }
	 
	 /**
	  * Inflates a cell, sets its tile image and letter with the glow hidden, and pins it at (col ×
	  * tileSize, row × tileSize) from the container's top left. A negative row places the view
	  * above the container's top edge, which onTilesRearranged uses for new tiles.
	  */
	 private View createTileView(int row, int col, Tile tile){
    	int left = col*tileSize;
    	int top = row*tileSize;
    	
    	View tileView = getLayoutInflater().inflate(R.layout.cell, null);
    	FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(tileSize, tileSize);
    	tileView.setLayoutParams(imgLayout);
    	
    	ImageView tileImage = (ImageView)tileView.findViewById(R.id.imgTile);
    	tileImage.setImageDrawable(tileImages.get(tile.getType()));
    	ImageView glow = (ImageView)tileView.findViewById(R.id.imgGlow);
		glow.setVisibility(View.INVISIBLE);

    	TextView letter = (TextView)tileView.findViewById(R.id.txtLetter);
    	letter.setText(tile.getLetter());
    	
	    RelativeLayout.LayoutParams tileLayout = new RelativeLayout.LayoutParams(tileSize,tileSize);
	    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    tileLayout.setMargins(left, top, 0, 0);
	    tileContainer.addView(tileView, tileLayout);
    	return tileView;
	 }
	 
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		soundManager = new SoundManager(this);
		game.setListener(this);
		
		// The tutorial is shown at most once per game, and the flag survives recreation through
		// the bundle. For timed games the countdown display and timeout check start only when the
		// tutorial is closed.
		if (!tutorialShown && tutorialDialogId!=0){
			tutorialShown = true;
	    	AlertDialog.Builder tutorialDialogBuilder = new AlertDialog.Builder(GameActivity.this);
			View dialogView = getLayoutInflater().inflate(tutorialDialogId, null);
			tutorialDialogBuilder.setView(dialogView);
			tutorialDialogBuilder.setCancelable(false);
			final AlertDialog tutorialDialog = tutorialDialogBuilder.show();
			dialogView.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tutorialDialog.dismiss();
					// Start timer if timed game, now that tutorial dialog is closed
			    	if (!game.isEnded() && game.getLimitType()==LimitType.SECOND){
			    		startTimer();
			    	}
				}
			});
			
		} else {
			// Start timer if timed game
	    	if (!game.isEnded() && game.getLimitType()==LimitType.SECOND){
	    		startTimer();
	    	}	
		}
		
    	// Show continue dialog if game has already ended
    	if (game.isEnded()){
    		// A game restored after it has ended reopens the extension dialog.
    		showEndGameDialog();
    	}
		
	}
	
	/**
	 * Restarts the once-a-second countdown, calling stopTimer first so two timers never run. The
	 * TimerTask runs on the Timer's thread, so it posts its work to the UI handler. Remaining time
	 * comes from the game's elapsed time, not from a tick count: a limit of 120 with 75000 ms
	 * elapsed gives 45 s, shown as 0:45.
	 */
	private void startTimer(){
		stopTimer();
		countDownTimer = new Timer();
    	TimerTask countDownTask = new TimerTask() {
			@Override
			public void run() {
				Runnable r = new Runnable(){
					@Override
					public void run() {
						long elapsedSeconds = game.getElapsedTime()/1000;
						long remainingSeconds = game.getLimit()-elapsedSeconds;
						long minutes = remainingSeconds/60;
						long seconds = remainingSeconds-minutes*60;
						
				    	TextView countDownTV = (TextView) findViewById(R.id.txtCountDown);
				    	countDownTV.setText(minutes+":"+String.format("%02d",seconds));		
				    	
						Log.d(TAG, "remainingSeconds ="+remainingSeconds);
						if (remainingSeconds<=0) {
					    	// Cancelling first means no new ticks are scheduled once time has run
					    	// out.
					    	stopTimer();
					    	game.stopGame();
						}
					}
				};
				handler.post(r);
			}
		};
		countDownTimer.scheduleAtFixedRate(countDownTask, 0, 1000);
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		stopTimer();
		soundManager.release();
		super.onStop();
	}
	
	private void stopTimer(){
		// Does nothing when no timer exists. Nulling the field lets later checks see that the
		// timer is gone.
		if (countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// The listener is cleared before the game goes into the bundle, and onStart attaches it
		// again after recreation.
		game.setListener(null);
		outState.putSerializable(SAVED_GAME, game);
		outState.putBoolean(TUTORIAL_SHOWN, tutorialShown);
		super.onSaveInstanceState(outState);
	}
	
	
	  
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		gameDrawn = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Abandon Game");
		dlgAlert.setMessage("Do you really want to abandon this game?");
		dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "onBackPressed - onClick");
				GameActivity.this.finish();
			}
		});
		
		dlgAlert.setNegativeButton("No", null);
		dlgAlert.setCancelable(false);
		dlgAlert.create().show();	
	}
	
	/**
	 * Asks the Game to score and remove the path, and the sign of the returned points picks the
	 * outcome: positive for a scored word, zero for an invalid one, negative for a word already
	 * used. A scored word plays a pop, plus a swoosh when it is a straight line of three or more
	 * tiles, and then refreshes the header.
	 */
	private void submitWord(List<Coordinate> coords, StringBuilder word){
		Log.d(TAG, "submitWord: "+word.toString());
		int points = game.popWord(coords);
		if (points>0){
			soundManager.playSound(SoundManager.Sound.POP);
			if (coords.size()>2 && game.isStraightLine(coords)){
				soundManager.playSound(SoundManager.Sound.SWOOSH);
			}
			
			Log.d(TAG, "submitWord: word is valid");
			Toast toast = Toast.makeText(this, points+" points", Toast.LENGTH_SHORT);
			toast.show();
			refreshDisplay();
			
			// Bests are updated in memory and in settings only when beaten. For example, a best of
			// 5 and a 7-tile word stores 7.
			if (coords.size()>maxWordLength){
				maxWordLength = coords.size();
				application.settings.edit().putInt(Parameter.MAX_WORD_LENGTH, coords.size()).commit();
			}
			if (points>maxPoints){
				maxPoints = points;
				application.settings.edit().putInt(Parameter.MAX_POINTS, points).commit();
			}

			// Praise sounds by path length: 6 superb, 7 awesome, 8 fabulous, 9 or more brilliant.
			// Shorter words get no praise sound.
			if (coords.size()==6){
				soundManager.playSound(SoundManager.Sound.W_SUPERB);
			} else if(coords.size()==7){
				soundManager.playSound(SoundManager.Sound.W_AWESOME);
			} else if (coords.size()==8){
				soundManager.playSound(SoundManager.Sound.W_FABULOUS);
			} else if (coords.size()>=9){
				soundManager.playSound(SoundManager.Sound.W_BRILLIANT);
			}
			
		} else if (points == 0){
			Toast toast = Toast.makeText(this, "Invalid word", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this, "Duplicate word", Toast.LENGTH_SHORT);
			toast.show();
		}
		
    	((TextView) findViewById(R.id.txtWord)).setText("");
	}

	/**
	 * Rewrites the target, score and step countdown from the Game. It is called after each word,
	 * each booster use and each extension.
	 */
	private void refreshDisplay(){
    	String targetString;
    	if (game.getTargetType()==TargetType.SCORE){
    		targetString = ""+game.getTarget();
    	} else if (game.getTargetType()==TargetType.WORD_PATTERN){
			((TextView) findViewById(R.id.txtTargetType)).setText("Target word:");
    		targetString = level.targetDesc;
    	} else if (game.getTargetType()==TargetType.WORD){
			((TextView) findViewById(R.id.txtTargetType)).setText("Target word:");
    		targetString = level.targetPatternString;
    	} else if (game.getTargetType()==TargetType.WORD_COUNT){
	    	// For word-count targets, game.getSteps() is shown as the number of words found, for
	    	// example 3 / 10 words.
	    	targetString = game.getSteps() +" / "+game.getTarget()+" words";
    	} else {
    		// The remaining case covers targets tied to a tile type. It shows how many tiles of
    		// that type were removed against the target, for example 4 / 12.
    		int achieved = game.getRemovedTilesCount().get(game.getTargetType().getTileType());
	    	targetString = achieved +" / "+game.getTarget();
    	}
    	TextView targetTV = (TextView) findViewById(R.id.txtTarget);
    	targetTV.setText(targetString);
    	
    	TextView scoreTV = (TextView) findViewById(R.id.txtScore);
    	scoreTV.setText(""+game.getScore());
    	
    	TextView countDownTV = (TextView) findViewById(R.id.txtCountDown);
    	// Step limits show the steps left: a limit of 20 after 7 steps shows 13. For timed limits
    	// the timer writes this text instead.
    	if (game.getLimitType()==LimitType.STEP){
    		countDownTV.setText(""+ (game.getLimit()-game.getSteps()));	
    	}
    	
    	((TextView) findViewById(R.id.txtWord)).setText("");
	}
	
	@Override
	public void onTilesRemoved(List<Coordinate> coords, Tile[] removedTiles) {
		Log.d(TAG, "onTilesRemoved:");
		
		View[] removedTileViews = new View[coords.size()];
		int i=0;
		for (Coordinate coord : coords){
			// Copy tile views to be passed to animation for removal, and nullify those in tileViews
			removedTileViews[i++] = tileViews[coord.row][coord.col];
			tileViews[coord.row][coord.col]=null;
		}
		
		TileRemoval removal = new TileRemoval(handler, removedTileViews, removedTiles, soundManager);
		synchronized (this) {
			animationQueue.add(removal);
		}
		animate();
	}
	
	@Override
	public void onTilesRearranged(List<Movement> moves) {
		Log.d(TAG, "onTilesRearranged:");
		Map<View, Integer> tiles = new HashMap<View, Integer>();
		for (Movement move : moves){
			Log.v(TAG,"onTilesRearranged: from="+move.from.row+","+move.from.col+" - to="+move.to.row+","+move.to.col);
			View movedTileView;
			if (move.from.row<0){
				movedTileView = createTileView(move.from.row, move.from.col, move.tile);
			} else {
				movedTileView = tileViews[move.from.row][move.from.col];
			}
			tiles.put(movedTileView, move.to.row);
			tileViews[move.to.row][move.to.col] = movedTileView; 
		}
		TileDrop drop = new TileDrop(handler, tiles, tileSize);
		synchronized (this) {
			animationQueue.add(drop);
		}
		animate();
	}
	
	/**
	 * Starts one background thread that drains the queue and plays each item in order. A call made
	 * while a thread is running only adds to the queue that thread is draining.
	 */
	private synchronized void animate(){
		if (!animating){
			Log.v(TAG, "animate: animating start");
			animating = true;
			Thread t = new Thread(){
				@Override
				public void run() {
					while (!animationQueue.isEmpty()){
						Animatable item;
						synchronized(GameActivity.this){
							item = animationQueue.get(0);
							animationQueue.remove(0);
						}
						item.animate();
					}
					synchronized(GameActivity.this){
						animating = false;
					}
					// An item queued while the flag was still set is played by a new thread.
					if (!animationQueue.isEmpty()){
						animate();
					}
					Log.v(TAG, "animate: animating done");
				}
			};
			t.start();
		}
	}
	
	/**
	 * Created in onCreate; it receives the activity's resume and pause events.
	 */
	DevApi devApi;
	String appId = "YOUR_DEVAPI_APP_ID";
	
	@Override
	public void onLimitAdded(LimitType limitType, int addedLimit) {
	}
	

	@Override
	public void onGameEnded(Game game) {
		Log.d(TAG, "onGameEnded: score="+game.getScore()+" - "+game.isPassed());
		stopTimer();
		if (!game.isPassed()){
			soundManager.playSound(SoundManager.Sound.LOSING);
			showEndGameDialog();
		} else {
			endGame(null);
		}
		Log.d(TAG, "onGameEnded: finished=");
	}

	/**
	 * Ends the session. It detaches the listeners so no more moves or callbacks arrive, builds a
	 * GameResult, and updates lives, the pass streak and silver coins. It then hands the result to
	 * the level and opens the result screen before finishing. The View parameter is unused, and
	 * the calls here pass null.
	 */
	public void endGame(View view){
		Log.d(TAG, "endGame: ");
		
		if (endGameDialog!=null){
			endGameDialog.dismiss();
		}
		game.setListener(null);
		tileContainer.setOnTouchListener(null);
		

		long delay = 0;
		// A pass delays the screen change by 2000 ms so the winning sound plays first; otherwise
		// the change is posted at once.
		if (game.isPassed()){
			soundManager.playSound(SoundManager.Sound.WINNING);
			delay = 2000;
		}
		
		
		GameResult result = new GameResult();
		result.score=game.getScore();
		result.levelId = level.id;
		result.steps = game.getSteps();
		// If the game has not ended, the time elapsed so far is used instead of the final
		// duration. Either value is converted from milliseconds to whole seconds.
		if (game.isEnded()){
			result.duration=(int)game.getDuration()/1000;
		} else {
			result.duration=(int)game.getElapsedTime()/1000;
		}
		result.passed = game.isPassed();
		result.removedTilesCount = game.getRemovedTilesCount();
		
		// collected is set only for tile-type targets.
		if (game.getTargetType().getTileType()!=null){
			result.collected = game.getRemovedTilesCount().get(game.getTargetType().getTileType());
		}
		
		// Add life and track consecutive passes
		if (result.passed){
			application.addLife(1);
			int consecutivePass = application.settings.getInt(Parameter.CONSECUTIVE_PASS_COUNT, 0);
			consecutivePass++;
			application.settings.edit().putInt(Parameter.CONSECUTIVE_PASS_COUNT, consecutivePass).commit();
			int maxConsecutivePass = application.settings.getInt(Parameter.MAX_CONSECUTIVE_PASS_COUNT, 0);
			if (consecutivePass>maxConsecutivePass){
				application.settings.edit().putInt(Parameter.MAX_CONSECUTIVE_PASS_COUNT, consecutivePass).commit();
			}
			
		} else {
			application.settings.edit().putInt(Parameter.CONSECUTIVE_PASS_COUNT, 0).commit();
		}
		
		// Each coin tile removed during the game is credited as one silver coin.
		application.addSilverCoin(result.removedTilesCount.get(Tile.Type.COIN));
		
		// The level receives the result before the screen change is scheduled.
		level.submitGameResult(result);
		Runnable r = new Runnable(){
			@Override
			public void run() {
				// Send game result to the result screen
				Intent intent = new Intent(GameActivity.this, GameResultActivity.class);
				intent.putExtra(GAME_RESULT, result);
				intent.putExtra(STAGE_ID, stage.id);
				startActivity(intent);
				
				GameActivity.this.finish();				
			}
			
		};
		handler.postDelayed(r, delay);
	}

    /**
     * Offers the extension, with text matching the limit type: 4 more steps or 15 more seconds, as
     * continueGame grants. The dialog is not cancelable, so it closes only through code such as
     * continueGame and endGame dismissing it.
     */
    private void showEndGameDialog(){
    	AlertDialog.Builder resultDialog = new AlertDialog.Builder(this);
    	
		String msg1;
		String msg2;
    	if (game.getLimitType()==LimitType.STEP){
			msg1 = "You are running out of steps!!";
    		msg2 = "Add 4 more steps for 2 ";
    	} else {
			msg1 = "You are running out of time!!";
    		msg2 = "Add 15 more seconds for 2 ";
    	}
		
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_end_game, null);
		((TextView)dialogView.findViewById(R.id.txtDescription1)).setText(msg1);
		((TextView)dialogView.findViewById(R.id.txtDescription2)).setText(msg2);
		
		resultDialog.setView(dialogView);
		resultDialog.setCancelable(false);

		endGameDialog = resultDialog.show();
    }

    /**
     * Charges EXTEND_GAME_PRICE gold coins. On success it resumes with 15 seconds and a fresh
     * timer for timed games, or with 4 steps otherwise. If the charge fails, the
     * insufficient-funds dialog appears instead.
     */
    public void continueGame(View view){
    	endGameDialog.dismiss();
    	
    	boolean deducted = application.deductGoldCoin(EXTEND_GAME_PRICE);
    	if (deducted){
        	Log.d(TAG, "continueGame: deduct success");
        	if (game.getLimitType()==Game.LimitType.SECOND){
            	game.resumeGame(15);
            	startTimer();
        	} else {
            	game.resumeGame(4);
        	}
            	
        	refreshDisplay();
        	Toast.makeText(this, "Game resumed", Toast.LENGTH_LONG).show();
    	} else {
    		Log.d(TAG, "continueGame: insufficient paper bill");
	    	AlertDialog.Builder insufficientDialogBuilder = new AlertDialog.Builder(GameActivity.this);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_insufficient_money, null);
			insufficientDialogBuilder.setView(dialogView);
			insufficientDialogBuilder.setCancelable(false);
			insufficientDialog = insufficientDialogBuilder.show();
    	}
    }
    
    /**
     * Opens the shop for a result, and onActivityResult retries the charge on return.
     */
    public void buyVirtualCoin(View view){
    	Log.d(TAG, "buyVirtualCoin:");
    	insufficientDialog.dismiss();
    	Intent intent = new Intent(this, ShopActivity.class);
		startActivityForResult(intent, 1);
    }
    
    /**
     * Declining to buy ends the game with its current state.
     */
    public void closeInsufficientDialog(View view){
    	insufficientDialog.dismiss();
    	endGame(null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult:");
    	super.onActivityResult(requestCode, resultCode, data);
    	boolean deducted = application.deductGoldCoin(EXTEND_GAME_PRICE);
    	if (deducted){
        	Log.d(TAG, "continueGame: deduct success");
        	if (game.getLimitType()==Game.LimitType.SECOND){
            	game.resumeGame(15);
            	startTimer();
        	} else {
            	game.resumeGame(4);
        	}
            	
        	refreshDisplay();
        	Toast.makeText(this, "Game resumed", Toast.LENGTH_LONG).show();
    	} else {
    		endGame(null);
    	}
    }
    
    /**
     * Maps the tapped toolbar view to a booster. Tapping a different booster selects it, shows its
     * hint and highlights that view, while tapping the active one again deselects it. initBoosters
     * runs before the highlight, so only the new choice keeps a background.
     */
    public void activateBooster(View view){
    	Booster selectedBooster = null;
    	if (view.getId()==R.id.imgSwapper){
    		selectedBooster = Booster.SWAPPER;
    	} else if (view.getId()==R.id.imgHammer){
    		selectedBooster = Booster.HAMMER;
    	} else if (view.getId()==R.id.imgBomb){
    		selectedBooster = Booster.BOMB;
    	} else if (view.getId()==R.id.imgNuke){
    		selectedBooster = Booster.NUKE;
    	}
    	    	
    	Log.d(TAG, "activateBooster: "+selectedBooster);
		if (selectedBooster!=activeBooster){
    		TextView boosterText = (TextView)findViewById(R.id.txtBoosterDesc);
    		initBoosters();
			activeBooster = selectedBooster;
    		String msg = null;
    		if (selectedBooster==Booster.NUKE){
    			msg = "Tap on any tile to nuke all tiles";
    		} else if (selectedBooster==Booster.SWAPPER){
    			msg = "Tap on a tile to swap its letter";
    		} else if (selectedBooster==Booster.HAMMER){
    			msg = "Tap on a tile to destroy it";
    		} else if (selectedBooster==Booster.BOMB){
    			msg = "Tap on a tile to destroy it and its surroundings";
    		}
    		boosterText.setText(msg);
    		boosterText.setVisibility(View.VISIBLE);
    		view.setBackgroundColor(this.getResources().getColor(R.color.title_bar_dark));
    	} else {
    		activeBooster = null;
    		initBoosters();
    	}
    }
    
    public void chooseLetter(View v){
    	
    }
    
    
    /**
     * Tracks the current drag: the last cell touched, the one before it for backtracking, and the
     * path with its letters. The buffers are reset on each finger lift.
     */
    class TileAreaTouchListener implements OnTouchListener{
    	Coordinate currCoord;
    	Coordinate prevCoord;
    	StringBuilder word = new StringBuilder();
    	List<Coordinate> selectedCoords = new ArrayList<Coordinate>();
    	
		/**
		 * Maps a touch point to a cell and ignores a band of one eighth of a tile along each side,
		 * so a touch near a border selects no cell. With tileSize 80 the band is 10: x=95 is
		 * column 1 with remainder 15 and is accepted, while x=85 has remainder 5 and returns null.
		 * It also returns null past the grid's last row or column.
		 */
		private Coordinate getCellCoordinate(int x, int y){
			int col=x/tileSize;
			int row=y/tileSize;
			int remX = x-col*tileSize;
			int remY = y-row*tileSize;
			int bottomMargin = tileSize/8;
			int topMargin = tileSize-tileSize/8;
			if (remX>=bottomMargin && remX<topMargin && remY>=bottomMargin && remY<topMargin && col<game.getColumnCount() && row< game.getRowCount()){
				return new Coordinate(row, col);
			}
			return null;
		}
		
		/**
		 * While animating, every event is consumed and dropped. With a booster active, only the
		 * finger lift matters. Otherwise, down and move add a cell to the path when it neighbours
		 * the last cell, is usable, is not yet in the path and the path has fewer than 10 cells.
		 * Returning true keeps the move events coming.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (animating) {
				// Animation running, so don't accept touch events
				Log.v(TAG, "onTouch: exiting because animation still running");
			} else {
				Coordinate newCoord = getCellCoordinate((int)event.getX(), (int)event.getY());
				
				if (activeBooster!=null){
					if (event.getAction()==MotionEvent.ACTION_UP){
						useBooster(newCoord, activeBooster);
					}
				} else {
					if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE){
						// Touches in a border band or on an empty cell are ignored without ending
						// the drag.
						if (newCoord!=null && game.getTiles()[newCoord.row][newCoord.col]!=null){
							Tile tile = game.getTiles()[newCoord.row][newCoord.col];
							if ((currCoord==null || currCoord.isNeighbour(newCoord)) && tile.isUsable() && !selectedCoords.contains(newCoord) && selectedCoords.size()<10){
								Log.v(TAG, "onTouch: move - new tile");
								prevCoord = currCoord;
								currCoord = newCoord;
								selectedCoords.add(currCoord);
								word.append(tile.getLetter());
						    	ImageView glow = (ImageView) tileViews[currCoord.row][currCoord.col].findViewById(R.id.imgGlow);
						    	glow.setImageDrawable(glowImages.get(tile.getType()));
								glow.setVisibility(View.VISIBLE);
							} else if (newCoord.equals(prevCoord)){
								Log.v(TAG, "onTouch: move - backtrack");
						    	ImageView glow = (ImageView) tileViews[currCoord.row][currCoord.col].findViewById(R.id.imgGlow);
						    	glow.setVisibility(View.INVISIBLE);
						    	currCoord = prevCoord;
								selectedCoords.remove(selectedCoords.size()-1);
								word.delete(word.length()-1, word.length());
						    	if (selectedCoords.size()>1){
						    		prevCoord = selectedCoords.get(selectedCoords.size()-2);
						    	} else {
						    		prevCoord = null;
						    	}
							}
						}					
					} else if (event.getAction()==MotionEvent.ACTION_UP){
						Log.v(TAG, "onTouch: up");
						// Glows are cleared for every cell in the path, and only paths of two or
						// more cells are submitted.
						for (Coordinate coord : selectedCoords){
					    	ImageView glow = (ImageView) tileViews[coord.row][coord.col].findViewById(R.id.imgGlow);
					    	glow.setVisibility(View.INVISIBLE);
						}

						if (selectedCoords.size()>11){
							Toast toast = Toast.makeText(GameActivity.this, "Too long", Toast.LENGTH_SHORT);
							toast.show();
						} else if (selectedCoords.size()>1){
							submitWord(selectedCoords, word);
						} 

						// Reset buffers
						prevCoord=currCoord = null;
						word = new StringBuilder();
						selectedCoords.clear();
				    	((TextView) findViewById(R.id.txtWord)).setText("");
					} 
					
					if (selectedCoords.size()>0){
		    			((TextView) findViewById(R.id.txtWord)).setText(word.toString());
		    		}
				}
			}
			return true;
		}
		
		/**
		 * Applies a booster at the lifted cell; a null cell or a cell without a view only
		 * deselects it. Swapper opens a letter dialog whose choice replaces the tile, while the
		 * other boosters collect coordinates and destroy them in one Game call. The booster is
		 * consumed only when used, and the selection is cleared at the end except on the hammer's
		 * early returns.
		 */
		private void useBooster(final Coordinate newCoord, final Booster booster){
			if (newCoord!=null && tileViews[newCoord.row][newCoord.col]!=null){
				if (booster==Booster.SWAPPER){
					Log.d(TAG, "useBooster: "+Booster.SWAPPER);
			    	AlertDialog.Builder swapDialogBuilder = new AlertDialog.Builder(GameActivity.this);
					View dialogView = getLayoutInflater().inflate(R.layout.dialog_letter_swap, null);
					swapDialogBuilder.setView(dialogView);
					swapDialogBuilder.setCancelable(true);
					
			    	LinearLayout[] layouts = new LinearLayout[4];
			    	layouts[0] = (LinearLayout) dialogView.findViewById(R.id.containerRow1);
			    	layouts[1] = (LinearLayout) dialogView.findViewById(R.id.containerRow2);
			    	layouts[2] = (LinearLayout) dialogView.findViewById(R.id.containerRow3);
			    	layouts[3] = (LinearLayout) dialogView.findViewById(R.id.containerRow4);
			    	
				    for (LinearLayout layout : layouts){
					    for (int i=0; i< layout.getChildCount(); i++){
					    	layout.getChildAt(i).setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									TextView tv = (TextView)v;
									String letter = tv.getText().toString();
									Toast toast = Toast.makeText(GameActivity.this, "Tile replaced", Toast.LENGTH_SHORT);
									toast.show();
									// Clearing gameDrawn makes the next window focus change, such
									// as when this dialog closes, rebuild all tile views so the
									// replaced letter appears.
									gameDrawn = false;
									game.replace(newCoord, letter);
									swapDialog.dismiss();
									soundManager.playSound(SoundManager.Sound.CHIME);
									boosterManager.consume(booster);
									initBoosters();
								}
					    	});
					    }
				    }
	
					swapDialog = swapDialogBuilder.show();
				} else {
					List<Coordinate> coordsToRemove = new ArrayList<Coordinate>();
					
					if (booster==Booster.HAMMER){
						Tile tile = game.getTiles()[newCoord.row][newCoord.col];
						if (tile==null){
							return;
						} else if (tile.isInvincible()){
							String tileName = "steel tile";
							if (tile.getType()==Tile.Type.DIAMOND){
								tileName = "diamond";
							}
							Toast toast = Toast.makeText(GameActivity.this, "Sorry, you can't destroy a "+tileName+"!", Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						coordsToRemove.add(newCoord);
					} else if (booster==Booster.BOMB){
						// Bomb covers the 3x3 block around the tap, clipped to the grid and
						// skipping empty and invincible cells. For example, a tap at (0,0) checks
						// only (0,0), (0,1), (1,0) and (1,1).
						for (int i=newCoord.row-1; i<=newCoord.row+1; i++){
							for (int j=newCoord.col-1; j<=newCoord.col+1; j++){
								if (i>=0 && i<game.getRowCount() && j>=0 && j<game.getColumnCount() && game.getTiles()[i][j]!=null){
									if (!game.getTiles()[i][j].isInvincible()){
										coordsToRemove.add(new Coordinate(i, j));
									}
								}
							}
						}
					} else if (booster==Booster.NUKE){
				    	// Nuke collects every non-empty, non-invincible cell on the board.
				    	coordsToRemove = new ArrayList<Coordinate>();
						for (int i=0; i<game.getRowCount(); i++){
							for (int j=0; j<game.getColumnCount(); j++){
								if (game.getTiles()[i][j]!=null){
									if (!game.getTiles()[i][j].isInvincible()){
										coordsToRemove.add(new Coordinate(i, j));
									}
								}
							}
						}
					}
					
					// The sound plays and the booster is consumed even when destroyTiles scores
					// nothing; points are announced only when positive.
					int points = game.destroyTiles(coordsToRemove);
					soundManager.playSound(booster.getSound());
					boosterManager.consume(booster);
					if (points>0){
						Toast toast = Toast.makeText(GameActivity.this, points+" points", Toast.LENGTH_SHORT);
						toast.show();
					}
					refreshDisplay();
				}
			}
			
			activeBooster = null;
			initBoosters();
		}
    }
        
    private String encode(List<Coordinate> coords){
    	StringBuilder sb = new StringBuilder();
    	for (Coordinate coord : coords){
    		Tile tile = game.getTiles()[coord.row][coord.col];
    		sb.append(tile.getType().getCode()).append(",").append(tile.getLetter()).append(";");
    	}
    	return sb.toString();
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		devApi.onResume();
	}

	@Override
	protected void onPause() {
		devApi.onPause();
		super.onPause();
	}
    
}
