/*
 * Shows the levels of one stage as a 4x4 grid of tiles and starts the game intro when an unlocked
 * tile is tapped. onCreate reads the stage index from the intent, looks up that stage's levels and
 * fills in the title. The grid is built on the first window focus after each onStart, because the
 * container's size is only known once it has been laid out. The header counters are refreshed in
 * onStart and again whenever the application reports a new life, through a listener that is
 * registered in onStart and removed in onStop.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.wordpursuit.model.Level;
import com.fenlezo.wordpursuit.model.Stage;

import id.ligadigital.DevApi;

import java.util.List;

public class LevelActivity extends Activity implements WordPursuitApplication.LifeListener {
	private static String TAG = "wp.Level";

	/**
	 * Reset in onStart and set on the first focus gain, so the grid is rebuilt once per visit and
	 * not on every later focus change, such as a dialog closing.
	 */
	private boolean levelsDrawn;

	WordPursuitApplication application;

	List<Level> levels;
	private int stageId;
	private int tileSize;
	private RelativeLayout tileContainer;
	
	/**
	 * Created while the activity is being constructed on the main thread, so whatever is posted to
	 * it runs on the UI thread.
	 */
	Handler handler = new Handler();
	
    DevApi devApi;
    String appId = "302";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_level);

		application = (WordPursuitApplication) getApplication();

		// Used as an index into getStages(); if the extra is missing, the first stage is used. The
		// title shows stage.id + 1, so the stage with id 0 is shown as "Stage 1".
		stageId = getIntent().getIntExtra("STAGE_ID", 0);
		Log.d(TAG, "onCreate: stageId=" + stageId);
		Stage stage = application.getStages().get(stageId);
		levels = stage.getLevels();
		
		((TextView) findViewById(R.id.txtStageId)).setText("Stage "
				+ (stage.id + 1));
		((TextView) findViewById(R.id.txtStageName)).setText(stage.name);
		
		devApi = new DevApi(getApplicationContext(), appId);
	}

	@Override
	public void onStart() {
		super.onStart();
		levelsDrawn = false;
		refreshHeader();
		application.addLifeListener(this);
	}


    private void refreshHeader() {
		((TextView) findViewById(R.id.txtCoin)).setText(""
				+ application.getSilverCoinBalance());
		((TextView) findViewById(R.id.txtLife)).setText(""
				+ application.getLifeCount());
		((TextView) findViewById(R.id.txtPaperBill)).setText(""
				+ application.getGoldCoinBalance());    	
    }
	
	@Override
	public void onStop() {
		super.onStop();
		application.removeLifeListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged ");
		if (!levelsDrawn) {
			
			levelsDrawn = true;
			FrameLayout outerContainer = (FrameLayout) findViewById(R.id.outerContainer);
			int areaWidth = outerContainer.getWidth();
			int areaHeight = outerContainer.getHeight();

			// Four tiles must fit each way, with 10 px of slack per tile and a cap of 300. For a
			// 1080x1500 area: min(270-10, 375-10) = 260, so tiles are 260 px and leave 40 px spare
			// at the right.
			tileSize = Math.min(300,
					Math.min(areaWidth / 4 - 10, areaHeight / 4 - 10));

			tileContainer = (RelativeLayout) findViewById(R.id.innerContainer);
			// Clears the tiles from an earlier visit before the grid is built again.
			tileContainer.removeAllViews();

			// lay out the levels as a 4x4 grid of tiles
			int levelIndex = 0;
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 4; col++) {
					// Needs at least 16 levels, or get throws IndexOutOfBoundsException; levels
					// past the 16th are not shown. The number on the tile is 1-based.
					View view = createLevelIcon(row, col, levels.get(levelIndex),
							levelIndex + 1);
					levelIndex++;

					int left = col * tileSize;
					int top = row * tileSize;

					RelativeLayout.LayoutParams tileLayout = new RelativeLayout.LayoutParams(
							tileSize, tileSize);
					tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Tiles are placed by margin offsets from the top-left corner, so they touch
					// with no gaps.
					tileLayout.setMargins(left, top, 0, 0);
					tileContainer.addView(view, tileLayout);
				}
			}

		}
	}

	private View createLevelIcon(int row, int col, final Level level,
			int displayIndex) {
		// Inflated with no parent. The RelativeLayout params passed to addView later replace the
		// FrameLayout params set here.
		View levelView = getLayoutInflater().inflate(R.layout.entry_level, null);
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				tileSize, tileSize);
		levelView.setLayoutParams(layout);
		final TextView levelIdTV = (TextView) levelView
				.findViewById(R.id.txtLevelId);
		final ImageView lockImage = (ImageView) levelView
				.findViewById(R.id.imgLocked);
		levelIdTV.setText("" + displayIndex);
		TextView nameTV = (TextView) levelView.findViewById(R.id.txtLevelName);
		nameTV.setText(level.name);

		// Locked tiles get no click listener, so they can't start a game.
		if (level.isLocked()) {

			lockImage.setVisibility(View.VISIBLE);
			levelIdTV.setVisibility(View.INVISIBLE);

		} else {
			lockImage.setVisibility(View.INVISIBLE);
			levelIdTV.setVisibility(View.VISIBLE);

			View.OnClickListener clickHandler = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playGame(level);
				}
			};
			levelView.setOnClickListener(clickHandler);
		}

		return levelView;
	}

	protected void playGame(Level level) {
		Log.d(TAG, "playGame: level=" + level.id);
		Intent intent = new Intent(this, GameIntroActivity.class);
		// The extras are keyed by GameActivity's constants, and the intro receives level.id rather
		// than the tile's grid position.
		intent.putExtra(GameActivity.STAGE_ID, stageId);
		intent.putExtra(GameActivity.LEVEL_ID, level.id);

		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the parent activity that is declared for this one.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onNewLife(int newLives) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				refreshHeader();				
			}
		};
		handler.post(r);
		
	}
	
	public void showLifeDialog (View v) {
		// The constructor shows the dialog itself, so no reference needs to be kept.
		new LifeDialog(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		devApi.onResume();
	}

	@Override
	protected void onPause() {
		// devApi is paused before super.onPause, mirroring onResume, which resumes it after super.
		devApi.onPause();
		super.onPause();
	}

}
