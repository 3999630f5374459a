/*
 * Screen shown between timed sessions, where the player can join the session already in progress
 * or wait for the next one, and can buy boosters. onCreate turns the last session's start time
 * into local clock time. A timer running once a second then updates a notice and hides the join
 * choice once 100 seconds have passed or the player chose to wait. When 180 seconds have passed
 * since that start, it launches SyncGameActivity with the next game's extras; playNow instead
 * launches it at once with the last game's extras. The booster and insufficient-funds dialogs are
 * kept in fields, so their close and buy handlers need the matching show call to have run first.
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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlezo.wordpursuit.message.SyncGameDef;
import com.fenlezo.wordpursuit.model.Booster;
import com.fenlezo.wordpursuit.model.BoosterManager;
import com.fenlezo.wordpursuit.shop.PriceUnit;

import java.util.Timer;
import java.util.TimerTask;

public class SyncGameIntroActivity extends Activity implements WordPursuitApplication.LifeListener {

	private static String TAG = "wp.SyncGameIntro";
	private WordPursuitApplication application;
	/**
	 * Measured in milliseconds against time elapsed since lastGameStartTimeLocal, so the limit is
	 * 100,000 ms.
	 */
	private static long JUMP_IN_THRESHOLD = 100 * 1000; // if more than 100 sec
														// has elapsed in the
														// current game,
														// its not worth trying
														// to join in
	private AlertDialog boosterDialog;
	private AlertDialog insufficientDialog;
	BoosterManager boosterManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_sync_game_intro);

		application = ((WordPursuitApplication) getApplication());

		boosterManager = new BoosterManager();
		initBoosters();

		Intent intent = getIntent();
		SyncGameDef lastGameDef = (SyncGameDef) intent
				.getSerializableExtra("LAST_GAME_DEF");

		long delta = intent.getLongExtra("TIME_DELTA", 0);
		// Subtracting TIME_DELTA (0 if absent) puts the start time on the same clock as
		// System.currentTimeMillis; e.g. startTime 50,000 and delta 2,000 give 48,000.
		lastGameStartTimeLocal = lastGameDef.startTime - delta;

		long elapsed = System.currentTimeMillis() - lastGameStartTimeLocal;
		// Hides the join choice right away, not only on the first timer tick, when joining is
		// already past the limit.
		if (elapsed >= JUMP_IN_THRESHOLD) {
			findViewById(R.id.layoutChoice).setVisibility(View.INVISIBLE);
		}
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered here and removed in onStop, together with the timer, so neither life updates
		// nor ticks arrive while the screen is stopped; each start creates a new Timer.
		application.addLifeListener(this);
		startTimer();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");

		refreshHeader();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		application.removeLifeListener(this);
		stopTimer();
	}

	/**
	 * Shows one icon for each equipped booster and removes the others with GONE; it runs again
	 * after a purchase so the row matches the new state.
	 */
	private void initBoosters() {
		Log.d(TAG, "initBoosters");
		if (boosterManager.isEquipped(Booster.SWAPPER)) {
			(findViewById(R.id.imgSwapper)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.imgSwapper)).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.HAMMER)) {
			(findViewById(R.id.imgHammer)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.imgHammer)).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.BOMB)) {
			(findViewById(R.id.imgBomb)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.imgBomb)).setVisibility(View.GONE);
		}
		if (boosterManager.isEquipped(Booster.NUKE)) {
			(findViewById(R.id.imgNuke)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.imgNuke)).setVisibility(View.GONE);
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
	public void onNewLife(int newLives) {
		Log.d(TAG, "onNewLife");

		// Posting to handler moves the header update onto the thread that built the activity,
		// whatever thread delivers the callback.
		Runnable r = new Runnable() {
			public void run() {
				refreshHeader();
			}
		};
		handler.post(r);
	}

	Timer countDownTimer;
	/**
	 * Made during construction, so it is bound to the activity's main thread; timer ticks post
	 * their view changes through it.
	 */
	Handler handler = new Handler();
	private long lastGameStartTimeLocal;
	/**
	 * Set by the wait button and read on every tick to switch the notice from elapsed time to the
	 * countdown.
	 */
	boolean wait;

	private void startTimer() {
		countDownTimer = new Timer();
		TimerTask countDownTask = new TimerTask() {
			public void run() {
				long now = System.currentTimeMillis();
				long elapsed = now - lastGameStartTimeLocal;

				String s;
				// Example: elapsed 42,500 ms shows "42 seconds" while under the limit and not
				// waiting.
				if (!wait && elapsed < JUMP_IN_THRESHOLD) {
					s = "Current session has been ongoing for " + elapsed / 1000
							+ " seconds";
				} else {
					// a session lasts 180 seconds
					long remain = (180000L - elapsed) / 1000;
					s = "Next session will start in " + remain + " seconds";
					if (remain <= 0) {
						// Cancelling first stops later ticks from launching a second game; this
						// tick still posts its text before finish takes effect.
						stopTimer();
						Intent intent = new Intent(SyncGameIntroActivity.this,
								SyncGameActivity.class);
						Intent oldIntent = getIntent();
						intent.putExtra("GAME_DEF", oldIntent.getSerializableExtra("NEXT_GAME_DEF"));
						intent.putExtra("GAME_HASH", oldIntent.getByteArrayExtra("NEXT_GAME_HASH"));
						intent.putExtra("TIME_DELTA", oldIntent.getLongExtra("TIME_DELTA", 0));
						startActivity(intent);
						finish();
					}
				}

				// The anonymous Runnable can capture only a final value, so the text is copied
				// here.
				final String str = s;

				Runnable r = new Runnable() {
					public void run() {
						TextView txt = (TextView) findViewById(R.id.txtNotification);
						txt.setText(str);

						// Repeated on each tick so the choice stays hidden after the player waits
						// or the limit passes.
						if (wait || elapsed >= JUMP_IN_THRESHOLD) {
							findViewById(R.id.layoutChoice).setVisibility(
									View.INVISIBLE);
						}
					}
				};
				handler.post(r);
			}

		};
		// No initial delay: the first tick runs at once on the Timer's own thread, then every 1000
		// ms.
		countDownTimer.scheduleAtFixedRate(countDownTask, 0, 1000);
	}

	private void stopTimer() {
		// The null check lets this be called more than once, for example from the final tick and
		// then from onStop.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	public void playNow(View view) {
		// Stopped before launching so a tick in flight cannot also start the next session.
		stopTimer();

		Intent intent = new Intent(this, SyncGameActivity.class);

		Intent oldIntent = getIntent();
		intent.putExtra("GAME_DEF", oldIntent.getSerializableExtra("LAST_GAME_DEF"));
		intent.putExtra("GAME_HASH", oldIntent.getByteArrayExtra("LAST_GAME_HASH"));
		intent.putExtra("TIME_DELTA", oldIntent.getLongExtra("TIME_DELTA", 0)) ;

		// calculate elapsed
		int elapsedSecond = (int) ((System.currentTimeMillis() - lastGameStartTimeLocal) / 1000);
		intent.putExtra("ELAPSED_SECONDS", elapsedSecond);

		startActivity(intent);
		finish();
	}

	public void wait(View view) {
		wait = true;
		// Hides the choice at once instead of waiting for the next tick to do it.
		findViewById(R.id.layoutChoice).setVisibility(View.INVISIBLE);
	}
	

	/**
	 * For each of four rows, an unequipped booster shows its Equip button and an equipped one
	 * shows its label; INVISIBLE keeps the button's space so rows stay aligned.
	 */
	public void addBooster(View view) {
		Log.d(TAG, "addBooster");
		AlertDialog.Builder boosterDialogBuilder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_get_booster, null);

		if (!boosterManager.isEquipped(Booster.HAMMER)) {
			dialogView.findViewById(R.id.btnEquip1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped1).setVisibility(
					View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip1).setVisibility(
					View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped1).setVisibility(
					View.VISIBLE);
		}
		if (!boosterManager.isEquipped(Booster.SWAPPER)) {
			dialogView.findViewById(R.id.btnEquip2).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped2).setVisibility(
					View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip2).setVisibility(
					View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped2).setVisibility(
					View.VISIBLE);
		}
		if (!boosterManager.isEquipped(Booster.BOMB)) {
			dialogView.findViewById(R.id.btnEquip3).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped3).setVisibility(
					View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip3).setVisibility(
					View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped3).setVisibility(
					View.VISIBLE);
		}
		if (!boosterManager.isEquipped(Booster.NUKE)) {
			dialogView.findViewById(R.id.btnEquip4).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.txtEquipped4).setVisibility(
					View.GONE);
		} else {
			dialogView.findViewById(R.id.btnEquip4).setVisibility(
					View.INVISIBLE);
			dialogView.findViewById(R.id.txtEquipped4).setVisibility(
					View.VISIBLE);
		}
		
		boosterDialogBuilder.setView(dialogView);
		boosterDialogBuilder.setCancelable(true);
		// Kept so buyBooster can update this dialog's labels and closeBoosterDialog can dismiss
		// it.
		boosterDialog = boosterDialogBuilder.show();
	}

	public void buyBooster(View view) {
		Booster booster = null;
		int txtEquippedID = 0;
		// Buttons map in the order HAMMER, SWAPPER, BOMB, NUKE, each with the label of its own
		// row.
		if (view.getId() == R.id.btnEquip1) {
			booster = Booster.HAMMER;
			txtEquippedID = R.id.txtEquipped1;
		} else if (view.getId() == R.id.btnEquip2) {
			booster = Booster.SWAPPER;
			txtEquippedID = R.id.txtEquipped2;
		} else if (view.getId() == R.id.btnEquip3) {
			booster = Booster.BOMB;
			txtEquippedID = R.id.txtEquipped3;
		} else if (view.getId() == R.id.btnEquip4) {
			booster = Booster.NUKE;
			txtEquippedID = R.id.txtEquipped4;
		}

		Log.d(TAG, "buyBooster: " + booster);
		// A false result is treated as lacking funds; on success the balances and booster icons
		// are redrawn and this row swaps its button for the label.
		boolean equipped = boosterManager.equip(booster);
		if (equipped) {
			refreshHeader();
			initBoosters();
			view.setVisibility(View.INVISIBLE);
			boosterDialog.findViewById(txtEquippedID).setVisibility(View.VISIBLE);
		} else {
			Log.d(TAG, "buyBooster: fail - not enough coins");
			AlertDialog.Builder insufficientDialogBuilder = new AlertDialog.Builder(this);
			View dialogView;
			// Silver-coin boosters get the coin layout; any other price unit gets the money
			// layout.
			if (booster.getUnit() == PriceUnit.SILVER_COIN) {
				dialogView = getLayoutInflater().inflate(
						R.layout.dialog_insufficient_coin, null);
			} else {
				dialogView = getLayoutInflater().inflate(
						R.layout.dialog_insufficient_money, null);
			}
			insufficientDialogBuilder.setView(dialogView);
			// Not cancelable, so it closes only through buyVirtualCoin or closeInsufficientDialog.
			insufficientDialogBuilder.setCancelable(false);
			insufficientDialog = insufficientDialogBuilder.show();
		}
	}

	public void closeBoosterDialog(View view) {
		boosterDialog.dismiss();
	}

	public void buyVirtualCoin(View view) {
		Log.d(TAG, "buyVirtualCoin:");
		// The dialog is closed before the shop opens; this activity is not finished, so onResume
		// refreshes the header on return.
		insufficientDialog.dismiss();

    	Intent intent = new Intent(this, ShopActivity.class);
    	startActivity(intent);
		
	}

	public void closeInsufficientDialog(View view) {
		insufficientDialog.dismiss();
	}

	public void showLifeDialog(View view) {
		new LifeDialog(this);
	}

}
