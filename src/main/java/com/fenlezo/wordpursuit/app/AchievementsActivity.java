/*
 * Shows the player's coin balances and one row per achievement stream, with stars, progress toward
 * the next rank and a button to collect an earned reward. onCreate draws the balances at once,
 * loads the streams on a worker thread, and then posts the row build back to the main thread
 * through the shared Handler. Collecting a reward redraws that row and the balances. A positive
 * like result from the Facebook agent stores the like in settings, reloads the streams and
 * rebuilds every row.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.fb.FacebookCallback;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.model.AchievementManager;
import com.fenlezo.wordpursuit.model.AchievementRank;
import com.fenlezo.wordpursuit.model.AchievementStream;

import java.util.List;

public class AchievementsActivity extends Activity implements FacebookCallback {
	private static final String TAG = "wp.Awards";
	private WordPursuitApplication application;
	/**
	 * Created with this activity as its callback, so like results arrive in onCheckLikeResponse.
	 */
	FacebookAgent fAgent;
	/**
	 * Created in onCreate on the main thread, so any Runnable posted to it runs where views may be
	 * touched.
	 */
	Handler handler;
	/**
	 * Its streams are filled by initStreams and must be loaded before initAchievements reads them.
	 */
	AchievementManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_achievements);
		
		application = (WordPursuitApplication) getApplication();
		handler = new Handler();
		fAgent = new FacebookAgent(this, this);
		manager = new AchievementManager();

		// Balances come from the application and need no stream data, so they are shown before the
		// slow load finishes.
		refreshDisplay();
		
		//Initialize achievements in the background, and update the UI
		//once achievements have been initialized
		Runnable loader = new Runnable() {
			@Override
			public void run() {
				// The stream load runs off the main thread, and the UI update is posted only after
				// it returns, so rows are never built from unloaded streams.
				manager.initStreams();
				Runnable updateTask = new Runnable() {

					@Override
					public void run() {
						initAchievements();	
					}
					
				};
				handler.post(updateTask);
			}
		};
		Thread thread = new Thread(loader);
		thread.start();		
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

    private void refreshDisplay() {
    	TextView txtCoin = (TextView) findViewById(R.id.txtCoin);
    	txtCoin.setText(application.getSilverCoinBalance() + "");
    	
    	TextView txtPaperBill = (TextView)findViewById(R.id.txtPaperBill);
    	txtPaperBill.setText(application.getGoldCoinBalance() + "");       	
    	
    }	
    
    private void initAchievements() {
    	LinearLayout container = (LinearLayout) findViewById(R.id.achievementContainer);
    	// Clearing first keeps a second build, such as after a like response, from duplicating
    	// rows.
    	container.removeAllViews();
    	for(AchievementStream stream : manager.getStreams()) {
    		View entry = createAchievementEntry(stream);
    		container.addView(entry);
    	}
    }
    
    private View createAchievementEntry(final AchievementStream stream) {
    	View entry = getLayoutInflater().inflate(R.layout.entry_achievement, null);
    	refreshAchievementEntry(stream, entry);
    	
    	return entry;
    }
    
    /**
     * Picks one of three states: current reward collected with no next rank shows the completed
     * mark; collected with a next rank shows progress toward it; not yet collected shows the
     * collect button and the current rank's reward.
     */
    private void refreshAchievementEntry(final AchievementStream stream, final View entry) {
    	final AchievementRank currentRank = stream.getCurrentRank();
    	final AchievementRank nextRank = stream.getNextRank();
    	
		LinearLayout container = (LinearLayout) entry.findViewById(R.id.starContainer);
		for(int i=0; i< container.getChildCount(); i++) {
			ImageView star = (ImageView) container.getChildAt(i);
			// With a rank count of 4, stars 0 to 2 are made visible.
			if(i < (stream.getRankCount() - 1))
				star.setVisibility(View.VISIBLE);
			// With a current rank index of 2, stars 0 and 1 are drawn filled.
			if(i < currentRank.getRankIndex()) {
				star.setImageDrawable(getResources().getDrawable(android.R.drawable.star_big_on));
			}
		}
		
		TextView txtRankName = (TextView) entry.findViewById(R.id.txtRankName);
		TextView txtRankDescription = (TextView) entry.findViewById(R.id.txtRankDescription);
		TextView txtProgress = (TextView) entry.findViewById(R.id.txtProgress);
		TextView txtReward = (TextView) entry.findViewById(R.id.txtReward);
		Button btnCollect = (Button) entry.findViewById(R.id.btnCollect);
		ImageView imgComplete = (ImageView) entry.findViewById(R.id.imgCompleted);
		ImageView imgCoin = (ImageView) entry.findViewById(R.id.imgCoin);
		ProgressBar progressBar = (ProgressBar) entry.findViewById(R.id.progressBar);
		LinearLayout rewardLayout = (LinearLayout) entry.findViewById(R.id.rewardLayout);
		
		Drawable silverCoin = getResources().getDrawable(R.drawable.icon_silver_coin);
		Drawable goldCoin = getResources().getDrawable(R.drawable.icon_gold_coin);
		
		if(currentRank.isRewardCollected()) {
			if(nextRank == null){
				rewardLayout.setVisibility(View.INVISIBLE);
				btnCollect.setVisibility(View.INVISIBLE);
				txtProgress.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				
				imgComplete.setVisibility(View.VISIBLE);
				txtRankName.setText(currentRank.getName());
				txtRankDescription.setText(currentRank.getDescription());
			} else {
				rewardLayout.setVisibility(View.VISIBLE);
				btnCollect.setVisibility(View.INVISIBLE);
				txtProgress.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				imgComplete.setVisibility(View.INVISIBLE);
				txtRankName.setText(nextRank.getName());
				txtRankDescription.setText(nextRank.getDescription());
				txtReward.setText("reward: " + nextRank.getReward());
				
				// Any unit other than SILVER_COIN gets the gold icon.
				if(nextRank.getRewardUnit() == Item.SILVER_COIN) {
					imgCoin.setImageDrawable(silverCoin);
				} else {
					imgCoin.setImageDrawable(goldCoin);
				}
				// For example, 4 achieved toward a target of 10 shows "4 / 10", and the bar is set
				// to 4 out of 10.
				txtProgress.setText(stream.getCurrentAchievedCount() + " / " + nextRank.getTarget());
				progressBar.setIndeterminate(false);
				// The maximum is set before the progress because ProgressBar clamps progress to
				// the current maximum.
				progressBar.setMax(nextRank.getTarget());
				progressBar.setProgress(stream.getCurrentAchievedCount());
			}
		} else {
			rewardLayout.setVisibility(View.VISIBLE);
			btnCollect.setVisibility(View.VISIBLE);
			txtProgress.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			imgComplete.setVisibility(View.INVISIBLE);
			
			txtRankName.setText(currentRank.getName());
			txtRankDescription.setText(currentRank.getDescription());
			txtReward.setText("reward: " + currentRank.getReward());
			
			if(currentRank.getRewardUnit() == Item.SILVER_COIN) {
				imgCoin.setImageDrawable(silverCoin);
			} else {
				imgCoin.setImageDrawable(goldCoin);
			}
			
			// The listener keeps the rank and the row view from this render, so a click collects
			// that rank's reward and redraws the same row in place.
			btnCollect.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					currentRank.collectReward();
					refreshAchievementEntry(stream, entry);
					// Re-reads both balances from the application so the header matches the
					// collected reward.
					refreshDisplay();
					Toast.makeText(AchievementsActivity.this, "Rewards collected", Toast.LENGTH_SHORT).show();
				}
	
			});
			
		}
    }    
	
	///////////////////FacebookCallback methods /////////////////

	@Override
	public void onSessionOpened() {
		
	}

	@Override
	public void onFriendsRetrieved(List<GraphUser> friends) {
	}

	@Override
	public void onMessagePosted() {
	}

	@Override
	public void onException(String message, Exception e) {
	}

	@Override
	public void onCheckLikeResponse(Boolean likes) {
		if (likes) {
			//Put this info into a Settings-based shared-pref, and update the achievements
			application.settings.edit().putBoolean(Parameter.FACEBOOK_LIKE, true).commit();
			// The reload runs on the thread that delivers the callback, while the row rebuild is
			// still posted to the handler so views change only on the main thread.
			manager.initStreams();
			
			Runnable task = new Runnable() {

				@Override
				public void run() {
					initAchievements();	
				}
				
			};
			handler.post(task);
		}
	}

}
