/*
 * Shows the player's result for a timed shared game, fetches the full leaderboard from the server
 * and counts down to the next shared game. onCreate reads the result from the intent, shows it,
 * may offer a rating dialog or an ad, and schedules a leaderboard request 3 to 6 seconds later.
 * The reply comes through onResponse or onException, and every view change from there is posted to
 * the handler. onResponse stores the next game and a clock offset, which the countdown timer uses
 * to launch SyncGameActivity. onStop cancels the countdown, and onStart resumes it once the next
 * game is known.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.message.SyncGameDef;
import com.fenlezo.wordpursuit.message.SyncGameResultsRequest;
import com.fenlezo.wordpursuit.message.SyncGameResultsResponse;
import com.fenlezo.wordpursuit.model.Game;
import com.fenlezo.wordpursuit.model.SyncGameResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SyncGameResultActivity extends Activity implements
		WordPursuitApplication.LifeListener, ServerCallback {
	private static String TAG = "wp.GameResult";
	/**
	 * Silver coins credited when the player comes back after agreeing to rate the app.
	 */
	private static final int RATING_REWARD = 10;

	WordPursuitApplication application;

	private List<SyncGameResult> results;
	private SyncGameDef nextGameDef;
	/**
	 * Hash of the next game, passed to SyncGameActivity unchanged along with the definition.
	 */
	private byte[] nextGameHash;
	private SyncGameResult myResult;
	/**
	 * Estimated server clock minus device clock in ms, set in onResponse; subtracting it from a
	 * server time gives the matching device time.
	 */
	private long timeDelta;
	private Timer countDownTimer;
	private AlertDialog askGoogleRatingDialog;

	Handler handler = new Handler();
	ServerAgent serverAgent;
	/**
	 * Set when any leaderboard response arrives, even one whose result list is null.
	 */
	boolean leaderboardDownloaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sync_game_result);

		application = (WordPursuitApplication) getApplication();

		Intent intent = getIntent();
		this.myResult = (SyncGameResult) intent
				.getSerializableExtra(SyncGameActivity.GAME_RESULT);

		serverAgent = new ServerAgent(this);

		initDisplay(myResult);

		// Check if we should ask for rating on Google Play Store
		int playCount = application.settings.getInt("SYNC_PLAY_COUNT", 0);
		// Counts every result screen shown. With the checks below, the rating dialog appears only
		// on the 10th, 20th, 30th and 40th plays, and only until the player answers yes or no.
		playCount++;
		application.settings.edit().putInt("SYNC_PLAY_COUNT", playCount)
				.commit();
		boolean needRating = application.settings.getBoolean(
				Parameter.ASK_GOOGLE_PLAY_RATING, true);
		if (needRating && (playCount % 10 == 0) && (playCount < 41)) {
			askGoogleRatingDialog = showAskGoogleRatingDialog();
		}

		// Show ad every 3 turn
		if (playCount % 3 == 0) {
			// Plays 3, 6, 9 and so on get an ad; the publisher key is set before each show.
			AdBuddiz.setPublisherKey(getResources().getString(
					R.string.adbuddiz_id));
			AdBuddiz.showAd(this);
		}

		// Get the leaderboard after a random delay
		TimerTask leaderboardTask = new TimerTask() {
			public void run() {
				SyncGameResultsRequest req = RequestFactory
						.createSyncGameResultsRequest(myResult.startTime);
				serverAgent.submitAsyncRequest(req);
			}
		};
		// The total delay is 3000 to 5999 ms, and the request is sent from the Timer's own thread.
		int delayMillis = new Random().nextInt(3000);
		Timer timer = new Timer();
		timer.schedule(leaderboardTask, 3000 + delayMillis);

		Log.i(TAG, "onCreate");
	}

	private void initDisplay(SyncGameResult result) {
		String titleStr;
		String targetStr;
		// valueOf throws IllegalArgumentException for a name that is not a TargetType constant; a
		// constant not matched below is shown as Word Hunt.
		Game.TargetType targetType = Game.TargetType.valueOf(result.targetType);
		if (targetType == Game.TargetType.SCORE) {
			titleStr = "Score Hunt";
			targetStr = "Score:";
		} else if (targetType == Game.TargetType.DIAMOND) {
			titleStr = "Diamond Hunt";
			targetStr = "Diamonds:";
		} else if (targetType == Game.TargetType.RUBY) {
			titleStr = "Ruby Hunt";
			targetStr = "Rubies:";
		} else if (targetType == Game.TargetType.SAPPHIRE) {
			titleStr = "Sapphire Hunt";
			targetStr = "Sapphires:";
		} else {
			titleStr = "Word Hunt";
			targetStr = "Words:";
		}
		((TextView) findViewById(R.id.txtLevelName)).setText(titleStr);

		((TextView) findViewById(R.id.textTargetType)).setText(targetStr);
		((TextView) findViewById(R.id.txtLevelScore)).setText("" + result.collected);
	}

	@Override
	public void onStart() {
		super.onStart();

		application.addLifeListener(this);

		// Check if we are supposed to receive prize of rating this app
		boolean rewardPending = application.settings.getBoolean(
				Parameter.RATING_REWARD_PENDING, false);
		// The flag is committed as false before the coins are added, so a later onStart cannot pay
		// the reward a second time.
		if (rewardPending) {
			application.settings.edit()
					.putBoolean(Parameter.RATING_REWARD_PENDING, false).commit();
			application.addSilverCoin(RATING_REWARD);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SyncGameResultActivity.this,
							RATING_REWARD + " silver coins added",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Resumes the countdown that onStop cancelled, once the next game has been received.
		if (nextGameDef != null) {
			startTimer();
		}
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
	public void onResume() {
		super.onResume();

		// Refresh data from application
		refreshHeader();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		application.removeLifeListener(this);
		// Cancels the countdown so the next game cannot be launched while this screen is hidden.
		stopTimer();
	}

	public void showLifeDialog(View view) {
		new LifeDialog(this);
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

	private AlertDialog showAskGoogleRatingDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		View dialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_ask_google_rating, null);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setCancelable(true);
		// show() builds and displays the dialog; the returned dialog is kept so the three answer
		// buttons can dismiss it.
		return dialogBuilder.show();
	}

	public void googleRatingYes(View view) {
		// Both flags are committed before the store opens, so onStart finds the reward pending on
		// return and credits it.
		askGoogleRatingDialog.dismiss();
		application.settings
				.edit()
				.putBoolean(Parameter.ASK_GOOGLE_PLAY_RATING, false)
				.commit();
		application.settings.edit()
				.putBoolean(Parameter.RATING_REWARD_PENDING, true).commit();

		// Launch Google Play Store
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.fenlezo.wordpursuit.app"));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No store app to rate in: no reward is due on return.
			application.settings.edit()
					.putBoolean(Parameter.RATING_REWARD_PENDING, false).commit();
		}
	}

	/**
	 * Declining also stops future prompts but sets no reward.
	 */
	public void googleRatingNo(View view) {
		askGoogleRatingDialog.dismiss();
		application.settings
				.edit()
				.putBoolean(Parameter.ASK_GOOGLE_PLAY_RATING, false)
				.commit();
	}

	/**
	 * Leaves ASK_GOOGLE_PLAY_RATING set, so the dialog can come back at the next multiple of 10
	 * plays, up to 40.
	 */
	public void googleRatingLater(View view) {
		askGoogleRatingDialog.dismiss();
	}

	// ------------------------------------------------------------
	// ServerCallback implementation
	// ------------------------------------------------------------

	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: " + resp);
		// The cast relies on the leaderboard request from onCreate being the only request this
		// agent sends.
		SyncGameResultsResponse sgrResp = (SyncGameResultsResponse) resp;
		results = sgrResp.getResults();
		leaderboardDownloaded = true;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// A null list means the download failed. Otherwise the local result is added when
				// the list lacks it, judged by SyncGameResult's equality, so the player's own row
				// is always shown.
				if (results == null) {
					Toast.makeText(SyncGameResultActivity.this,
							"Error downloading leaderboard",
							Toast.LENGTH_LONG).show();
				} else {
					Log.d(TAG, "myResult=" + myResult);
					if (!results.contains(myResult)) {
						results.add(myResult);
						Log.d(TAG, "Added my result");
					} else {
						Log.d(TAG, "myResult not added");
					}
					showRecords();
				}
			}
		};
		handler.post(r);

		this.nextGameDef = sgrResp.getNextGame();
		this.nextGameHash = sgrResp.getNextGameHash();

		// calculate time delta between local device and server
		long deviceTime = System.currentTimeMillis();
		// Round trip is the device time elapsed since the request timestamp, less the server's
		// time between receipt and reply. Example: request 1000, server receive 5200 and reply
		// 5300, device now 1400 gives rtt = 1400 − 1000 − 100 = 300.
		long rtt = deviceTime - resp.getRequestTimestamp()
				- (resp.getTimestamp() - resp.getReceiveTimestamp());
		long delay = rtt / 2;
		// Treats the reply as taking half the round trip: with the numbers above, delay is 150 and
		// timeDelta is 5300 + 150 − 1400 = 4050.
		this.timeDelta = resp.getTimestamp() + delay - deviceTime;
		
		// The response arrives at least 3 s after onCreate, normally after onStart has already
		// run, so the countdown is also started here.
		if (nextGameDef != null) {
			startTimer();
		}
	}

	@Override
	public void onException(Request request, Exception e) {
		Log.w(TAG, "onException: " + e);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Hides the spinner and status text so the screen stops showing a load in
				// progress.
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				findViewById(R.id.txtNotification).setVisibility(
						View.INVISIBLE);

				Toast.makeText(SyncGameResultActivity.this,
						"Error downloading leaderboard", Toast.LENGTH_LONG)
						.show();
			}
		};
		handler.post(r);
	}

	// ----------------------------------------------------------------
	// Synchronous Game methods
	// ----------------------------------------------------------------
	
	private void startTimer() {
		// Cancelling first leaves a single countdown even when onStart and onResponse both start
		// one.
		stopTimer();
		countDownTimer = new Timer();
		TimerTask countDownTask = new TimerTask() {
			public void run() {
				// Converts the server start time to device time using timeDelta. Integer division
				// truncates toward zero, so 4.9 s left shows as 4.
				final long nextStartTimeLocal = nextGameDef.startTime - timeDelta;
				long remainingTime = (nextStartTimeLocal - System
						.currentTimeMillis()) / 1000;

				final String message = "Next session will start in " + remainingTime
						+ " seconds";
				// Once the start time is reached the screen closes. The next game opens only if
				// under 5 s have passed: 4.9 s late gives −4 and launches with ELAPSED_SECONDS 4,
				// while 5.2 s late gives −5 and just closes.
				if (remainingTime <= 0) {
					stopTimer();
					finish();
					
					// Allow 5 sec after start time
					if (remainingTime > -5) {
						Intent newIntent = new Intent(SyncGameResultActivity.this,
								SyncGameActivity.class);
						newIntent.putExtra("GAME_DEF", nextGameDef);
						newIntent.putExtra("GAME_HASH", nextGameHash);
						newIntent.putExtra("TIME_DELTA", timeDelta);
						newIntent.putExtra("ELAPSED_SECONDS", (int) -remainingTime);
						SyncGameResultActivity.this.startActivity(newIntent);
					}
				}

				// The text update is posted because this task runs on the Timer thread.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						TextView notification = ((TextView) findViewById(R.id.txtNotification));
						notification.setText(message);
					}
				};
				handler.post(r);
			}
		};

		// First tick runs at once, then one every second.
		countDownTimer.scheduleAtFixedRate(countDownTask, 0,
				1000);
	}

	private void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			// Nulling the field lets startTimer and onStop call this repeatedly without effect.
			countDownTimer = null;
		}
	}

	private void showRecords() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNotification)).setText("");

				// Sorts by SyncGameResult's natural order. Ranks are row positions, so equal
				// scores still get distinct ranks.
				Collections.sort(results);
				LinearLayout layout = (LinearLayout) findViewById(R.id.scoreContainer);
				layout.removeAllViews();

				int rank = 1;
				for (SyncGameResult result : results) {
					View v = getLayoutInflater().inflate(R.layout.entry_score,
							null);
					
					((TextView) v.findViewById(R.id.txtRank))
							.setText("" + rank);
					
					TextView userNameView = (TextView) v
							.findViewById(R.id.txtUserName);
					// The player's own row is matched by install ID, named from the user name or
					// "Me", and highlighted.
					if (result.installKey == application.getInstallID()) {
						if (result.userName != null
								&& !result.userName.equals("")) {
							userNameView.setText(result.userName);
						} else {
							userNameView.setText("Me");
						}

						// setBackground exists only from API 16; on older devices the call throws
						// NoSuchMethodError and setBackgroundDrawable is used instead.
						try {
							v.findViewById(R.id.entryContainer).setBackground(getResources()
									.getDrawable(
											R.drawable.bg_light_1));
						} catch (NoSuchMethodError e) {
							v.findViewById(R.id.entryContainer).setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_light_1));
						}
					} else {
						if (result.userName != null
								&& !result.userName.equals("")) {
							userNameView.setText(result.userName);
						} else {
							userNameView.setText("Anonymous");
						}
					}

					((TextView) v.findViewById(R.id.txtEntryScore))
							.setText("" + result.collected);
					// Without a Facebook ID the picture view keeps its default image.
					if (result.facebookID != null) {
						((ProfilePictureView) v
								.findViewById(R.id.imgProfilePic))
								.setProfileId(result.facebookID);
					}
					rank++;
					layout.addView(v);
				}
			}
		};
		handler.post(r);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		outState.putSerializable("RESULTS", (ArrayList<SyncGameResult>) results);
		outState.putSerializable("GAME_DEF", nextGameDef);
		outState.putByteArray("GAME_HASH", nextGameHash);
		outState.putLong("TIME_DELTA", timeDelta);
		super.onSaveInstanceState(outState);
	}

}
