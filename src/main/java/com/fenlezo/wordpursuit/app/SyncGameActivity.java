/*
 * Runs one timed word game. The game is built from the serialized definition in the launching
 * Intent, or restored from saved state. Once the window has a measured size, the tile grid is laid
 * out as views, and drags over it become word submissions or booster uses. The model reports
 * removed and shifted tiles through the GameListener callbacks. These queue animations that play
 * one at a time on a background thread, and the animating flag blocks touches while they run. A
 * per-second timer redraws the countdown and stops the game at zero. On game end the result is
 * stored locally, submitted after a random delay, and shown in a result activity.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.fenlezo.wordpursuit.message.SubmitSyncGameResultRequest;
import com.fenlezo.wordpursuit.message.SyncGameDef;
import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;
import com.fenlezo.wordpursuit.model.Coordinate;
import com.fenlezo.wordpursuit.model.Game;
import com.fenlezo.wordpursuit.model.Game.LimitType;
import com.fenlezo.wordpursuit.model.Game.TargetType;
import com.fenlezo.wordpursuit.model.GameListener;
import com.fenlezo.wordpursuit.model.GameStaticData;
import com.fenlezo.wordpursuit.model.Movement;
import com.fenlezo.wordpursuit.model.SyncGame;
import com.fenlezo.wordpursuit.model.SyncGameResult;
import com.fenlezo.wordpursuit.model.Tile;
import com.fenlezo.wordpursuit.model.Tile.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SyncGameActivity extends Activity implements GameListener{
	private static final String TAG = "wp.Game";

	/**
	 * Bundle key under which onSaveInstanceState stores the serialized game and onCreate reads it
	 * back.
	 */
	public static String SAVED_GAME = "SAVED_GAME";
	/**
	 * Intent extra key that carries the SyncGameResult to SyncGameResultActivity.
	 */
	public static String GAME_RESULT = "GAME_RESULT";
	
	WordPursuitApplication application;
	SyncGame game;
	/**
	 * Set once the grid views are built in onWindowFocusChanged. The swapper clears it so the next
	 * focus change rebuilds the whole grid from the model, and onDestroy clears it as well.
	 */
	boolean gameDrawn;
	RelativeLayout tileContainer;
	/**
	 * Edge length in pixels of one square tile. Touch mapping divides by it and tile placement
	 * multiplies by it, so both always agree on the grid geometry.
	 */
	int tileSize;
	/**
	 * Indexed [row][col] like game.getTiles(), with null where there is no tile. The listener
	 * callbacks clear and move entries so it keeps tracking the model as tiles fall.
	 */
	View[][] tileViews;
	/**
	 * Volatile because the animation thread writes it and onTouch reads it on the UI thread. While
	 * it is true, touches are consumed and ignored.
	 */
	private volatile boolean animating;
	private transient SoundManager soundManager;
	
	Map<Type, Drawable> tileImages;
	Map<Type, Drawable> glowImages;
	Timer countDownTimer;
	private SyncGameDef gameDef;
	/**
	 * Wall-clock milliseconds when the game was first created. It is carried across recreation,
	 * and onGameEnded uses it to measure the real duration.
	 */
	private long actualStartTime;

	/**
	 * Personal bests loaded from settings (default 0). submitWord raises them and writes them
	 * back.
	 */
	int maxWordLength;
	int maxPoints;
	/**
	 * Non-null while a booster is armed. The next finger-up on the grid then applies it instead of
	 * building a word.
	 */
	Booster activeBooster;
	private BoosterManager boosterManager;
	Handler handler;
	/**
	 * FIFO of pending animations, guarded by the activity's monitor. Listener callbacks fill it
	 * and the thread started by animate drains it.
	 */
	List<Animatable> animationQueue;
	private AlertDialog swapDialog;
	
	/**
	 * Holds the path being dragged: currCoord is the last selected cell, prevCoord the one before
	 * it, selectedCoords the cells in order, and word their letters. All of these are reset on
	 * finger-up.
	 */
	class TileAreaTouchListener implements View.OnTouchListener {
		Coordinate currCoord;
		Coordinate prevCoord;
		StringBuilder word;
		List<Coordinate> selectedCoords;
		
		public TileAreaTouchListener(){			
			word = new StringBuilder();
			selectedCoords = new ArrayList<Coordinate>();
		}
		
		/**
		 * Finds the cell by integer division, then rejects points within tileSize/8 of any cell
		 * edge, so only a cell's inner area counts. With tileSize 80 the margins are 10 and 70:
		 * x=165 gives col 2 with remainder 5 and returns null, while x=200 gives col 2 with
		 * remainder 40 and is accepted. Cells beyond the grid also give null.
		 */
		private Coordinate getCellCoordinate(int x, int y){
			int col = x / tileSize;
			int row = y / tileSize;
			
			int remX = x - col * tileSize;
			int remY = y - row * tileSize;
			
			int bottomMargin = tileSize/8;
			int topMargin = tileSize - tileSize/8;
			
			if (remX<bottomMargin || remX >= topMargin || remY<bottomMargin || remY >= topMargin ){
				return null;
			}

			if (col < game.getColumnCount() && row < game.getRowCount()){
				return new Coordinate(row, col);
			}else{
				return null;
			}
		}

		/**
		 * Always returns true, consuming the event so the listener keeps receiving the rest of the
		 * gesture.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (animating){
				Log.v(TAG, "onTouch: exiting because animation still running");
				return true;
			}
			
			Coordinate newCoord = getCellCoordinate((int)event.getX(), (int)event.getY());

			// An armed booster acts only on finger-up, using the cell under the finger, which may
			// be null.
			if (activeBooster != null){
				if (event.getAction() == MotionEvent.ACTION_UP){
					useBooster(newCoord, activeBooster);
				}
			}else{
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					// A null tile is a hole in the grid and cannot be selected.
					if (newCoord != null && game.getTiles()[newCoord.row][newCoord.col] != null ){
						Tile tile = game.getTiles()[newCoord.row][newCoord.col];					
						// A cell extends the path only if it is adjacent to the last cell (any
						// cell for the first), usable, not already on the path, and the path holds
						// fewer than 10 cells. This caps a word at 10 letters.
						boolean validSelection = (currCoord == null || currCoord.isNeighbour(newCoord)) && tile.isUsable() && !selectedCoords.contains(newCoord) && selectedCoords.size()<10;
						if (validSelection){										
							Log.v(TAG, "onTouch: move - new tile");
							
							prevCoord = currCoord;							
							currCoord = newCoord;
							selectedCoords.add(currCoord);										
							
							word.append(tile.getLetter());
							
							ImageView glow = (ImageView) tileViews[currCoord.row][currCoord.col].findViewById(R.id.imgGlow);
							glow.setImageDrawable(glowImages.get(tile.getType()));
							glow.setVisibility(View.VISIBLE);						
						}else if (newCoord.equals(prevCoord)){
							Log.v(TAG, "onTouch: move - backtrack");
							ImageView glow = (ImageView) tileViews[currCoord.row][currCoord.col].findViewById(R.id.imgGlow);
							glow.setVisibility(View.INVISIBLE);

							currCoord = prevCoord;							
							selectedCoords.remove(selectedCoords.size()-1);
							word.delete(word.length()-1, word.length());
							
							if (selectedCoords.size() > 1  ){
								prevCoord = selectedCoords.get(selectedCoords.size()-2);
							}else{
								prevCoord = null;
							}
							
						}
					}					
					
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					Log.v(TAG, "onTouch: up");
					// Every glow on the path is switched off before submitting. A single cell is
					// never submitted; the state is then reset for the next gesture.
					for (Coordinate coord : selectedCoords){
						ImageView glow = (ImageView) tileViews[coord.row][coord.col].findViewById(R.id.imgGlow);
						glow.setVisibility(View.INVISIBLE);
					}
					if (selectedCoords.size() >11 ){
						Toast.makeText(SyncGameActivity.this, "Too long", Toast.LENGTH_SHORT).show();
					}else if (selectedCoords.size() > 1  ){
						submitWord(selectedCoords, word);
					}
					
					currCoord = null;
					prevCoord = null;
					word = new StringBuilder();
					selectedCoords.clear();
					TextView txtWord = (TextView) findViewById(R.id.txtWord);
					txtWord.setText("");
				}
							
				// Mirrors the current letters into the word label. After finger-up the list is
				// empty, so the label stays cleared.
				if (selectedCoords.size()>0){
					TextView txtWord = (TextView) findViewById(R.id.txtWord);
					txtWord.setText(word.toString());
				}
			}
			
			return true;
		}

		/**
		 * The swapper opens a letter picker. Every other booster builds a coordinate list and
		 * passes it to game.destroyTiles, whose listener callbacks animate the removal. The
		 * booster is disarmed at the end, even when the tap missed a tile.
		 */
		private void useBooster(final Coordinate newCoord, final Booster booster) {
			if ( newCoord != null && tileViews[newCoord.row][newCoord.col] != null ){

				if (booster == Booster.SWAPPER){
					Log.d(TAG, "useBooster: " + Booster.SWAPPER);
					AlertDialog.Builder swapDialogBuilder = new AlertDialog.Builder(SyncGameActivity.this);
					View view = getLayoutInflater().inflate(R.layout.dialog_letter_swap, null);
					swapDialogBuilder.setView(view);
					swapDialogBuilder.setCancelable(true);
					
					// Each child of these four rows is a letter button, and its text becomes the
					// tile's new letter.
					LinearLayout rows[] = {
							(LinearLayout) view.findViewById(R.id.containerRow1),
							(LinearLayout) view.findViewById(R.id.containerRow2),
							(LinearLayout) view.findViewById(R.id.containerRow3),
							(LinearLayout) view.findViewById(R.id.containerRow4)};
					for (LinearLayout row : rows){
						for (int i = 0 ; i< row.getChildCount() ; i++){
							row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									TextView tv = (TextView) v;
									String letter = tv.getText().toString();
									Toast.makeText(SyncGameActivity.this, "Tile replaced", Toast.LENGTH_SHORT).show();
									// The booster is consumed only when a letter is picked, so
									// cancelling the dialog keeps it. Clearing gameDrawn makes the
									// next onWindowFocusChanged rebuild the grid, which shows the
									// replaced letter.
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
				}else{
					List<Coordinate> coordsToRemove = new ArrayList<Coordinate>();
					// For the hammer, the early returns on a hole or an invincible tile skip the
					// disarming at the end, so the hammer stays armed for another tap.
					if (booster == Booster.HAMMER){
						Tile tile = game.getTiles()[newCoord.row][newCoord.col];
						if (tile==null){
							return;
						}
						if (tile.isInvincible()){
							String tileName = "steel tile";
							if (tile.getType() == Type.DIAMOND){
								tileName = "diamond";
							}
							Toast.makeText(SyncGameActivity.this, "Sorry, you can't destroy a "+tileName+"!", Toast.LENGTH_SHORT).show();
							return;
						}
						coordsToRemove.add(newCoord);
					}
					else if (booster == Booster.BOMB){
						// The bomb takes the 3×3 block around the tapped cell, clipped to the
						// grid, skipping holes and invincible tiles. Tapping corner (0,0)
						// therefore yields at most four cells.
						for (int i=newCoord.row-1 ; i<= newCoord.row+1 ; i++){
							for (int j=newCoord.col-1 ; j <= newCoord.col+1 ; j++){
								if (i>=0 && i< game.getRowCount() && j>=0 && j<game.getColumnCount()){
									if (game.getTiles()[i][j]!=null && !game.getTiles()[i][j].isInvincible()){
										coordsToRemove.add(new Coordinate(i, j));
									}
								}
							}							
						}
						
						
					}
					else if (booster == Booster.NUKE){
						// The nuke takes every tile that is neither a hole nor invincible,
						// wherever the tap lands.
						coordsToRemove = new ArrayList<Coordinate>();
						for (int i=0; i< game.getRowCount() ; i++){
							for (int j=0; j< game.getColumnCount() ; j++){
								if (game.getTiles()[i][j]!=null && !game.getTiles()[i][j].isInvincible()){
									coordsToRemove.add(new Coordinate(i, j));
								}
							}
						}
					}					
					// The booster is consumed whatever the returned points are; the toast appears
					// only when points are positive.
					int points = game.destroyTiles(coordsToRemove);
					soundManager.playSound(booster.getSound());	
					boosterManager.consume(booster);
					if ( points> 0 ){
						Toast.makeText(SyncGameActivity.this, points + " points", Toast.LENGTH_SHORT).show();
					}
					refreshDisplay();
				}
			}
			// Disarms the booster and resets the booster bar, removing the highlight.
			activeBooster = null;
			initBoosters();
		}
		
	}
	
	
	/**
	 * Builds the game, either new from the GAME_DEF extra or restored from the bundle, then fills
	 * in the labels and boosters. Drawing the tiles waits for onWindowFocusChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		application = WordPursuitApplication.getInstance();
		tileImages = GameStaticData.getInstance().getTileImages();
		glowImages = GameStaticData.getInstance().getGlowImages();
		handler = new Handler();
		animationQueue = new ArrayList<Animatable>();
		boosterManager = new BoosterManager();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_sync_game);		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gameDef = (SyncGameDef) getIntent().getSerializableExtra("GAME_DEF");
		maxWordLength = application.settings.getInt(Parameter.MAX_WORD_LENGTH, 0);
		maxPoints = application.settings.getInt(Parameter.MAX_POINTS, 0);
		
		// A new game receives the ELAPSED_SECONDS extra (default 0) in its constructor and records
		// its own start time.
		if (savedInstanceState == null){
			int elapsedSeconds = getIntent().getIntExtra("ELAPSED_SECONDS",0);
			Log.d(TAG, "onCreate: new game;  elapsedSecond=" + elapsedSeconds);
			game = new SyncGame(gameDef, elapsedSeconds);
			
			actualStartTime = System.currentTimeMillis();
			
			game.initiate();
		}else{
			Log.d(TAG, "onCreate: restore game");
			// Restoring keeps the first start time, so the measured duration spans the recreation.
			actualStartTime = savedInstanceState.getLong("ACTUAL_START_TIME");
			game = (SyncGame)savedInstanceState.getSerializable(SAVED_GAME);
		}
		
		tileContainer = (RelativeLayout) findViewById(R.id.tilesInnerContainer);
		
		// Each target type maps to a title and a counter label. Any type not listed falls through
		// to Word Hunt.
		String txtLevelName;
		String txtTargetType;
		if ( game.getTargetType() == TargetType.SCORE ){
			txtLevelName = "Score Hunt";
			txtTargetType = "Score";
		}else if ( game.getTargetType() == TargetType.DIAMOND ){
			txtLevelName = "Diamond Hunt";
			txtTargetType = "Diamonds";
		}
		else if ( game.getTargetType() == TargetType.RUBY ){
			txtLevelName = "Ruby Hunt";
			txtTargetType = "Rubies";
		}
		else if ( game.getTargetType() == TargetType.SAPPHIRE ){
			txtLevelName = "Sapphire Hunt";
			txtTargetType = "Sapphires";
		}
		else {
			txtLevelName = "Word Hunt";
			txtTargetType = "Words";
		}
		
		TextView txtLevel = (TextView) findViewById(R.id.txtLevelName);
		txtLevel.setText(txtLevelName);

		TextView levelType = (TextView) findViewById(R.id.txtTargetType);
		levelType.setText(txtTargetType);

		
		initBoosters();
		refreshDisplay();
		
		 AdView mAdView = (AdView) findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
	}

	/**
	 * Clears the highlight from all four booster icons and hides the description. Only equipped
	 * boosters stay visible, and activateBooster adds the highlight afresh after calling this.
	 */
	private void initBoosters() {
		Log.d(TAG, "initBoosters");
		
		findViewById(R.id.txtBoosterDesc).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgSwapper).setBackgroundResource(0);		
		findViewById(R.id.imgHammer).setBackgroundResource(0);
		findViewById(R.id.imgBomb).setBackgroundResource(0);
		findViewById(R.id.imgNuke).setBackgroundResource(0);
		
		if (boosterManager.isEquipped(Booster.SWAPPER)){
			findViewById(R.id.imgSwapper).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.imgSwapper).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.HAMMER)){
			findViewById(R.id.imgHammer).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.imgHammer).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.BOMB)){
			findViewById(R.id.imgBomb).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.imgBomb).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.NUKE)){
			findViewById(R.id.imgNuke).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.imgNuke).setVisibility(View.GONE);
		}

	}

	/**
	 * The grid is built here rather than in onCreate because the container's getWidth and
	 * getHeight stay 0 until the layout pass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged" + " - gameDrawn=" + gameDrawn);
		if (!gameDrawn){
			gameDrawn = true;
			
			FrameLayout outerContainer = (FrameLayout) findViewById(R.id.tilesOuterContainer);
			int areaWidth = outerContainer.getWidth();
			int areaHeight = outerContainer.getHeight();
			
			// The divisor is at least 6 so small grids don't get oversized tiles, and the size is
			// capped at 200. For an area of 720×900 with an 8×8 grid: min(89, 111) = 89. For a 4×4
			// grid the divisor is 6: min(119, 149) = 119.
			int cellCount = Math.max(6, Math.max(game.getRowCount(), game.getColumnCount()));		
			tileSize = Math.min(200, Math.min( areaWidth/cellCount-1, areaHeight/cellCount-1));
			
			// A fresh listener is installed on each rebuild, discarding any half-built selection.
			tileContainer.setOnTouchListener(new TileAreaTouchListener());
			tileContainer.removeAllViews();
				
			// The container is sized to exactly the grid, so touch coordinates start at cell
			// (0,0).
			int tcWidth = tileSize * game.getColumnCount();
			int tcHeight = tileSize * game.getRowCount();
			ViewGroup.LayoutParams layoutParam = tileContainer.getLayoutParams();
			layoutParam.width = tcWidth;
			layoutParam.height = tcHeight;
			
			tileViews = new View[game.getRowCount()][game.getColumnCount()];
			
			for (int row=0; row<game.getRowCount() ; row++){				
				for(int col=0 ; col<game.getColumnCount() ; col++ ){
					Tile tile = game.getTiles()[row][col];
					if (tile != null){
						View tileView = createTileView(row, col, tile);
						tileViews[row][col] = tileView;
					}
				}
			}						
		}

		// The game is started only once; later focus changes only redraw.
		if (!game.isStarted()){
			game.startGame();
		}
		
	}

	/**
	 * Places the tile by top-left margins inside the container. A negative row, used for tiles
	 * entering from above, puts the view above the grid: row -1 with tileSize 80 gives top -80.
	 */
	private View createTileView(int row, int col, Tile tile) {
		int left = col * tileSize;
		int top = row * tileSize;
		
		View tileView = getLayoutInflater().inflate(R.layout.cell, null);

		FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(tileSize, tileSize);		
		tileView.setLayoutParams(imgLayout);
		
		ImageView tileImage = (ImageView)tileView.findViewById(R.id.imgTile);
		tileImage.setImageDrawable(tileImages.get(tile.getType()));
		ImageView glowImage = (ImageView)tileView.findViewById(R.id.imgGlow);
		glowImage.setVisibility(View.INVISIBLE);
		
		TextView letter = (TextView)tileView.findViewById(R.id.txtLetter);
		letter.setText(tile.getLetter());
		
		RelativeLayout.LayoutParams tileLayout = new RelativeLayout.LayoutParams(tileSize, tileSize);
		tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tileLayout.setMargins(left, top, 0, 0);
						
		tileContainer.addView(tileView, tileLayout);
		
		return tileView;
	}
	
	/**
	 * Reattaches the listener that onSaveInstanceState detached, and recreates the sound manager
	 * and the timer that onStop released.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		
		soundManager = new SoundManager(this);
		
		game.setListener(this);
		
		startTimer();	
	}
	
	/**
	 * The TimerTask runs on the Timer's own thread, so each tick posts its view updates to the
	 * handler. The first tick is immediate, then one follows every 1000 ms. For a limit of 120 and
	 * 45500 ms elapsed, the remaining 75 s shows as "1:15".
	 */
	private void startTimer(){
		
		countDownTimer = new Timer();
		final TimerTask countDownTask = new TimerTask() {			
			@Override
			public void run() {
				Runnable r = new Runnable(){
					@Override
					public void run() {
						long elapsedSeconds = game.getElapsedTime()/1000;
						long remainingSeconds = game.getLimit() - elapsedSeconds;
						long minutes = remainingSeconds / 60;
						long seconds = remainingSeconds - 60 * minutes;
						
						TextView countDownTV = (TextView) findViewById(R.id.txtCountDown);
						countDownTV.setText( minutes + ":" + String.format("%02d", seconds)); 
						
						Log.d(TAG,"remainingSeconds =" + remainingSeconds);
						
						// The timer stops before stopGame so no further ticks run the countdown
						// again.
						if (remainingSeconds <= 0){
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
	
	/**
	 * The null check lets the tick, onStop and onGameEnded all call this in any order.
	 */
	private void stopTimer(){
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;		
		}
	}
	
	/**
	 * The listener is detached before the game is serialized, and onStart attaches it again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		
		game.setListener(null);		
		
		outState.putSerializable(SAVED_GAME, game);
		outState.putLong("ACTUAL_START_TIME", actualStartTime);
			
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onDestroy() {	
		Log.d(TAG, "onDestroy");
		
		// reset gameDrawn, so the tiles get drawn again on the next focus change.
		gameDrawn = false;
		
		super.onDestroy();
	}
	
	
	/**
	 * Does not call super, so back only leaves the game through the Yes button.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		 
		dlgAlert.setTitle("Abandon Game");
		dlgAlert.setMessage("Do you really want to abandon this game?");
		dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "onBackPressed - onClick");
				finish();		
			}
		});
		dlgAlert.setNegativeButton("No", null);
		dlgAlert.setCancelable(false);
		dlgAlert.create().show();
	}
	
	/**
	 * The sign of popWord's result picks the case: positive means points, zero means an invalid
	 * word, negative means a duplicate. A straight path of three or more cells adds a swoosh, and
	 * paths of 6, 7, 8 and 9 or more cells add rising praise sounds.
	 */
	private void submitWord(List<Coordinate> coords, StringBuilder word){
		Log.d(TAG, "submitWord: " + word.toString());

		int points = game.popWord(coords);
		if ( points > 0 ){
			soundManager.playSound(SoundManager.Sound.POP);
			
			if (coords.size()>2 && game.isStraightLine(coords) ){
				soundManager.playSound(SoundManager.Sound.SWOOSH);
			}
			
			Log.d(TAG, "submitWord: word is valid");
			Toast.makeText(this, points + " points", Toast.LENGTH_SHORT).show();
						
			refreshDisplay();
			
			if (coords.size() > maxWordLength){
				maxWordLength = coords.size();
				application.settings.edit().putInt(Parameter.MAX_WORD_LENGTH, coords.size()).commit();
			}
			
			if (points> maxPoints){
				maxPoints = points;
				application.settings.edit().putInt(Parameter.MAX_POINTS, points).commit();
			}
			
			if (coords.size() == 6){
				soundManager.playSound(SoundManager.Sound.W_SUPERB);
			}else if (coords.size() == 7){
				soundManager.playSound(SoundManager.Sound.W_AWESOME);
			}else if (coords.size() == 8){
				soundManager.playSound(SoundManager.Sound.W_FABULOUS);
			}else if (coords.size() >= 9){
				soundManager.playSound(SoundManager.Sound.W_BRILLIANT);
			}			
		
		}else if (points ==0){
			Toast.makeText(this, "Invalid word", Toast.LENGTH_SHORT).show();			
		}else{
			Toast.makeText(this, "Duplicate word", Toast.LENGTH_SHORT).show();			
		}
		
		TextView txtWord = (TextView) findViewById(R.id.txtWord);
		txtWord.setText("");
	}
	
	
	/**
	 * Shows progress toward the target: the score, the word count (steps), or how many tiles of
	 * the target's tile type have been removed.
	 */
	private void refreshDisplay() {
		String targetCountString;
		if ( game.getTargetType() == TargetType.SCORE){
			targetCountString = game.getScore() + "";
		}else if (game.getTargetType() == TargetType.WORD_COUNT ){
			targetCountString = game.getSteps() + "";
		}else{
			int achieved = game.getRemovedTilesCount().get(game.getTargetType().getTileType());
			targetCountString = achieved + "";
		}
		
		final TextView scoreTV = (TextView) findViewById(R.id.txtScore);
		scoreTV.setText(targetCountString);
		
		TextView txtWord = (TextView) findViewById(R.id.txtWord);
		txtWord.setText("");
		
	}
	
	/**
	 * Takes the views out of tileViews at once, so a following rearrangement writes into cleared
	 * slots. The removal is queued ahead of any drop reported after it, and the queue plays them
	 * in that order.
	 */
	public void onTilesRemoved(List<Coordinate> coords, Tile[] removedTiles){
		Log.d(TAG, "onTilesRemoved:");
		
		View[] removedTileViews = new View[coords.size()];
		int index =0;
		for (Coordinate coord : coords){
			removedTileViews[index++] = tileViews[coord.row][coord.col];
			tileViews[coord.row][coord.col] = null;
		}
				
		TileRemoval removal = new TileRemoval(handler, removedTileViews, removedTiles, soundManager);
		
		synchronized (this) {
			animationQueue.add(removal);
		}	
		animate();
	}

	
	/**
	 * A negative source row marks a new tile entering from above; its view is created off-grid.
	 * Each moved view is mapped to its destination row for TileDrop and written into its new slot.
	 */
	public void onTilesRearranged(List<Movement> moves){
		Log.d(TAG, "onTilesRearranged:");
		
		
		Map<View, Integer> tiles = new HashMap<View, Integer>();
		for (Movement move : moves){
			Log.v(TAG, "onTilesRearranged: from="+move.from.row+","+move.from.col + " - to=" + move.to.row + "," + move.to.col);

			View movedTileView;
			if (move.from.row <0){
				movedTileView = createTileView(move.from.row, move.from.col, move.tile);
			}else{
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
	 * Starts a draining thread only if none is running. Each item is taken from the queue under
	 * the activity lock, then animated outside it, one at a time.
	 */
	private synchronized void animate() {
		if (!animating){		
			Log.v(TAG, "animate: animating start");
			animating = true;

			Thread thread = new Thread(){
				@Override
				public void run() {
					while (!animationQueue.isEmpty()){
						Animatable item;
						synchronized (SyncGameActivity.this) {
							item = animationQueue.get(0);							
							animationQueue.remove(0);
						}					
						item.animate();
					}					
					synchronized (SyncGameActivity.this) {
						animating = false;
					}
					// An item queued while the flag was still set is played by a new thread.
					if (!animationQueue.isEmpty()) {
						animate();
					}
					Log.v(TAG, "animate: animating done");
				}
			};
			thread.start();
		}
	}

	public void onLimitAdded(LimitType limitType, int addedLimit){
		
	}
	
	
	
	/**
	 * Detaches the listener and the touch handler so the board is frozen. A duration over 165 s
	 * finishes the activity without saving or submitting: a start 170000 ms ago gives 170.
	 */
	@Override
	public void onGameEnded(Game game) {

		stopTimer();
		
		game.setListener(null);
		tileContainer.setOnTouchListener(null);
		
		int duration = (int)( System.currentTimeMillis() - actualStartTime ) /1000;
		if (duration > 165){
			finish();
			return;
		}
		
		soundManager.playSound(SoundManager.Sound.WINNING);
		
		final SyncGameResult result = new SyncGameResult();
		result.startTime = gameDef.startTime;
		result.targetType = game.getTargetType().toString();
		result.userName = application.getUserName();
		result.facebookID = application.getFacebookID();
		result.installKey = application.getInstallID();
		result.duration = duration;
				
		// Uses the same measure that refreshDisplay shows for this target type.
		if (game.getTargetType() == TargetType.SCORE){
			result.collected = game.getScore(); 
		}else if (game.getTargetType() == TargetType.WORD_COUNT ){
			result.collected = game.getSteps();
		}else{
			result.collected = game.getRemovedTilesCount().get(game.getTargetType().getTileType());
		}
	
		
		Log.i(TAG, "onGameEnded: result=" + result.toString() );

		// Both tasks share one Timer thread. Navigation happens after 1.5 s, and the submit after
		// a random 0 to 2999 ms; at 3 s both have run and the Timer is cancelled, ending its thread.
		final Timer timer = new Timer();
		final TimerTask navigateTask = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent (SyncGameActivity.this, SyncGameResultActivity.class);
				intent.putExtra("GAME_DEF", getIntent().getSerializableExtra("GAME_DEF"));
				intent.putExtra(GAME_RESULT, result);
				startActivity(intent);
				finish();		
			}
		};		
		timer.schedule(navigateTask, 1500);
		
		final ServerAgent serverAgent = new ServerAgent(null);
		final TimerTask submitTask = new TimerTask() {
			@Override
			public void run() {
				// The request also carries the GAME_HASH bytes from the launching Intent.
				SubmitSyncGameResultRequest req = RequestFactory.createSubmitSyncGameResultRequest(result, getIntent().getByteArrayExtra("GAME_HASH"));
				serverAgent.submitAsyncRequest(req);
			}
		};
		int delay = new Random().nextInt(3000);
		timer.schedule(submitTask, delay);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
			}
		}, 3000);
		
		// Runs right away on the calling thread, before either timer task fires.
		storeToDB(result);
		
	}

	/**
	 * Inserts one GAME_RESULT row with level_id -1, passed 0 and up_synced 1. The score column is
	 * filled only for score games, and there is a count for each tracked tile type.
	 */
	private void storeToDB(SyncGameResult result) {
		Log.d(TAG, "storeGameResult: ");
		
		SQLiteDatabase db = application.dbHelper.getWritableDatabase();
				
		long timestamp = System.currentTimeMillis();
						
		ContentValues values = new ContentValues();
		values.put("level_id", -1);
		
		if (game.getTargetType() == TargetType.SCORE){
			values.put("score", game.getScore());
		}
		values.put("steps", game.getSteps());
		values.put("duration", result.duration);
		values.put("collected", result.collected);
		values.put("passed", 0);
		values.put("play_timestamp", timestamp);
		
		values.put("coins", game.getRemovedTilesCount().get(Tile.Type.COIN));
		values.put("diamonds", game.getRemovedTilesCount().get(Tile.Type.DIAMOND));
		values.put("rubies", game.getRemovedTilesCount().get(Tile.Type.RUBY));
		values.put("sapphires", game.getRemovedTilesCount().get(Tile.Type.SAPPHIRE));
		values.put("mines", game.getRemovedTilesCount().get(Tile.Type.MINE));
		values.put("up_synced", 1);

		db.insert("GAME_RESULT", null, values);

	}
	
	/**
	 * Tapping the armed booster again disarms it. Tapping another booster resets the bar, arms the
	 * new one, shows its hint and highlights its icon.
	 */
	public void activateBooster(View view){
		Booster selectedBooster = null;
		if (view.getId() == R.id.imgSwapper){
			selectedBooster = Booster.SWAPPER;			
		}else if (view.getId() == R.id.imgHammer){
			selectedBooster = Booster.HAMMER;
		}else if (view.getId() == R.id.imgBomb){
			selectedBooster = Booster.BOMB;
		}else if (view.getId() == R.id.imgNuke){
			selectedBooster = Booster.NUKE;
		}
		
		Log.d(TAG, "activateBooster: " + selectedBooster);
		
		if (selectedBooster != activeBooster){
			TextView boosterDesc = (TextView)findViewById(R.id.txtBoosterDesc);
			initBoosters();

			activeBooster = selectedBooster;
			
			String txt = null;
			if (selectedBooster == Booster.NUKE){
				txt = "Tap on any tile to nuke all tiles";
			}else if (selectedBooster == Booster.SWAPPER ){ 
				txt = "Tap on a tile to swap its letter";				
			}else if (selectedBooster == Booster.HAMMER ){ 
				txt = "Tap on a tile to destroy it";				
			}else if (selectedBooster == Booster.BOMB ){ 
				txt = "Tap on a tile to destroy it and its surroundings";				
			}
		
			boosterDesc.setText(txt);		
			
			boosterDesc.setVisibility(View.VISIBLE);
			view.setBackgroundColor(getResources().getColor(R.color.title_bar_dark));
		}else{
			activeBooster = null;
			initBoosters();			
		}
	}
	
	public void chooseLetter(View v){
				
	}
	

	/**
	 * Joins each path tile as its type code, a comma, its letter and a semicolon, in path order.
	 */
	private String encode(List<Coordinate> coords) {
		StringBuilder sb = new StringBuilder();
		
		for (Coordinate coord : coords){
			Tile tile = game.getTiles()[coord.row][coord.col];
			sb.append(tile.getType().getCode()).append(",").append(tile.getLetter()).append(";");
		}
		
		return sb.toString();
	}
	
}
