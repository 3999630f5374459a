/*
 * Builds and shows a lives dialog as soon as it is constructed. The status text and mascot match
 * the current life count, and there are buttons to close, buy five lives with gold coins, or ask
 * Facebook friends. When there are fewer than five lives, a countdown to the next life runs: a
 * java.util.Timer ticks every second on its own thread, and each tick posts a Runnable to a
 * Handler that updates the text. The Handler is created by the constructor, so the constructor
 * must run on a thread with a Looper, normally the UI thread. The timer ends when the dialog is
 * dismissed, when the countdown reaches zero, or when the activity finishes or is recreated.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.message.Item;

import java.util.Timer;
import java.util.TimerTask;

public class LifeDialog {
	private static String TAG = "wp.LifeDialog";

	/**
	 * Price in gold coins, checked and taken through deductGoldCoin.
	 */
	private static int FIVE_LIVES_PRICE = 1;
	
	WordPursuitApplication application;
	AlertDialog dialog;
	Activity activity;
	TextView countDownTV;
	Timer countDownTimer;
	Handler handler;
	private AlertDialog insufficientDialog;

	public LifeDialog(Activity activity) {
		Log.d(TAG, "LifeDialog constructor");
		application = WordPursuitApplication.getInstance();
		this.activity = activity;
		handler = new Handler();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(
				R.layout.dialog_life, null);
		builder.setView(dialogView);
		builder.setCancelable(true);
		// Runs before show(), so the timer may already be started, but its first tick is only
		// posted to the UI thread and runs after the constructor returns. By then dialog is set,
		// so close() has a dialog to dismiss.
		initiateDisplay(dialogView);

		dialog = builder.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(TAG, "LifeDialog dismissed");
				// The Timer thread keeps posting ticks until cancelled. Every way of closing the
				// dialog passes through this listener; a screen going away with it open is caught
				// by the ticks themselves.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});
	}
	
	private void initiateDisplay (View dialogView) {
		int lifeCount = application.getLifeCount();
		((TextView)dialogView.findViewById(R.id.txtBuyLives)).setText("Get 5 lives for " + FIVE_LIVES_PRICE);
		TextView statusTV = (TextView) dialogView.findViewById(R.id.txtLifeStatus);
		ImageView imgStatus = (ImageView) dialogView.findViewById(R.id.imgLifeStatus);
		// A countdown is shown only below five lives. The status branches are 0, 1, and 2 or more.
		// Only the last branch hides the button bars, so with 2 to 4 lives the bars are hidden but
		// the countdown still shows.
		boolean countDown = lifeCount < 5;
		if (lifeCount == 0) {
			statusTV.setText("You are running out of lives!!");
			statusTV.setTextColor(application.getResources().getColor(R.color.dark_red));
			imgStatus.setImageDrawable(application.getResources().getDrawable(R.drawable.mascot_no_life));
		} else {
			if (lifeCount == 1) {
				statusTV.setText("You only have 1 life left!!");
				statusTV.setTextColor(application.getResources().getColor(R.color.dark_green));
				imgStatus.setImageDrawable(application.getResources().getDrawable(R.drawable.mascot_has_lives));
			} else {
				statusTV.setText("You have " + lifeCount + " available lives!!");
				statusTV.setTextColor(application.getResources().getColor(R.color.dark_green));
				imgStatus.setImageDrawable(application.getResources().getDrawable(R.drawable.mascot_has_lives));
				
				dialogView.findViewById(R.id.buttonBar1).setVisibility(View.GONE);
				try {
					dialogView.findViewById(R.id.buttonBar2).setVisibility(View.GONE);
				} catch (Exception e) {
					// buttonBar2 may not exist in this layout
				}
			}
		}
		if (countDown) {
			countDownTV = (TextView) dialogView.findViewById(R.id.txtCountDown);
			// The cast to int applies before the division by 1000, so the schedule is read as
			// milliseconds. For example, 754000 becomes 754 s and is shown as "12:34"; 5000
			// becomes "0:05".
			int remainingSeconds = (int) application.getNextLifeSchedule() / 1000;
			int minutes = remainingSeconds / 60;
			int seconds = remainingSeconds % 60;
			countDownTV.setText(minutes + ":" + String.format("%02d", seconds));
			startTimer();
		} else {
			dialogView.findViewById(R.id.txtCountDown).setVisibility(View.GONE);
			dialogView.findViewById(R.id.txtDesc).setVisibility(View.GONE);
		}
		
		dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		dialogView.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				buyLives();
			}
		});
		dialogView.findViewById(R.id.btnAsk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				askFriends();
			}
		});
	}
	
	private void startTimer () {
		countDownTimer = new Timer();
		TimerTask countDownTask = new TimerTask() {
			
			@Override
			public void run() {
				// A screen that finishes or is recreated (a rotation) with the dialog open never
				// dismisses it, so the ticks end here.
				if (activity.isFinishing() || activity.isChangingConfigurations()) {
					countDownTimer.cancel();
					return;
				}
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						int remainingSeconds = (int) application.getNextLifeSchedule() / 1000;
						int minutes = remainingSeconds / 60;
						int seconds = remainingSeconds % 60;
						countDownTV.setText(minutes + ":" + String.format("%02d", seconds));
						// Closing at zero dismisses the dialog, and the dismiss listener cancels
						// the timer.
						if (remainingSeconds == 0) {
							close();
						}
						
					}
				};
				
				handler.post(r);
			}
		};
		// The first tick runs at once, then one every 1000 ms at a fixed rate.
		countDownTimer.scheduleAtFixedRate(countDownTask, 0, 1000);
		
	}
	
	private void buyLives () {
		Log.d(TAG, "buyLives");
		// On success the balance is reduced by FIVE_LIVES_PRICE and five lives are added. On
		// failure a second dialog offers the shop.
		boolean deducted = application.deductGoldCoin(FIVE_LIVES_PRICE);
		if (deducted) {
			Log.d(TAG, "buyLives: deduct success");
			application.addLife(5);
			Toast.makeText(activity, "Lives added", Toast.LENGTH_LONG).show();
		} else {
			Log.d(TAG, "buyLives: insufficient paper bill");
			AlertDialog.Builder insufficientDialogBuilder = new AlertDialog.Builder(activity);
			View dialogView = activity.getLayoutInflater().inflate(
					R.layout.dialog_insufficient_money, null);
			insufficientDialogBuilder.setView(dialogView);
			insufficientDialogBuilder.setCancelable(true);
			// This dialog is shown before the lives dialog is dismissed and stays open on its own.
			// insufficientDialog holds it for its two buttons.
			insufficientDialog = insufficientDialogBuilder.show();
			dialogView.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					insufficientDialog.dismiss();
					Intent intent = new Intent(activity, ShopActivity.class);
					activity.startActivity(intent);
				}
			});
			dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					insufficientDialog.dismiss();
				}
			});
			
		}
		
		// Runs on both paths. It dismisses the lives dialog, and through the dismiss listener it
		// also cancels the countdown.
		dialog.dismiss();
	}
	
	
	 
	private void askFriends () {
		Log.d(TAG, "askFriends");
		// The first argument is passed as null. The lives dialog stays open after the request is
		// sent.
		FacebookAgent agent = new FacebookAgent(null, activity);
		agent.sendItemRequest(Item.LIFE, 0);
	}
	
	private void close() {
		// Every way of closing the dialog goes through dismiss, so the timer cleanup in the
		// listener always runs.
		dialog.dismiss();
	}	
}
