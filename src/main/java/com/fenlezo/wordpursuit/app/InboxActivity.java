/*
 * Shows the stored memos as a full-screen list that is built once when the screen is created.
 * Accepting a memo deletes it from the database, then credits a gift or answers a request by
 * sending the requested item through the server agent. Requests can also be skipped, which deletes
 * them without a reply. The server's success or failure comes back through onResponse and
 * onException, which post toasts through handler because they may run off the UI thread.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.Memo;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.model.Inbox;
import com.fenlezo.wordpursuit.model.Stage;

import java.util.List;

public class InboxActivity extends Activity implements ServerCallback {
	/**
	 * The install key the server uses for its own memos, as in HomeActivity.
	 */
	private static final int WORD_PURSUIT_SERVER = -1;

	private static final String TAG = "wp.Shop";

	private WordPursuitApplication application;
	Handler handler;
	private ServerAgent agent;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_inbox);
        application = (WordPursuitApplication) getApplication();
        handler = new Handler();
        agent = new ServerAgent(this);
        initInbox();
	}
	
	private void initInbox() {
		// A local, final inbox so the click listeners below can capture it and delete memos.
		final Inbox inbox = new Inbox(application.dbHelper);

		List<Memo> memos = inbox.getMemos();
		Log.d(TAG, "initInbox: " + memos.size());
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.memoContainer);
		
		// Each memo gets its own entry view; the listeners capture the entry and the memo so that
		// a click removes exactly that row.
		for (final Memo memo : memos) {
			final View entry = getLayoutInflater().inflate(R.layout.entry_memo, null);						
			((TextView) entry.findViewById(R.id.txtSender)).setText(memo.getSenderName());
			((TextView) entry.findViewById(R.id.txtMessage)).setText(memo.getMessage());
			if (memo.getSenderFacebookID()!=null && !memo.getSenderFacebookID().equals("")) {
				((ProfilePictureView) entry.findViewById(R.id.imgProfilePic)).setProfileId(memo.getSenderFacebookID());
			} else  if (memo.getSenderInstallKey()==WORD_PURSUIT_SERVER) {		
				Log.d(TAG, "Notification from server");
				entry.findViewById(R.id.imgProfilePic).setVisibility(View.INVISIBLE);
				entry.findViewById(R.id.imgWordPursuitIcon).setVisibility(View.VISIBLE);
			}
			
			ImageView btnSkip = (ImageView) entry.findViewById(R.id.btnSkip); 
			if (memo.getMemoType()==Memo.Type.REQUEST) {
				// Skipping deletes a request without sending anything back.
				btnSkip.setOnClickListener(new Button.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						layout.removeView(entry);
						inbox.deleteMemo(memo.getMemoKey());
					}
					
				});			
			} else {
				btnSkip.setVisibility(View.INVISIBLE);
			}
			ImageView btnOK = (ImageView) entry.findViewById(R.id.btnOK); 
			btnOK.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row and the stored memo are removed before acting, so a memo cannot be
					// accepted twice from this list.
					layout.removeView(entry);
					inbox.deleteMemo(memo.getMemoKey());
					actOnMemo(memo);
				}
				
			});
			layout.addView(entry);
		}
	}

	/**
	 * Gifts credit coins, lives or a stage key and announce it with a toast; requests send one of
	 * the requested item back to the sender.
	 */
	protected void actOnMemo(Memo memo) {
		if (memo.getMemoType()==Memo.Type.NOTIFICATION) {
			Log.d(TAG, "actOnMemo: NOTIFICATION ");
			
		} else if (memo.getMemoType()==Memo.Type.GIFT) {
			Log.d(TAG, "actOnMemo: GIFT ");
			String message = null;
			if (memo.getItem()==Item.SILVER_COIN) {
				application.addSilverCoin(memo.getItemCount());	
				message = "Silver coins received";
			}
			else if (memo.getItem()==Item.GOLD_COIN) {
				application.addGoldCoin(memo.getItemCount());
				message = "Gold coins received";
			}

			else if (memo.getItem()==Item.LIFE) {
				application.addLife(memo.getItemCount());
				message = "A new life received";
			}

			else if (memo.getItem()==Item.KEY) {
				Stage stage = application.getStages().get(memo.getStageID());
				stage.onKeyAcquired();
				message = "A key for " + stage.name + " stage received";
			}
			
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

		} else if (memo.getMemoType()==Memo.Type.REQUEST) {
			Log.d(TAG, "actOnMemo: REQUEST ");
			String message = null;
			if (memo.getItem()==Item.LIFE) {
				message = "sends you a Life";				
			} else if (memo.getItem()==Item.KEY) {
				Stage stage = application.getStages().get(memo.getStageID());
				message = "sends a key to unlock the " + stage.getName() + " stage";
			}
			// Sends exactly one of the requested item to the sender's install key.
			Request request = RequestFactory.createSendItemRequest(
					memo.getSenderInstallKey(), message, 
					memo.getItem(), 1, memo.getStageID());
			agent.submitAsyncRequest(request);
			Toast.makeText(this, "The gift is being sent", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: " + resp);
		// The only request this activity submits is the send-item request, so any successful reply
		// is reported as a sent gift; failures are only logged.
		if (resp.getStatusCode() == Response.SUCCESS) {
			handler.post(new Runnable() {
	        	@Override
	        	public void run() {
	        		Toast.makeText(InboxActivity.this, "The gift has been sent", Toast.LENGTH_SHORT).show();
	        	}						
	        });
		} else {
			Log.d(TAG, "onResponse: failed");
		}
	}

	/**
	 * Tells the user that the gift did not leave, after the "being sent" toast.
	 */
	@Override
	public void onException(Request request, Exception e) {
		Log.w(TAG, "onException: " + e);
		// Posted to handler so the toast is shown on the thread that owns the activity's views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(InboxActivity.this, "The gift could not be sent", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
}
