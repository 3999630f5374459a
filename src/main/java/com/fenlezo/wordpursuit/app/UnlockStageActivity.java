/*
 * Shows a locked stage, how many keys it needs and which are held. It offers to unlock the stage
 * at once with gold coins, or to ask Facebook friends for a key. onCreate looks up the stage from
 * the STAGE_ID extra, and initDisplay works out the missing keys and builds the key icons.
 * unlockNow spends that many gold coins, marks the stage paid and opens its LevelActivity, or
 * offers the shop when the balance is too low.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.model.Stage;

public class UnlockStageActivity extends Activity {
	private static String TAG = "wp.UnlockStage";

	/**
	 * Gold coins per missing key, used for the price label.
	 */
	private static int KEY_PRICE = 1;
	private WordPursuitApplication application;
	private Stage stage;
	private int remainingKeys;
	private AlertDialog insufficientDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_unlock_stage);

		application = (WordPursuitApplication) getApplication();

		// A missing extra falls back to 0; the id is used as the key into the application's stage
		// collection.
		int stageId = getIntent().getIntExtra("STAGE_ID", 0);
		Log.d(TAG, "onCreate: stageId=" + stageId);
		stage = application.getStages().get(stageId);

		initDisplay();
	}

	private void initDisplay() {
		((TextView) findViewById(R.id.txtStageId)).setText("Stage "
				+ (stage.id + 1));
		((TextView) findViewById(R.id.txtStageName)).setText(stage.name);

		// remainingKeys is kept for unlockNow. Example: 3 required and 1 acquired gives 2, shown
		// as "You need 2 more keys" and "Unlock now for 2".
		int acquiredKeys = stage.getAcquiredKeys();
		remainingKeys = stage.getRequiredKeys() - acquiredKeys;

		TextView tvDesc = (TextView) findViewById(R.id.txtDescription);
		String msg;
		// A one-key stage always gets the singular text; for other stages the wording depends on
		// whether any key is held and on whether one or several are missing.
		if (stage.getRequiredKeys() == 1) {
			msg = "You need a key to unlock this stage";
		} else {
			if (acquiredKeys == 0) {
				msg = "You need " + stage.getRequiredKeys()
						+ " keys to unlock this stage";
			} else {
				if (remainingKeys == 1) {
					msg = "You need 1 more key to unlock this stage";
				} else {
					msg = "You need " + remainingKeys
							+ " more keys to unlock this stage";
				}
			}
		}
		tvDesc.setText(msg);

		((TextView) findViewById(R.id.txtUnlockNow)).setText("Unlock now for "
				+ remainingKeys * KEY_PRICE);

		LinearLayout keyContainer = (LinearLayout) findViewById(R.id.keyContainer);
		// One icon per required key: the first acquiredKeys icons are lit and the rest are off, so
		// 1 of 3 gives on, off, off.
		for (int i = 0; i < stage.getRequiredKeys(); i++) {
			ImageView img = new ImageView(this);
			if (i < acquiredKeys) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_key_on));
			} else {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_key_off));
			}
			keyContainer.addView(img);
		}
	}

	public void unlockNow(View view) {
		Log.d(TAG, "unlockNow:");
		// Charges remainingKeys gold coins. If deductGoldCoin returns false, the stage stays
		// locked and the dialog is shown.
		boolean deducted = application.deductGoldCoin(remainingKeys);
		if (deducted) {
			Log.d(TAG, "unlockNow: deduct success");
			stage.onPaid();
			// Finishing before LevelActivity starts means Back from the level does not return to
			// this screen.
			finish();
			Intent intent = new Intent(this, LevelActivity.class);
			intent.putExtra("STAGE_ID", stage.id);
			startActivity(intent);
			Toast.makeText(this, "Stage unlocked",
					Toast.LENGTH_LONG).show();
		} else {
			Log.d(TAG, "unlockNow: insufficient paper bill");
			AlertDialog.Builder insufficientDialogBuilder = new AlertDialog.Builder(
					this);
			View dialogView = this.getLayoutInflater().inflate(
					R.layout.dialog_insufficient_money, null);
			insufficientDialogBuilder.setView(dialogView);
			insufficientDialogBuilder.setCancelable(true);
			// Kept in a field so both button listeners can dismiss it.
			insufficientDialog = insufficientDialogBuilder.show();

			dialogView.findViewById(R.id.btnBuy).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							insufficientDialog.dismiss();
							Intent intent = new Intent(
									UnlockStageActivity.this,
									ShopActivity.class);
							startActivity(intent);
						}
					});
			dialogView.findViewById(R.id.btnClose).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							insufficientDialog.dismiss();
						}
					});
		}
	}

	public void askFriends(View view) {
		Log.d(TAG, "askFriends:");
		// Sends a Facebook request for a key item, tagged with this stage's id.
		FacebookAgent agent = new FacebookAgent(null, this);
		agent.sendItemRequest(Item.KEY, stage.id);
	}

	public void back(View view) {
		finish();
	}
}
