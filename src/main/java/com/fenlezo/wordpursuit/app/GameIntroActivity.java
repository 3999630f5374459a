/*
 * Shows the pre-game screen for one level of one stage, chosen by the stage and level ids in the
 * launching intent. It draws the level's goal text and icon, the player's currency and life
 * counts, the equipped boosters and a score table read from a RecordsProvider. Stored records
 * appear at once and are refreshed in the background when the newest is over an hour old. Refresh
 * completion and new-life events arrive through the observer and listener callbacks and are posted
 * to the main-thread handler. Login, booster purchase and play are view-click methods; playing
 * spends a life and hands the ids to GameActivity, closing this screen.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.fb.FacebookCallback;
import com.fenlezo.wordpursuit.message.Record;
import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;
import com.fenlezo.wordpursuit.model.Game;
import com.fenlezo.wordpursuit.model.Level;
import com.fenlezo.wordpursuit.model.RecordsObserver;
import com.fenlezo.wordpursuit.model.RecordsProvider;
import com.fenlezo.wordpursuit.model.Stage;
import com.fenlezo.wordpursuit.shop.PriceUnit;

import id.ligadigital.DevApi;

import java.util.List;

/**
 * Registered as a life listener only between onStart and onStop; it is the FacebookCallback for
 * its own FacebookAgent and the RecordsObserver for every refreshRecord call it makes.
 */
public class GameIntroActivity extends Activity implements WordPursuitApplication.LifeListener,
		FacebookCallback, RecordsObserver {
	
	private static String TAG = "wp.GameIntro";
	
	private WordPursuitApplication application;		
	Level level;
	Stage stage;
	RecordsProvider recProvider;
	FacebookAgent facebookAgent;
	/**
	 * True between onResume and onPause; onRecordsRefreshed redraws only while it is set.
	 */
	private boolean resumed;
	/**
	 * Created along with the activity, so it posts to the main thread's looper; the callbacks use
	 * it to touch views.
	 */
	Handler handler = new Handler();
	BoosterManager boosterManager;
	
	DevApi devApi;
	String appId = "YOUR_DEVAPI_APP_ID";
	
	/**
	 * One hour in milliseconds (60*60*1000 = 3,600,000); records whose newest timestamp is older
	 * than this get refreshed.
	 */
	private static final long REFRESH_THRESHOLD = 60*60*1000;
	
	/**
	 * Both dialogs are kept so the click handlers can dismiss them; they are set only when shown,
	 * by addBooster and by a failed buyBooster.
	 */
	private AlertDialog insufficientDialog;
	private AlertDialog boosterDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_intro);
		
		Intent intent = getIntent();
		// Both ids default to 0 when the extra is absent; stageId picks the stage from the
		// application's stages and levelId the level within it.
		int stageId = intent.getIntExtra("STAGE_ID", 0);
		int levelId = intent.getIntExtra("LEVEL_ID", 0);
		
		application = (WordPursuitApplication) getApplication();
		stage = application.getStages().get(stageId);
		level = stage.getLevel(levelId);
		// The provider is keyed by the current Facebook id, which is null when the player has not
		// logged in.
		recProvider = new RecordsProvider(application.dbHelper, application.getFacebookID());		
		boosterManager = new BoosterManager();

		initLevelInfo(level);		
		
		// Hidden first; initFacebook decides whether to show it once the agent exists.
		findViewById(R.id.loginButton).setVisibility(View.GONE);		
		// The timestamp is read and the stored records drawn straight away; a refresh follows only
		// if they are stale, with the spinner shown until onRecordsRefreshed hides it.
		long lastTimestamp = recProvider.getLastRecordTimestamp(level.id);
		showRecords();
		
		if(System.currentTimeMillis() - lastTimestamp > REFRESH_THRESHOLD) {
			findViewById(R.id.spinner).setVisibility(View.VISIBLE);
			recProvider.refreshRecord(level.id, this, lastTimestamp);
		}
		initFacebook();
		
		initBoosters();
		devApi = new DevApi(getApplicationContext(), appId);
	}	
	
	private void initLevelInfo(Level level) {
		// Levels are numbered within the stage in groups of 16: for level id 17, 17 % 16 + 1 = 2,
		// shown as the stage name followed by 2.
		String displayLevelId = stage.getName() + " " + (level.id % 16 + 1);	
		((TextView) findViewById(R.id.txtLevelId)).setText(displayLevelId);
		((TextView) findViewById(R.id.txtLevelName)).setText(level.name);
		
		ImageView imgLevelType = (ImageView)findViewById(R.id.imgLevelType);
		// The goal text is built in two parts, the target clause picked by targetType and then a
		// limit clause for SECOND or STEP; e.g. SCORE with target 500 and a 60-second limit gives
		// "Score 500 points in 60 seconds".
		StringBuilder goalDesc = new StringBuilder();
		if(level.targetType == Game.TargetType.DIAMOND) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.tile_diamond));
			goalDesc.append("Collect ").append(level.target).append(" diamonds");
		} else if(level.targetType == Game.TargetType.RUBY) {			
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.tile_ruby));
			goalDesc.append("Collect ").append(level.target).append(" rubies");
		} else if(level.targetType == Game.TargetType.SAPPHIRE) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.tile_sapphire));
			goalDesc.append("Collect ").append(level.target).append(" sapphires");
		} else if(level.targetType == Game.TargetType.SCORE) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.icon_score_target));
			goalDesc.append("Score ").append(level.target).append(" points");
		} else if(level.targetType == Game.TargetType.WORD_COUNT) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.icon_word_count_target));
			goalDesc.append("Find ").append(level.target).append(" words");
		}else if(level.targetType == Game.TargetType.WORD_PATTERN) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.icon_word_target));
			// Pattern goals use the level's descriptive text, while exact-word goals show the
			// pattern string itself.
			goalDesc.append("Find a word that ").append(level.targetDesc);
		} else if(level.targetType == Game.TargetType.WORD) {
			imgLevelType.setImageDrawable(getResources().getDrawable(R.drawable.icon_word_target));
			goalDesc.append("Find the word ").append(level.targetPatternString);
		}
		
		if(level.limitType == Game.LimitType.SECOND) {
			goalDesc.append(" in ").append(level.limit).append(" seconds");
		} else if(level.limitType == Game.LimitType.STEP) {
			goalDesc.append(" in ").append(level.limit).append(" steps");
		}
		
		((TextView) findViewById(R.id.txtGoalDesc)).setText(goalDesc.toString());
	}

	private void initFacebook() {
		Log.d(TAG, "initFacebook");
		facebookAgent = new FacebookAgent(this, this);
		// A null Facebook id means no login yet, so only the login button is offered; otherwise
		// the table is redrawn and the same one-hour stale check as in onCreate decides on a
		// refresh.
		if(application.getFacebookID() == null) {
			findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loginButton).setVisibility(View.GONE);
			showRecords();
			
			long lastTimestamp = recProvider.getLastRecordTimestamp(level.id);
			if((System.currentTimeMillis() - lastTimestamp) > REFRESH_THRESHOLD) {
				recProvider.refreshRecord(level.id, this, lastTimestamp);
			}
		}
	}
	
	private void initBoosters() {		
		Log.d(TAG, "initBoosters");
		// Each booster icon is shown only when that booster is equipped, so calling this again
		// after an equip brings the row up to date.
		if(boosterManager.isEquipped(Booster.SWAPPER)) {
			findViewById(R.id.imgSwapper).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imgSwapper).setVisibility(View.GONE);
		}
		if(boosterManager.isEquipped(Booster.HAMMER)) {
			findViewById(R.id.imgHammer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imgHammer).setVisibility(View.GONE);
		}
		if(boosterManager.isEquipped(Booster.BOMB)) {
			findViewById(R.id.imgBomb).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imgBomb).setVisibility(View.GONE);
		}
		if(boosterManager.isEquipped(Booster.NUKE)) {
			findViewById(R.id.imgNuke).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.imgNuke).setVisibility(View.GONE);
		}
	}
	
	private void showRecords() {		
		Log.d(TAG, "showRecords:");
		List<Record> records = recProvider.getRecords(level.id);
		LinearLayout layout = (LinearLayout) findViewById(R.id.scoreContainer);
		// Rows are rebuilt from scratch on every call, so repeated refreshes never duplicate
		// entries.
		layout.removeAllViews();
		View entry;		
		// rank counts only rows actually added, since it is incremented inside the filter.
		int rank = 1;
		for(Record record: records) {
			// past the top 50, other Facebook users' records are skipped
			if(rank <= 50 || record.facebookID == null || 
					record.facebookID.equals(application.getFacebookID())) {
				entry = getLayoutInflater().inflate(R.layout.entry_score, null);
				// Rows past position 50 are labelled "??" instead of a number; e.g. once 50 rows
				// are shown, the player's own record shows "??" wherever it sits in the list.
				if(rank <= 50) {
					((TextView)entry.findViewById(R.id.txtRank)).setText(rank+"");
				} else {
					((TextView)entry.findViewById(R.id.txtRank)).setText("??");					
				}
								
				TextView userNameView = (TextView) entry.findViewById(R.id.txtUserName);
				// Other Facebook users show their own name; a record with no Facebook id or with
				// the player's id counts as the player's, named "Me" when it has no name and
				// highlighted with a light background.
				if(record.facebookID != null && !record.facebookID.equals(application.getFacebookID())) {
					userNameView.setText(record.userName);
				} else {
					if(record.userName != null && !record.userName.equals(""))
						userNameView.setText(record.userName);
					else
						userNameView.setText("Me");						
					
					// View.setBackground exists only from API level 16; on older platforms the
					// call throws NoSuchMethodError and setBackgroundDrawable is used instead.
					try { 
						entry.findViewById(R.id.entryContainer).setBackground(
								getResources().getDrawable(R.drawable.bg_light_1));
					} catch(NoSuchMethodError e) {
						entry.findViewById(R.id.entryContainer).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.bg_light_1));
					}
				}
				((TextView) entry.findViewById(R.id.txtEntryScore)).setText(record.score+"");
				((ProfilePictureView) entry.findViewById(R.id.imgProfilePic)).setProfileId(record.facebookID);
				rank++;				
				layout.addView(entry);
			}
		}
	}
	
	/**
	 * Click handler for the login button: it hides the button and shows the spinner while the
	 * agent opens the session, whose result comes back through onActivityResult.
	 */
	public void connectFacebook(View view) {
		facebookAgent.openSession();
		findViewById(R.id.loginButton).setVisibility(View.GONE);
		findViewById(R.id.spinner).setVisibility(View.VISIBLE);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop so life events are received only while the screen is
        // visible.
        application.addLifeListener(this);
    }

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// Balances may have changed on other screens, so the header is re-read on every resume.
		refreshHeader();

		super.onResume();
		resumed = true;
		
		devApi.onResume();
	}
	
	private void refreshHeader() {		
		((TextView)findViewById(R.id.txtCoin)).
			setText(application.getSilverCoinBalance()+"");			
		((TextView)findViewById(R.id.txtLife)).
			setText(application.getLifeCount() +"");
		((TextView)findViewById(R.id.txtPaperBill)).
			setText(application.getGoldCoinBalance() +"");
	}
	
	@Override
    public void onPause() {
        super.onPause();
        resumed = false;
        devApi.onPause();
    }
	
	@Override
    public void onStop() {
		super.onStop();
        application.removeLifeListener(this);
    }	
	
	public void playGame(View view) {
		// deductLife reports whether a life was available; on success the level starts and this
		// screen finishes.
		boolean hasLife = application.deductLife();
		Log.d(TAG, "playGame: hasLife=" + hasLife);		
		
		if(hasLife) {
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra(GameActivity.STAGE_ID, stage.id);
			intent.putExtra(GameActivity.LEVEL_ID, level.id);
			startActivity(intent);
			finish();
		} else {
			// The wait until the next life is turned into minutes and seconds for the log: e.g.
			// 125000 ms gives 125 s, 2 mins and 5 secs, logged as "2:05".
			int intervalInSec = (int) application.getNextLifeSchedule() / 1000;
			int mins = intervalInSec / 60;
			int secs = intervalInSec % 60;
			
			Log.d(TAG, "New life will be generated in " + mins + ":" + String.format("%02d",secs));
			showLifeDialog(null);
		}
		
		
	}
	
	public void showLifeDialog(View view) {
		// Only constructs a LifeDialog for this activity; view is not used, which lets playGame
		// pass null.
		new LifeDialog(this);		
	}

	@Override
	public void onNewLife(int newLives) {
		Log.d(TAG, "onNewLife");
		// The header is refreshed through the handler rather than directly, so the views are
		// updated on the main thread whichever thread delivers the event.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				refreshHeader();
			}
		};
		handler.post(r);
	}

	@Override
	public void onSessionOpened() {
		Log.d(TAG, "onSessionOpened");
	}

	@Override
	public void onFriendsRetrieved(List<GraphUser> users) {
		Log.d(TAG, "onFriendsRetrieved");
		// Refreshes right away without the one-hour check, passing 0 instead of the stored last
		// timestamp.
		recProvider.refreshRecord(level.id, this, 0L);
	}

	@Override
	public void onMessagePosted() {
	}

	@Override
	public void onException(String message, Exception e) {
		Log.d(TAG, "onException: message="+message);
	}	
	@Override
	public void onRecordsRefreshed() {
		Log.d(TAG, "onRecordsRefreshed");
		// Refreshes finishing while paused are not drawn, so the spinner and table stay as they
		// were.
		if(resumed) {
			handler.post(new Runnable() {			
				@Override
				public void run() {
					findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
					showRecords();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.d(TAG, "onActivityResult");
	    // Forwards the result to the active Facebook session so a login started by connectFacebook
	    // can finish.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCheckLikeResponse(Boolean like) {
	}	
	
	public void addBooster(View view) {
		Log.d(TAG, "addBooster");
		AlertDialog.Builder boosterDialogBuilder = new AlertDialog.Builder(this);        
		// Slots 1 to 4 map to HAMMER, SWAPPER, BOMB and NUKE, the same order buyBooster uses; an
		// equipped booster's button becomes INVISIBLE, keeping its space, and its equipped label
		// is shown.
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_get_booster, null);	
		if(!boosterManager.isEquipped(Booster.HAMMER)) {
			dialogView.findViewById(R.id.btnEquip1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped1).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip1).setVisibility(View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped1).setVisibility(View.VISIBLE);
		}
		
		if(!boosterManager.isEquipped(Booster.SWAPPER)) {
			dialogView.findViewById(R.id.btnEquip2).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped2).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip2).setVisibility(View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped2).setVisibility(View.VISIBLE);
		}
		
		if(!boosterManager.isEquipped(Booster.BOMB)) {
			dialogView.findViewById(R.id.btnEquip3).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped3).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip3).setVisibility(View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped3).setVisibility(View.VISIBLE);
		}
		
		if(!boosterManager.isEquipped(Booster.NUKE)) {
			dialogView.findViewById(R.id.btnEquip4).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped4).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip4).setVisibility(View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped4).setVisibility(View.VISIBLE);
		}
		
		boosterDialogBuilder.setView(dialogView);
		boosterDialogBuilder.setCancelable(true);		
		// The shown dialog is kept so buyBooster can update its labels and closeBoosterDialog can
		// dismiss it.
		boosterDialog = boosterDialogBuilder.show();
	}

	public void buyBooster(View view) {	
		Booster booster = null;
		int txtEquippedID = 0;
		// The clicked button's id selects both the booster and the label to reveal in the open
		// booster dialog.
		if(view.getId() == R.id.btnEquip1) {
			booster = Booster.HAMMER;
			txtEquippedID = R.id.txtEquipped1;
		} else if(view.getId() == R.id.btnEquip2) {
			booster = Booster.SWAPPER;
			txtEquippedID = R.id.txtEquipped2;
		} else if(view.getId() == R.id.btnEquip3) {
			booster = Booster.BOMB;
			txtEquippedID = R.id.txtEquipped3;
		} else if(view.getId() == R.id.btnEquip4) {
			booster = Booster.NUKE;
			txtEquippedID = R.id.txtEquipped4;
		}	
		
		Log.d(TAG, "buyBooster: " + booster);
		// A false result is logged as not enough coins; on success the header balances and booster
		// icons are refreshed and the slot switches to its equipped state.
		boolean equipped = boosterManager.equip(booster);
		if(equipped) {
			refreshHeader();
			initBoosters();
			view.setVisibility(View.INVISIBLE);
			boosterDialog.findViewById(txtEquippedID).setVisibility(View.VISIBLE);
		} else {
			Log.d(TAG, "buyBooster: fail - not enough coins");
			// Show dialog
			AlertDialog.Builder insufficientDialogBuilder = 
					new AlertDialog.Builder(this);
	        View dialogView;
	        // The dialog offered depends on the booster's price unit: silver-coin boosters get the
	        // coin dialog, any other unit the money one.
	        if(booster.getUnit() == PriceUnit.SILVER_COIN) {
	        	dialogView = getLayoutInflater().inflate(
	        		R.layout.dialog_insufficient_coin, null);
	        } else {
	        	dialogView = getLayoutInflater().inflate(
		        		R.layout.dialog_insufficient_money, null);
	        }
	        
	        insufficientDialogBuilder.setView(dialogView);
	        // Not cancelable, so back presses and outside touches leave it open; it closes through
	        // dismiss, as in buyVirtualCoin and closeInsufficientDialog.
	        insufficientDialogBuilder.setCancelable(false);
	        
	        insufficientDialog = insufficientDialogBuilder.show();			
		}
	}
	
	public void closeBoosterDialog(View view) {
		boosterDialog.dismiss();
	}
	
	public void buyVirtualCoin(View view) {
		Log.d(TAG, "buyVirtualCoin:");
		// Dismisses the dialog, then opens the shop without finishing this screen, so returning
		// lands here and onResume shows the new balances.
		insufficientDialog.dismiss();
		Intent intent = new Intent(this, ShopActivity.class);        
        startActivity(intent);
	}	
	
	public void closeInsufficientDialog(View view) {
		insufficientDialog.dismiss();
	}
}
