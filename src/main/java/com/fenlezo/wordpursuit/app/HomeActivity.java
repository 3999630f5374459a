/*
 * Runs the home screen: it shows the Facebook login state, polls the game server for memos, lists
 * them in an inbox dialog and carries out what each accepted memo asks for. Server replies come
 * back through onResponse and onException, and Facebook results through the FacebookCallback
 * methods; both post their view changes through the shared handler. In-app billing is set up in
 * onCreate, and any package the store reports as owned is consumed, then credited as gold coins.
 * The sync-game button starts a server request, and a successful reply opens SyncGameIntroActivity
 * with the game data and an estimated server clock offset.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.fenlezo.wordpursuit.fb.FacebookAgent;
import com.fenlezo.wordpursuit.fb.FacebookCallback;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.Memo;
import com.fenlezo.wordpursuit.message.MemoRequest;
import com.fenlezo.wordpursuit.message.MemoResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.SendItemResponse;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.message.SyncGameRequest;
import com.fenlezo.wordpursuit.message.SyncGameResponse;
import com.fenlezo.wordpursuit.model.Inbox;
import com.fenlezo.wordpursuit.model.Stage;
import com.fenlezo.wordpursuit.shop.SellPackage;
import com.fenlezo.wordpursuit.shop.Shop;
import com.fenlezo.wordpursuit.util.IabHelper;
import com.fenlezo.wordpursuit.util.IabResult;
import com.fenlezo.wordpursuit.util.Inventory;
import com.fenlezo.wordpursuit.util.Purchase;

import id.ligadigital.DevApi;

import java.util.List;

public class HomeActivity extends Activity implements FacebookCallback, ServerCallback {
	private static String TAG = "wp.Home";
	/**
	 * Created when the activity is constructed, so posted runnables run on the thread that owns
	 * the views; server and Facebook callbacks post their UI work here.
	 */
	private Handler handler = new Handler(); 
	private WordPursuitApplication application;
	FacebookAgent facebookAgent;
	ServerAgent serverAgent;
	Shop shop;
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	private static final long GET_MESSAGE_INTERVAL = 5 * 60 * 1000; 
	// install key used by memos that come from the game server itself
	private static final int WORD_PURSUIT_SERVER = -1;
	/**
	 * Kept only in memory, so it starts at 0 for each new instance and the first onStart after
	 * creation always passes the interval check.
	 */
	long lastGetMessageLocal;
	/**
	 * True between onResume and onPause; a memo reply reads it to decide whether the inbox dialog
	 * may be opened.
	 */
	boolean resumed;
	DevApi devApi;
	String appId = "YOUR_DEVAPI_APP_ID";

	/**
	 * The billing helper; it is only usable after startSetup reports success, which is why the
	 * inventory query is started from that callback.
	 */
	IabHelper mHelper;
	/**
	 * Backed by the application's database helper, the same one storeMemos writes to, so memos
	 * stored here show up in hasNewMemo and getMemos.
	 */
	Inbox inbox;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        application = (WordPursuitApplication) getApplication();    	
        // The inbox, agents and shop are built before billing setup starts, because the setup
        // callback and the inventory listener use shop.
        inbox = new Inbox(application.dbHelper);
        facebookAgent = new FacebookAgent(this, this);
        serverAgent = new ServerAgent(this);
        shop = new Shop(application);
		String base64EncodedPublicKey = application.getPublicKey(); 
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup completes asynchronously; only on success are the SKU list loaded and the owned
		// items queried, and on failure billing is simply left unused.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				} 
				else {
					// Hooray, IAB is fully set up!
					Log.d(TAG, "Hooray, IAB is fully set up!: " + result);
					shop.getSkuList();
					mHelper.queryInventoryAsync(mQueryFinishedListener);
				}
			}
		});
		devApi = new DevApi(getApplicationContext(), appId);
	}
	
	@Override
	public void onResume() {
   		super.onResume();
   		// Refreshes the login views on every return to the screen, so a login completed elsewhere
   		// shows its greeting here.
   		initFacebook();
   		resumed = true;
   		// The inbox icon reflects what is stored in the database, including memos saved by a reply
   		// that arrived while the screen was paused.
   		if (inbox.hasNewMemo()) {
   			findViewById(R.id.imgInbox).setVisibility(View.VISIBLE);
   		} else {
   			findViewById(R.id.imgInbox).setVisibility(View.INVISIBLE);   			
   		}
   		devApi.onResume();	
	}

	public void onStart() {
		super.onStart();
		// Memos are fetched only for registered users and at most once per interval: with
		// lastGetMessageLocal at 1000 and now at 250000, the gap of 249000 ms is under 300000, so
		// no request is sent.
		long now = System.currentTimeMillis();
		if (application.settings.getBoolean(Parameter.REGISTERED, false)) {
			if ((now - lastGetMessageLocal) > GET_MESSAGE_INTERVAL) {
				// 0 when nothing has been fetched yet, which asks the server for memos from the
				// start.
				long lastGetMemo = application.settings.getLong(Parameter.LAST_GET_MESSAGE, 0);
				MemoRequest request = RequestFactory.createMemoRequest(lastGetMemo);
				serverAgent.submitAsyncRequest(request);
				// Stamped when the request is sent, not when it succeeds, so a failed fetch still
				// waits the full interval before retrying.
				lastGetMessageLocal = System.currentTimeMillis();
			}
		}
		// Restores the sync-play button in case a download was left in progress when the screen
		// was last left.
		findViewById(R.id.imageSyncPlay).setVisibility(View.VISIBLE);
		findViewById(R.id.textDownloading).setVisibility(View.GONE);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		devApi.onPause();
	}
	
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       Log.d(TAG, "onActivityResult");
       // Passes the login result to the active Facebook session so the login flow can finish.
       Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
   }
   
   private void initFacebook() {
	   Log.d(TAG, "initFacebook: ");
	   // A stored Facebook ID means the user logged in before, so the session is reopened and the
	   // greeting is shown without the login button.
	   if (application.getFacebookID()!=null) {
			facebookAgent.openSession();
			TextView greetings = (TextView) findViewById(R.id.txtGreetings);
		    greetings.setText("Hi " + application.getUserName() + "!");
		    greetings.setVisibility(View.VISIBLE);
		    findViewById(R.id.loginButton).setVisibility(View.GONE);
		    findViewById(R.id.spinner).setVisibility(View.GONE);
	   } else {
		    findViewById(R.id.txtGreetings).setVisibility(View.GONE);
		    findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
		    findViewById(R.id.spinner).setVisibility(View.GONE); 
	   }

   }
   
    public void connectFacebook(View view) {
	    // Hides both the greeting and the login button and shows the spinner until onSessionOpened
	    // or onException restores the views.
	    findViewById(R.id.txtGreetings).setVisibility(View.GONE);
	    findViewById(R.id.loginButton).setVisibility(View.GONE);
	    findViewById(R.id.spinner).setVisibility(View.VISIBLE);

	    final FacebookAgent agent = new FacebookAgent(this, this);
	    // The session is opened on a background thread, so the callbacks that follow may run off
	    // the UI thread; they post their view changes through handler.
	    Thread t = new Thread(new Runnable() {
	    	
			@Override
			public void run() {
				agent.openSession();
			}
	    	
	    });
	    t.start();
 
    }
	
    public void showStages(View view) {
        Log.i(TAG, "showStages");
	    Intent intent = new Intent(this, StageActivity.class);
	    startActivity(intent);
    }
    
    public void showShop(View view) {
        Log.d(TAG, "showShop");
	    Intent intent = new Intent(this, ShopActivity.class);
	    startActivity(intent);    	
    }
    
    public void showAwards(View view) {
        Log.d(TAG, "showAwards");
	    Intent intent = new Intent(this, AchievementsActivity.class);
	    startActivity(intent);    	
    	
    }
    

    public void showSettings(View view) {
        Log.d(TAG, "showSettings");
	    Intent intent = new Intent(this, SettingsActivity.class);
	    startActivity(intent);    	
    }
    

	@Override
	public void onSessionOpened() {
		Log.i(TAG, "onSessionOpened:");
		// Posted to the handler because the session may be opened on the background thread started
		// in connectFacebook.
		Runnable r = new Runnable() {
			public void run() {
				TextView greetings = (TextView) findViewById(R.id.txtGreetings);
			    greetings.setText("Hi " + application.getUserName() + "!");
			    greetings.setVisibility(View.VISIBLE);
			    findViewById(R.id.loginButton).setVisibility(View.GONE);
			    findViewById(R.id.spinner).setVisibility(View.GONE);
			}
		};
		handler.post(r);
	}

	@Override
	public void onFriendsRetrieved(List<GraphUser> friends) {
	}

	@Override
	public void onMessagePosted() {
	}

	
	@Override
	public void onException(String message, Exception e) {
		Log.w(TAG, "onException: message=" + message + ", exception=" + e);
		// Returns the login views to the state initFacebook would choose: a greeting if a Facebook
		// ID is already stored, otherwise the login button.
		Runnable r = new Runnable() {
			public void run() {
				if (application.getFacebookID()!=null) {
					TextView greetings = (TextView) findViewById(R.id.txtGreetings);
				    greetings.setText("Hi " + application.getUserName() + "!");
				    greetings.setVisibility(View.VISIBLE);
				    findViewById(R.id.loginButton).setVisibility(View.GONE);
				    findViewById(R.id.spinner).setVisibility(View.GONE);
				} else {
					findViewById(R.id.txtGreetings).setVisibility(View.GONE);
					findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
					findViewById(R.id.spinner).setVisibility(View.GONE);
				}	
			}
		};
		handler.post(r);		
	}

	
	/**
	 * Also called with null from onResponse; the view argument is not used.
	 */
	public void showInbox(View view) {
        Log.d(TAG, "showInbox");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_inbox, null);
        builder.setTitle("Inbox");
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", null);
        // The dialog is shown first and its memo container is filled afterwards; entries added to
        // the inflated view still appear in the open dialog.
        builder.show();
        
        List<Memo> memos = inbox.getMemos();
        
        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.memoContainer);
        for (final Memo memo : memos) {
            final View entry = getLayoutInflater().inflate(R.layout.entry_memo, null);						
			((TextView) entry.findViewById(R.id.txtSender)).setText(memo.getSenderName());
			((TextView) entry.findViewById(R.id.txtMessage)).setText(memo.getMessage());
			// A sender with a Facebook ID gets their profile picture, server memos get the game
			// icon, and any other memo keeps the default picture view.
			if (memo.getSenderFacebookID()!=null && !memo.getSenderFacebookID().equals("")) {
				((ProfilePictureView) entry.findViewById(R.id.imgProfilePic)).setProfileId(memo.getSenderFacebookID());
			} else  if (memo.getSenderInstallKey()==WORD_PURSUIT_SERVER) {		
				Log.d(TAG, "Notification from server");
				entry.findViewById(R.id.imgProfilePic).setVisibility(View.INVISIBLE);
				entry.findViewById(R.id.imgWordPursuitIcon).setVisibility(View.VISIBLE);
			}
			ImageView btnSkip = (ImageView) entry.findViewById(R.id.btnSkip); 
			// Only requests can be skipped; other memo types can only be accepted with OK.
			if (memo.getMemoType()==Memo.Type.REQUEST) {
				btnSkip.setOnClickListener(new Button.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						removeMemo(layout, memo, entry);
					}
					
				});			
			} else {
				btnSkip.setVisibility(View.INVISIBLE);
			}
			ImageView btnOK = (ImageView) entry.findViewById(R.id.btnOK); 
			btnOK.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The memo is removed from the view and deleted from the database before it is
					// acted on, so it is not shown again.
					removeMemo(layout, memo, entry);
					actOnMemo(memo);
				}
				
			});
			layout.addView(entry);
		}
		
	}

	
	@Override
	public void onCheckLikeResponse(Boolean like) {
		
	}	

	/**
	 * Gifts are credited locally and announced with a toast; requests are answered by sending the
	 * requested item to the sender; notifications only need to be dismissed.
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
				// Stages are looked up by the memo's stage ID, and onKeyAcquired is called on that
				// stage.
				Stage stage = application.getStages().get(memo.getStageID());
				stage.onKeyAcquired();
				message = "A key for " + stage.name + " stage received";
			}
			
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

		} else if (memo.getMemoType()==Memo.Type.REQUEST) {
			Log.d(TAG, "actOnMemo: REQUEST ");
			String message = null;
			if (memo.getItem()==Item.LIFE) {
				message = "gives you a Life";				
			} else if (memo.getItem()==Item.KEY) {
				Stage stage = application.getStages().get(memo.getStageID());
				message = "gives you a key to unlock the " + stage.getName() + " stage";
			}
			// Sends exactly one of the requested item to the sender's install key; the message
			// text depends on whether a life or a stage key was asked for.
			Request request = RequestFactory.createSendItemRequest(
					memo.getSenderInstallKey(), message, 
					memo.getItem(), 1, memo.getStageID());
			serverAgent.submitAsyncRequest(request);
			Toast.makeText(this, "The gift is being sent", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onResponse: " + resp);
		if (resp instanceof SendItemResponse) {
			if (resp.getStatusCode() == Response.SUCCESS) {
				handler.post(new Runnable() {
		        	@Override
		        	public void run() {
		        		Toast.makeText(HomeActivity.this, "The gift has been sent", Toast.LENGTH_SHORT).show();
		        	}						
		        });
			} else {
				Log.d(TAG, "onResponse: failed");				
			}
		} else if (resp instanceof MemoResponse) {
			if (resp.getStatusCode() == Response.SUCCESS) {
				// The server's timestamp becomes the starting point for the next memo request, so
				// memos already received are not fetched again.
				application.settings
						.edit()
						.putLong(Parameter.LAST_GET_MESSAGE, resp.getTimestamp())
						.commit();

				MemoResponse memoResp = (MemoResponse) resp;
				if (memoResp.getMemos() != null) {
					storeMemos(memoResp.getMemos());
					handler.post(new Runnable() {
	
						@Override
						public void run() {
							// The dialog opens only while the screen is in front; otherwise only
							// the inbox icon is turned on, and onResume keeps it visible from the
							// stored memos.
							if (resumed) {
								showInbox(null);
							}
							findViewById(R.id.imgInbox).setVisibility(View.VISIBLE);
						}
						
					});
				}

			} else {
				Log.d(TAG, "onResponse: failed");
			}
		} else if (resp instanceof SyncGameResponse) {
			if (resp.getStatusCode()==Response.SUCCESS) {
				SyncGameResponse syncGameResp = (SyncGameResponse) resp;
			    Intent intent = new Intent(this, SyncGameIntroActivity.class);
			    intent.putExtra("LAST_GAME_DEF", syncGameResp.getLastGame());
			    intent.putExtra("LAST_GAME_HASH", syncGameResp.getLastGameHash());
			    intent.putExtra("NEXT_GAME_DEF", syncGameResp.getNextGame());    	
			    intent.putExtra("NEXT_GAME_HASH", syncGameResp.getNextGameHash());    	
			    long now = System.currentTimeMillis();
			    // Estimates one-way delay as half the round trip minus server processing time.
			    // Example: sent at 1000, server received at 5000 and replied at 5020, now 1100:
			    // (1100 − 1000 − 20) / 2 = 40, and delta = 5020 + 40 − 1100 = 3960 ms, the server
			    // clock's lead.
			    long deliveryTime = (now - resp.getRequestTimestamp() - (resp.getTimestamp() - resp.getReceiveTimestamp()))/2;
			    long delta = resp.getTimestamp() + deliveryTime - now;
			    Log.d(TAG, "onResponse: " + resp.getRequestTimestamp() + ", " + resp.getReceiveTimestamp() + 
			    		", " + resp.getTimestamp() + ", " + now);
			    Log.d(TAG, "onResponse: deliveryTime=" + deliveryTime + ", delta=" + delta);

			    intent.putExtra("TIME_DELTA", delta);    	
			    startActivity(intent);
			} else {
				// On failure the sync-play button is restored so the user can try again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HomeActivity.this, "Error downloading tiles. Please try again.", Toast.LENGTH_LONG).show();
						findViewById(R.id.imageSyncPlay).setVisibility(View.VISIBLE);
						findViewById(R.id.textDownloading).setVisibility(View.GONE);
						
					}				
				});
			}
		}
	
	}

	/**
	 * Removes the entry from the dialog and deletes the memo from the database.
	 */
	private void removeMemo(final LinearLayout layout, final Memo memo, final View entry) {
		layout.removeView(entry);
		inbox.deleteMemo(memo.getMemoKey());
		// When one child is left, the no-message text inside the container is shown; this treats
		// that text as the only other child of the container.
		if (layout.getChildCount()==1) {
			layout.findViewById(R.id.txtNoMessage).setVisibility(View.VISIBLE);
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	   // Every sell package that the inventory reports as owned is consumed, which is also how its
	   // coins are delivered.
	   public void onQueryInventoryFinished(IabResult result, Inventory inv) {
	       if (result.isFailure()) {
				Log.d(TAG, "query failed: " + result);
	       } else {
				Log.d(TAG, "query success: " + result);
	    	   
				for (SellPackage pack : shop.getPackages()) {
					Purchase purchase = inv.getPurchase(pack.sku);
					if (purchase!=null) {
						consumePurchase(purchase);
					}
				}			
				
			}
	       
	          
	   }
	};
	
	/**
	 * Coins are credited only after the store confirms the consumption; if consuming fails, the
	 * purchase stays owned and is tried again at the next inventory query.
	 */
	private void consumePurchase(Purchase purchase) {
		Log.d(TAG, "consumePurchase: " + purchase);
		IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
		   public void onConsumeFinished(Purchase purchase, IabResult result) {
		       if (result.isFailure()) {
		    	   Log.d(TAG, "consume failed: " + result);
		       } 
		       else {
					Log.d(TAG, "consume success: " + result);
					SellPackage pack = shop.getPackage(purchase.getSku());
					// Credits the package's item count in gold coins, looked up by the SKU of the
					// consumed purchase.
					application.addGoldCoin(pack.itemCount);	 
			   }			
			      
		   }
		};
		mHelper.consumeAsync(purchase, listener);

	}
	
    /**
     * Inserts one MEMO row per memo on the calling thread, with acted set to 0.
     */
    public void storeMemos(List<Memo> memos) {
		Log.d(TAG, "storeMemos: " + memos.size());

		SQLiteDatabase db = application.dbHelper.getWritableDatabase();
		for (Memo memo : memos) {
			ContentValues values = new ContentValues();
			values.put("memo_timestamp", memo.getTimestamp());
			values.put("memo_type", memo.getMemoType().toString());
			values.put("message", memo.getMessage());
			values.put("sender_name", memo.getSenderName());
			values.put("sender_id", memo.getSenderFacebookID());
			values.put("sender_install_key", memo.getSenderInstallKey());
			values.put("item_count", memo.getItemCount());
			// item_type is left out of the row when the memo carries no item.
			if (memo.getItem()!=null) {
				values.put("item_type", memo.getItem().toString());	
			}	    		
			values.put("stage_id", memo.getStageID());
			values.put("acted", 0);
			db.insert("MEMO", null, values);
		}
	}
	
	/**
	 * Swaps the sync-play button for the downloading text until onResponse or onException reports
	 * the result.
	 */
	public void getSyncGame(View view) {
        Log.i(TAG, "getSyncGame:");
		SyncGameRequest request = RequestFactory.createSyncGameRequest();
		serverAgent.submitAsyncRequest(request);
		findViewById(R.id.imageSyncPlay).setVisibility(View.GONE);
		findViewById(R.id.textDownloading).setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onException(final Request request, Exception e) {
		// Only sync-game failures are reported to the user; failures of other requests are ignored
		// here.
		if (request instanceof SyncGameRequest) {
			Log.w(TAG, "onException: " + e);

			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HomeActivity.this, "Error downloading tiles. Please check your Internet connection.", Toast.LENGTH_LONG).show();
					findViewById(R.id.imageSyncPlay).setVisibility(View.VISIBLE);
					findViewById(R.id.textDownloading).setVisibility(View.GONE);
					
				}				
			});
		}
		
	}

    
}
