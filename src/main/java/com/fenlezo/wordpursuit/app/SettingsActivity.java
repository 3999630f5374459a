/*
 * Settings screen that toggles the Facebook connection, sound and a server-side opt-out, opens
 * help, tiles and leaderboard pages in an in-screen content panel, and grants silver coins once
 * for a Facebook page like. The activity is the callback for both FacebookAgent and ServerAgent,
 * and those callbacks may arrive off the UI thread, so each one posts its view changes through the
 * Handler created in onCreate. Persistent state lives in application.settings (SOUND, OPT_OUT,
 * FACEBOOK_LIKE), and the icons are drawn from those values. onBackPressed uses showingContent to
 * decide whether Back closes the panel or the activity.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LikeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.fb.FacebookCallback;
import com.fenlezo.wordpursuit.message.OptOutRequest;
import com.fenlezo.wordpursuit.message.OptOutResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;

import java.util.List;

public class SettingsActivity extends Activity implements FacebookCallback, ServerCallback {

	private static final String TAG = "wp.Settings";

	/**
	 * Created in onCreate; toggleFacebook and inviteFriends recreate it if it is null before use.
	 */
	FacebookAgent fAgent;

	/**
	 * Created on the UI thread in onCreate, so runnables posted from background callbacks run on
	 * the UI thread.
	 */
	Handler handler;

	/**
	 * True while the content panel (web page or tiles) replaces the menu.
	 */
	boolean showingContent;
	private static String TOP_SCORES_URL = "https://game-server.example/top_scores.jsp";
	private static String FIRST_FINISHERS_URL = "https://game-server.example/first_finishers.jsp";
	/**
	 * Silver coins added once, when the like check first reports true.
	 */
	private static int FACEBOOK_LIKE_REWARDS = 20;
	
	private WordPursuitApplication application;
	/**
	 * Created lazily by the first toggleOptOut call, with this activity as its listener.
	 */
	ServerAgent sAgent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		application = (WordPursuitApplication) getApplication();
		handler = new Handler();
		
		// Initialize Facebook
		fAgent = new FacebookAgent(this, this);

		// check if connected 
		ImageView imgFb = (ImageView) findViewById(R.id.imgFacebook);
		// A non-null Facebook ID counts as connected. Only then is the opt-out row shown, its
		// checkbox taken from OPT_OUT, which defaults to false.
		if (application.getFacebookID() != null) {
		    imgFb.setImageDrawable(getResources().getDrawable(R.drawable.button_facebook_on));
		    findViewById(R.id.layoutOptOut).setVisibility(View.VISIBLE);
		    ImageView imgOo = (ImageView) findViewById(R.id.imgOptOut);
		    if (application.settings.getBoolean(Parameter.OPT_OUT, false))
		    {
			    imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_on));		    	
		    }
		    else
		    {
			    imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_off));		    	
		    }
		    
		}
		else {
		    imgFb.setImageDrawable(getResources().getDrawable(R.drawable.button_facebook_off));
		    findViewById(R.id.layoutOptOut).setVisibility(View.GONE);
		}
		

		ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
		// Sound counts as on when the preference has never been written.
		if (application.settings.getBoolean(Parameter.SOUND, true)) {
		    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.button_sound_on));
		}
		else {
		    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.button_sound_off));
		}

		AdView adView = (AdView)this.findViewById(R.id.adView);   
        AdRequest adRequest =   new   AdRequest.Builder().build();
		adView.loadAd(adRequest);
		 
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs every time the screen becomes visible, so coin balances and the like prompt reflect
		// changes made elsewhere.
		refreshHeader();
		checkFacebookLike();
	}
	
	private void checkFacebookLike()
	{
		boolean facebookConnected = (application.getFacebookID() != null);
		boolean facebookLiked = application.settings.getBoolean(Parameter.FACEBOOK_LIKE, false);
		// Once FACEBOOK_LIKE is stored as true, the prompt stays hidden and no further like check
		// is made, which keeps the reward to a single grant.
		if (facebookConnected && !facebookLiked)
		{
			findViewById(R.id.likeFacebookContainer).setVisibility(View.VISIBLE);
			// The answer arrives asynchronously through onCheckLikeResponse.
			fAgent.checkIfLike();
			
			Session.StatusCallback callback = new Session.StatusCallback()
			{
			    @Override
			    public void call(Session session, SessionState state,
			            Exception exception) {
			        Log.d(TAG, "call: session=" + session + "| state=");
			    }

			    
			};
			// A new helper is built on each qualifying call; onActivityResult forwards results to
			// whichever one is current. Its status callback only logs.
			uiHelper = new UiLifecycleHelper(this, callback);
			
			LikeView likeView = (LikeView) this.findViewById(R.id.likeButton);
			likeView.setObjectId("YOUR_FACEBOOK_PAGE_ID");
			likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
			likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
			
		
		}
		else
		{
			findViewById(R.id.likeFacebookContainer).setVisibility(View.GONE);			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.d(TAG, "onActivityResult");

	    // Passes results to the active Facebook session and to the like helper, then reruns
	    // checkFacebookLike so the prompt and the reward follow any change.
	    if (Session.getActiveSession() != null)
	    {
	    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    }
	    if (uiHelper != null)
	    {
	    	uiHelper.onActivityResult(requestCode, resultCode, data, null);
	    }
	    checkFacebookLike();
	}
  
    UiLifecycleHelper uiHelper;

	public void showHowToPlay(View view) {
		Log.d(TAG, "showHowToPlay");
		showWebPage("How to Play", "file:///android_asset/howto.html");
	}
	
	public void showDictionary(View view) {
		Log.d(TAG, "showHowToPlay");
		showWebPage("Dictionary", "file:///android_asset/dictionary.html");
	}
	
	/**
	 * Shares the content panel with showWebPage but hides the WebView and shows the tiles
	 * container instead, and Back returns to the menu.
	 */
	public void showTiles(View view) {
		Log.d(TAG, "showTiles");
		findViewById(R.id.layoutMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
		showingContent = true;
		TextView tv = (TextView) findViewById(R.id.textContentTitle);
		tv.setText("Tiles");
		WebView wv = (WebView) findViewById(R.id.webContainer);
		wv.setVisibility(View.GONE);
		findViewById(R.id.tilesContainer).setVisibility(View.VISIBLE);
	}
	
	public void showFacebook(View view) {
		Log.d(TAG, "showFacebook");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
    	List<ResolveInfo> activities = getPackageManager().queryIntentActivities(appIntent, 0);
    	if (activities.size() > 0)
    	{
    		startActivity(appIntent);
    	}
    	else
    	{
        	Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/example.studio"));
        	startActivity(webIntent);
    	}
	}
	
	public void toggleFacebook(View view) {
		Log.d(TAG, "toggleFacebook: facebookID=" + application.getFacebookID());
		if (fAgent == null) {
			fAgent = new FacebookAgent(this, this);
		}
		// perform logout
		if (application.getFacebookID() != null) {
			ImageView imgFb = (ImageView) findViewById(R.id.imgFacebook);
            imgFb.setImageDrawable(getResources().getDrawable(R.drawable.button_facebook_off));
            fAgent.closeSession();
		    findViewById(R.id.layoutOptOut).setVisibility(View.GONE);
		    Toast.makeText(this, "Disconnected from Facebook", Toast.LENGTH_LONG).show();
		}
		else
		{
			fAgent.openSession();			
		}
		
	}
	
	public void toggleSound(View view) {
		Log.d(TAG, "toggleSound");
		ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
		if (application.settings.getBoolean(Parameter.SOUND, true)) {
		    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.button_sound_off));			
		}
		else {
		    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.button_sound_on));
		}
		// The icon is set from the old value and then the negation is stored. Example: stored true
		// gives the "off" icon, then false is committed.
		application.settings.edit().putBoolean(Parameter.SOUND, !application.settings.getBoolean(Parameter.SOUND, true)).commit();
		
	}

	
	public void inviteFriends(View v)
	{
        if(fAgent == null) {
            fAgent = new FacebookAgent(this, this);
        }
        fAgent.sendInvitationRequest();

	}
	
	@Override
	public void onSessionOpened() {
		// May come from a background thread, hence the post.
		handler.post(new Runnable() {
			public void run() {
				((ImageView) findViewById(R.id.imgFacebook)).setImageDrawable(getResources().getDrawable(R.drawable.button_facebook_on));
				findViewById(R.id.layoutOptOut).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onFriendsRetrieved(List<GraphUser> friendsList) {
	}

	@Override
	public void onMessagePosted() {
	}

	@Override
	public void onException(final String message, Exception ex) {
		Runnable r = new Runnable()
		{
			public void run()
			{
				Toast.makeText(SettingsActivity.this, "Error: " + message, Toast.LENGTH_LONG).show();
			}
		};
		handler.post(r);
	}

	@Override
	public void onCheckLikeResponse(Boolean like) {
		// Only a true answer acts; false leaves the prompt visible for another check on the next
		// onStart.
		if (like)
		{
			// set preference so that a lookup is unnecessary
			application.settings.edit().putBoolean(Parameter.FACEBOOK_LIKE, true).commit();
			// add 20 silver coins
            application.addSilverCoin(FACEBOOK_LIKE_REWARDS);

            Runnable task = new Runnable()
			{
				public void run()
				{
					// remove like button
					findViewById(R.id.likeFacebookContainer).setVisibility(View.GONE);	
					Toast.makeText(SettingsActivity.this, "Thank you for liking our page. \n" + FACEBOOK_LIKE_REWARDS + " silver coins have been added", Toast.LENGTH_LONG).show();
					
					refreshHeader();
				}
			};
			handler.post(task);

		}
		
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open content panel and only finishes the activity from the menu.
		if (showingContent) {
			initDisplay();
		}
		else {
			this.finish();
		}
	}
	
	public void showFirstFinishers(View view)
	{
		// The ID is appended as is; a null ID becomes the text "null" in the query string.
		String url = FIRST_FINISHERS_URL + "?fid=" +  WordPursuitApplication.getInstance().getFacebookID();
		showWebPage("First Finishers", url);
	}
	
	public void showTopScores(View view)
	{
		String url = TOP_SCORES_URL + "?fid=" +  WordPursuitApplication.getInstance().getFacebookID();
		showWebPage("Top Scores", url);
	}
	
	/**
	 * Reverses showWebPage and showTiles by restoring the menu and clearing the flag that
	 * onBackPressed reads.
	 */
	private void initDisplay() {
		findViewById(R.id.layoutMenu).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutContent).setVisibility(View.GONE);
		showingContent = false;
	}
	
	/**
	 * Hides the tiles container so the two kinds of content never show together, then loads the
	 * URL into the shared WebView on every call.
	 */
	public void showWebPage(String title, String url)
	{
		findViewById(R.id.layoutMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
		findViewById(R.id.tilesContainer).setVisibility(View.GONE);
		showingContent = true;
		TextView tv = (TextView) findViewById(R.id.textContentTitle);
		tv.setText(title);
		WebView wv = (WebView) findViewById(R.id.webContainer);
		wv.setVisibility(View.VISIBLE);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		wv.loadUrl(url);		
	}

	public void showHexWords(View view) {
		Log.d(TAG, "showHexWords");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenlezo.hexwords.app"));
        // With no app able to handle the store link, startActivity throws; the exception is only
        // logged and the screen stays as it is.
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store app: " + e);
        }
	}
	
	public void showWaW(View view) {
		Log.d(TAG, "showWaW");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rz.scrambler.app"));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store app: " + e);
        }
	}
	
	/**
	 * Does nothing unless connected. The requested value is the negation of the stored OPT_OUT,
	 * and the icon flips immediately while the preference changes only when onResponse brings the
	 * server's value. Example: stored false sends true and shows the checked box; if the call
	 * fails, the box stays checked while the preference stays false.
	 */
	public void toggleOptOut(View view)
	{
		if (application.getFacebookID() != null)
		{
			boolean newOptOut = false;
			if (sAgent == null)
			{
				sAgent = new ServerAgent(this);
			}
			if (!application.settings.getBoolean(Parameter.OPT_OUT, false))
			{
				newOptOut = true;
			}
			OptOutRequest req = RequestFactory.createOptOutRequest(newOptOut);
			sAgent.submitAsyncRequest(req);
			
			// the action below will be performed once the server returns a response; just toggle value for now
			ImageView imgOo = (ImageView) findViewById(R.id.imgOptOut);
			if (newOptOut)
			{
			    imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_on));			
			}
			else
			{
			    imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_off));			
			}

		}
	}

	@Override
	public void onResponse(Response resp) {
		// The cast assumes an opt-out reply, the only request this activity's ServerAgent sends. A
		// non-success status does nothing, leaving the icon as toggleOptOut set it.
		if (resp.getStatusCode() == Response.SUCCESS)
		{
			final OptOutResponse oResp = (OptOutResponse) resp;
			// The committed value is the server's reported state, not the one requested; this runs
			// on the worker thread, and only the view work is posted.
			application.settings.edit().putBoolean(Parameter.OPT_OUT, oResp.isOptOut()).commit();
			Runnable r = new Runnable()
			{
				public void run()
				{
					String message;
					ImageView imgOo = (ImageView) findViewById(R.id.imgOptOut);
					if (oResp.isOptOut())
					{
						message = "Opt out enabled";
						imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_on));
					}
					else
					{
						message = "Opt out cancelled";
						imgOo.setImageDrawable(getResources().getDrawable(R.drawable.icon_cb_off));
					}
					
					Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
				}
			};
			handler.post(r);
		}
	}

	@Override
	public void onException(Request request, final Exception e) {
		Runnable r = new Runnable()
		{
			public void run()
			{
				Toast.makeText(SettingsActivity.this, "Error: " + String.valueOf(e), Toast.LENGTH_LONG).show();
			}
		};
		handler.post(r);
		Log.w(TAG, "onException: " + e);
	}


    /**
     * Silver balance goes to txtCoin and gold balance to txtPaperBill; called on start and after
     * the like reward.
     */
    private void refreshHeader() {
		TextView tv = (TextView) findViewById(R.id.txtCoin);
		tv.setText("" + application.getSilverCoinBalance());
		tv = (TextView) findViewById(R.id.txtPaperBill);
		tv.setText("" + application.getGoldCoinBalance());
	
    }


}
