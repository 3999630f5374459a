/*
 * Shows the result of one finished level: score, word count, coins collected, a passed or failed
 * stamp, and a leaderboard of records for that level. onCreate reads the stage id and the
 * serialized GameResult from the launching intent, resolves the Stage and Level, draws the result
 * and lists the cached records. When the newest cached record is more than an hour old, it also
 * asks RecordsProvider to refresh them. The provider reports back through onRecordsRefreshed,
 * which redraws the list on the UI thread, but only while the activity is resumed. Buttons lead to
 * the next level or stage, a retry that costs a life, or the menu. A Google Play rating prompt
 * leaves a pending-reward flag in settings, which onStart turns into silver coins when the player
 * returns.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.fb.FacebookCallback;
import com.fenlezo.wordpursuit.message.Record;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.Level;
import com.fenlezo.wordpursuit.model.RecordsObserver;
import com.fenlezo.wordpursuit.model.RecordsProvider;
import com.fenlezo.wordpursuit.model.Stage;
import com.fenlezo.wordpursuit.model.Tile;

import id.ligadigital.DevApi;

import java.util.List;

/**
 * Listens for life changes, Facebook events and record refreshes; UI work done in these callbacks
 * is posted through handler.
 */
public class GameResultActivity extends Activity implements WordPursuitApplication.LifeListener, FacebookCallback, RecordsObserver{
	private static String TAG = "wp.GameResult";
	
	WordPursuitApplication application;
	Level level;
	Stage stage;
	FacebookAgent facebookAgent;
	RecordsProvider recProvider;
	
	Handler handler = new Handler();
	/**
	 * True between onResume and onPause; onRecordsRefreshed checks it and skips redrawing when the
	 * activity is not in the foreground.
	 */
	private boolean resumed;
	
	private AlertDialog askGoogleRatingDialog;
	private AlertDialog stageCompletedDialog;
	
	DevApi devApi;
	String appId = "YOUR_DEVAPI_APP_ID";
	
	/**
	 * Silver coins credited in onStart once the player has gone to rate the app.
	 */
	private static final int RATING_REWARD = 10;
	
	/**
	 * Compared with the age of the newest cached record for the level: a record 61 minutes old
	 * triggers a refresh, one 59 minutes old does not.
	 */
	private static final long REFRESH_THRESHOLD = 1000 * 60 * 60; // 1 hour

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game_result);
		
		application = (WordPursuitApplication) getApplication();
		 
		Intent intent = getIntent();
		// stageId defaults to 0 when the extra is missing, but the game result has no fallback,
		// and its levelId is read straight away.
		int stageId = intent.getIntExtra("STAGE_ID", 0);
		GameResult gameResult = (GameResult) intent.getSerializableExtra(GameActivity.GAME_RESULT);
		
		int levelId = gameResult.levelId;
		// stageId indexes the application's stage list, and levelId is then resolved inside that
		// stage.
		stage = application.getStages().get(stageId);
		level = stage.getLevel(levelId);
		
		recProvider = new RecordsProvider(application.dbHelper, application.getFacebookID());
		
		initDisplay(gameResult);
		
		// Hidden here; initFacebook shows it again only when no Facebook ID is stored.
		findViewById(R.id.loginButton).setVisibility(View.GONE);
		
		// The cached state is drawn at once, and the newest timestamp is passed to refreshRecord
		// so the provider knows what it already holds.
		long lastTimestamp = recProvider.getLastRecordTimestamp(level.id);
		showRecords();
		
		if(System.currentTimeMillis() - lastTimestamp > REFRESH_THRESHOLD){
			// The spinner stays visible until onRecordsRefreshed hides it.
			findViewById(R.id.spinner).setVisibility(View.VISIBLE);
			recProvider.refreshRecord(level.id, this, lastTimestamp);
		}
		initFacebook();
		
		boolean askGooglePlayRating = application.settings.getBoolean(Parameter.ASK_GOOGLE_PLAY_RATING, true);
		
		// The prompt appears only after a win, only while the user has not answered Yes or No
		// before, and only on the win counts that isTimeToAskForGooglePlayRating accepts.
		if(gameResult.passed && askGooglePlayRating && isTimeToAskForGooglePlayRating()){
			askGoogleRatingDialog = showAskGoogleRatingDialog();
		}
		
		AdBuddiz.setPublisherKey(getResources().getString(R.string.adbuddiz_id));
		// The delegate only logs ad events; ads are cached here and shown later from showMenu and
		// onBackPressed.
		AdBuddizDelegate delegate = new AdBuddizDelegate() {
		    @Override 	public void didCacheAd() {Log.d(TAG, "didCacheAd");}
		    @Override 	public void didShowAd() {Log.d(TAG, "didShowAd");}
		    @Override   public void didFailToShowAd(AdBuddizError error) {Log.d(TAG, "didFailToShowAd: " + error);}
		    @Override 	public void didClick() {Log.d(TAG, "didClick");}
		    @Override 	public void didHideAd() {Log.d(TAG, "didHideAd");}
		};
		
		AdBuddiz.setDelegate(delegate);
		AdBuddiz.cacheAds(this);
		
		// devApi is kept in step with the lifecycle by onResume and onPause.
		devApi = new DevApi(getApplicationContext(), appId);
	}
	
	private void initDisplay(GameResult gr){
		// each stage holds 16 levels; show the level number within its stage
		String lid = stage.getName() + " " + (level.id % 16 + 1);
		((TextView)findViewById(R.id.txtLevelId)).setText(lid);
		((TextView)findViewById(R.id.txtLevelName)).setText(level.name);
		
		ImageView imgLevelStatus = (ImageView)findViewById(R.id.imgLevelStatus);
		ImageView imgGameResult = (ImageView)findViewById(R.id.imgGameResult);
		if(gr.passed){
			imgLevelStatus.setImageDrawable(getResources().getDrawable(R.drawable.stamp_passed));
			imgGameResult.setImageDrawable(getResources().getDrawable(R.drawable.mascot_win));
		}
		else{
			imgLevelStatus.setImageDrawable(getResources().getDrawable(R.drawable.stamp_failed));
			imgGameResult.setImageDrawable(getResources().getDrawable(R.drawable.mascot_lose));
		}
		
		((TextView)findViewById(R.id.txtLevelScore)).setText("" + gr.score);
		((TextView)findViewById(R.id.txtLevelWords)).setText("" + gr.steps);
		
		((TextView)findViewById(R.id.txtLevelCoins)).setText("" + gr.removedTilesCount.get(Tile.Type.COIN));
		
		// Ids 15, 31, 47 and so on are the 16th level of their stage; the dialog is kept in a
		// field so bragFacebook and closeStageCompletedDialog can dismiss it.
		boolean lastLevel = level.id % 16 == 15;
		if(lastLevel && gr.passed){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			String msg = stage.getName() + " stage completed.";
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_stage_completed, null);
			TextView txtStage = (TextView)view.findViewById(R.id.txtStage);
			txtStage.setText(msg);
			
			dialog.setView(view);
			
			dialog.setCancelable(true);
			
			stageCompletedDialog = dialog.show();
		}
		
		// Uses the level's stored passed state rather than gr.passed when deciding whether to
		// offer Next.
		if(!level.isPassed()){
			findViewById(R.id.btnNext).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Starts a Facebook session and swaps the login button for the spinner while callbacks such as
	 * onFriendsRetrieved lead to a record refresh.
	 */
	public void connectFacebook(View v){
		facebookAgent.openSession();
		findViewById(R.id.loginButton).setVisibility(View.GONE);
		findViewById(R.id.spinner).setVisibility(View.VISIBLE);
	}
	
	private void initFacebook(){
		// The activity serves as both the Context and the FacebookCallback for the agent.
		facebookAgent = new FacebookAgent(this, this);
		
		if(application.getFacebookID() == null){
			findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.loginButton).setVisibility(View.GONE);
			// When a Facebook ID is already stored, the list is redrawn and the same one-hour
			// staleness check as in onCreate is repeated.
			showRecords();
			
			long lastTimestamp = recProvider.getLastRecordTimestamp(level.id);
			if(System.currentTimeMillis() - lastTimestamp > REFRESH_THRESHOLD){
				recProvider.refreshRecord(level.id, this, lastTimestamp);
			}
		}
	}
	
	/**
	 * Rebuilds the leaderboard from scratch on every call: all entries are removed, then one row
	 * is inflated per shown record, in the order RecordsProvider returns them.
	 */
	private void showRecords(){
		findViewById(R.id.loginButton).setVisibility(View.GONE);
		
		LinearLayout scoreContainer = (LinearLayout)findViewById(R.id.scoreContainer);
		scoreContainer.removeAllViews();
		
		List<Record> records = recProvider.getRecords(level.id);

		// beyond the top 50 only the player's own records are listed
		int rank = 1;
		for(Record r: records){
			// A record with a null facebookID counts as the player's own, as does one whose ID
			// matches the stored ID.
			if(rank <= 50 || r.facebookID == null || r.facebookID.equals(application.getFacebookID())){
				View entry = getLayoutInflater().inflate(R.layout.entry_score, null);
				if(rank <= 50)
					((TextView)entry.findViewById(R.id.txtRank)).setText("" + rank);
				else
					((TextView)entry.findViewById(R.id.txtRank)).setText("??");

				TextView txtUserName = (TextView)entry.findViewById(R.id.txtUserName);
				// Own entries get a light background, and their name falls back to Me when
				// userName is null or empty.
				if(r.facebookID == null || r.facebookID.equals(application.getFacebookID())){
					if(r.userName != null && !r.userName.equals(""))
						txtUserName.setText(r.userName);
					else
						txtUserName.setText("Me");
					// setBackground only exists from API 16; on older platforms the call throws
					// NoSuchMethodError, and the older setBackgroundDrawable is used instead.
					try{
						entry.findViewById(R.id.entryContainer).setBackground(getResources().getDrawable(R.drawable.bg_light_1));
					}catch(NoSuchMethodError e){
						entry.findViewById(R.id.entryContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_light_1));
					}
					
				}
				else{
					txtUserName.setText(r.userName);
				}
				((TextView)entry.findViewById(R.id.txtEntryScore)).setText("" + r.score);
				((ProfilePictureView)entry.findViewById(R.id.imgProfilePic)).setProfileId(r.facebookID);

				// rank advances only for entries that are shown, so skipped records do not use up
				// rank numbers.
				rank++;
				scoreContainer.addView(entry);
			}
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
              
        application.addLifeListener(this);
        
        // googleRatingYes sets this flag before leaving for the store. Clearing it before
        // crediting means each confirmation pays out once.
        boolean ratingRewardPending = application.settings.getBoolean(Parameter.RATING_REWARD_PENDING, false);
        
        if(ratingRewardPending){
        	
        	application.settings.edit().putBoolean(Parameter.RATING_REWARD_PENDING, false).commit();
        	
        	application.addSilverCoin(RATING_REWARD);
        	
        	handler.post(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(GameResultActivity.this, RATING_REWARD + " silver coins added", Toast.LENGTH_LONG).show();
				}
        		
        	});
        }
    }
	
	/**
	 * Reads silver coins, lives and gold coins from the application; runs on every resume and on
	 * every onNewLife.
	 */
	private void refreshHeader(){
		((TextView)findViewById(R.id.txtCoin)).setText(""+application.getSilverCoinBalance());
		((TextView)findViewById(R.id.txtLife)).setText(""+application.getLifeCount());
		((TextView)findViewById(R.id.txtPaperBill)).setText(""+application.getGoldCoinBalance());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refreshHeader();
		resumed = true;
		
		devApi.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		resumed = false;
		
		devApi.onPause();
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // Paired with addLifeListener in onStart, so life updates arrive only while the activity
        // is started.
        application.removeLifeListener(this);
    }
	
	public void showMenu(View view){
		AdBuddiz.showAd(this);
		
		finish();
	}	
	
	public void nextGame(View view){
		// Inside a stage the next level is level.id + 1. After the 16th level, play moves to the
		// next stage, or to its unlock screen if it is locked, or to NoMoreLevelsActivity when
		// there are no more stages.
		boolean lastLevel = level.id % 16 == 15;
		if(!lastLevel){
			Intent intent = new Intent(GameResultActivity.this, GameIntroActivity.class);
			intent.putExtra(GameActivity.STAGE_ID, stage.id);
			intent.putExtra(GameActivity.LEVEL_ID, level.id + 1);
			startActivity(intent);
		}
		else{
			int nextStageId = stage.id + 1;
			if(nextStageId < application.getStages().size()){
				Stage nextStage = application.stages.get(nextStageId);
				if(nextStage.isLocked()){
					Intent intent = new Intent(GameResultActivity.this, UnlockStageActivity.class);
					intent.putExtra("STAGE_ID", nextStageId);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(GameResultActivity.this, LevelActivity.class);
					intent.putExtra("STAGE_ID", nextStageId);
					startActivity(intent);
				}
			}
			else{
				Intent intent = new Intent(GameResultActivity.this, NoMoreLevelsActivity.class);
				startActivity(intent);
			}
		}
		
		// Runs on every branch, so this result screen does not stay on the back stack.
		finish();
	}
	
	public void retry(View view){
		// deductLife reports whether a life was available; when none is, the life dialog opens and
		// the activity stays open.
		boolean hasLife = application.deductLife();
		Log.d(TAG, "playGame: hasLife=" + hasLife);
		if(hasLife){
			Intent intent = new Intent(GameResultActivity.this, GameActivity.class);
			intent.putExtra(GameActivity.STAGE_ID, stage.id);
			intent.putExtra(GameActivity.LEVEL_ID, level.id);
			startActivity(intent);
			finish();
		}
		else{
			showLifeDialog(null);
		}
	}
	
	public void showLifeDialog(View view){
		new LifeDialog(GameResultActivity.this);
	}

	@Override
	public void onNewLife(int newLives) {
		Runnable r = new Runnable(){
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
	public void onFriendsRetrieved(List<GraphUser> friends) {
		Log.d(TAG, "onFriendsRetrieved");
		// Called with 0 as the timestamp instead of the cached one, and without the one-hour
		// check, so it runs on every friend retrieval.
		recProvider.refreshRecord(level.id, this, 0L);
	}

	@Override
	public void onMessagePosted() {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				Toast.makeText(GameResultActivity.this, "bragging posted to Facebook", Toast.LENGTH_SHORT).show();
			}
		};
		
		handler.post(r);
	}

	@Override
	public void onException(String message, Exception e) {
		Log.d(TAG, "onException: message=" + message);
	}

	@Override
	public void onRecordsRefreshed() {
		Log.d(TAG, "onRecordsRefreshed");
		// When the activity is not resumed the update is skipped and the spinner stays as it was.
		if(resumed){
			handler.post(new Runnable(){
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
	    // Passes activity results on to the active Facebook session so a login started from
	    // connectFacebook can complete.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCheckLikeResponse(Boolean liked) {
		
	}
	
	public void bragFacebook(View v){
		Log.d(TAG, "bragFacebook");
		
		stageCompletedDialog.dismiss();
		// Posted through FacebookAgent; success comes back through onMessagePosted, which shows a
		// confirming toast.
		String msg = "I've just completed the " + stage.getName() + " stage!!";
		facebookAgent.postMessage(msg, "The ultimate word game", "https://play.google.com/store/apps/details?id=com.fenlezo.wordpursuit.app", "http://static.example/rect_logo.png");
		
		Toast.makeText(this, "posting to Facebook...", Toast.LENGTH_SHORT).show();
	}
	
	public void closeStageCompletedDialog(View v){
		Log.d(TAG, "closeStageCompletedDialog");
		
		stageCompletedDialog.dismiss();
	}
	
	private AlertDialog showAskGoogleRatingDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_ask_google_rating, null);
		dialog.setView(view);
		
		dialog.setCancelable(true);
		return dialog.show();
	}
	
	public void googleRatingYes(View v){
		askGoogleRatingDialog.dismiss();
		// Both flags are written: the prompt will not appear again, and the reward becomes due at
		// the next onStart.
		application.settings.edit().putBoolean(Parameter.ASK_GOOGLE_PLAY_RATING, false).commit();
		application.settings.edit().putBoolean(Parameter.RATING_REWARD_PENDING, true).commit();
		
		Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.fenlezo.wordpursuit.app"));
		try{
			startActivity(i);
		}catch(ActivityNotFoundException e){
			// No store app to rate in: no reward is due on return.
			application.settings.edit().putBoolean(Parameter.RATING_REWARD_PENDING, false).commit();
		}
	}
	
	public void googleRatingNo(View v){
		askGoogleRatingDialog.dismiss();
		// No turns off future prompts with no reward. Later only dismisses, so the prompt can
		// return at the next qualifying win count.
		application.settings.edit().putBoolean(Parameter.ASK_GOOGLE_PLAY_RATING, false).commit();
	}
	
	public void googleRatingLater(View v){
		askGoogleRatingDialog.dismiss();
	}
	
	// ask on every 10th win, up to 70 wins
	private boolean isTimeToAskForGooglePlayRating(){
		// Counts passed rows in GAME_RESULT across all levels; count(*) yields exactly one row, so
		// moveToNext lands on it.
		SQLiteDatabase db = application.dbHelper.getReadableDatabase();
		String stmt = "Select count(*) from GAME_RESULT where passed = 1;";
		Cursor cursor = db.rawQuery(stmt, null);
		cursor.moveToNext();
		int winCount = cursor.getInt(0);
		cursor.close();
		
		// For example, 30 wins gives true, 35 gives false, and 80 gives false.
		return winCount % 10 == 0 && winCount > 0 && winCount < 80;
	}
	
	@Override
	public void onBackPressed() {
		Log.d("scrambler", "onCreate: done");
		// Back shows an interstitial ad the same way showMenu does, then closes the screen.
		AdBuddiz.showAd(this);
		finish();
	}
}
