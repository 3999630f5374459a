/*
 * Wraps the Facebook SDK session for the game: each public action stores its work in pendingTask
 * and opens the active session, and call() runs that task once the session is open, or after a
 * permission grant when pendingPermission is set. Only one pending task is kept, so starting a
 * second action before the session callback arrives replaces the first. When no task is pending,
 * an opened session fetches the user profile; if the Facebook ID changed, UserCallback logs into
 * the game server and fetches friends, and UserListCallback submits their IDs. Server replies come
 * back through onResponse, and results and errors go to the optional FacebookCallback.
 */
package com.fenlezo.wordpursuit.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.fenlezo.wordpursuit.app.Parameter;
import com.fenlezo.wordpursuit.app.RequestFactory;
import com.fenlezo.wordpursuit.app.ServerAgent;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.ItemRequest;
import com.fenlezo.wordpursuit.message.LoginResponse;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.message.SubmitFriendsResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAgent implements ServerCallback, Session.StatusCallback {
	
	private static String TAG = "wp.FacebookAgent";

	/**
	 * Checked against the session's granted permissions before querying page likes; missing
	 * entries trigger a permission request first.
	 */
	private static final List<String> LIKE_PERMISSIONS = Arrays.asList("user_likes");
	/**
	 * Checked the same way before posting to the user's feed.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Page whose like status reallyCheckIfLike queries under /me/likes/.
	 */
	private static final String FENLEZO_PAGE_ID = "173315722807337";
	
	WordPursuitApplication application;
	/**
	 * May be null; every use below checks for null before calling it.
	 */
	FacebookCallback callback;
	Activity activity;
	
	// this flag is used when session opens with data posting permission
	private boolean pendingPermission;
	
	/**
	 * Work to run once the session is open. It is set by each public action and cleared by the
	 * task after it issues its request, so later session openings fall back to fetching the user
	 * profile.
	 */
	Runnable pendingTask;
	/**
	 * Reports back to this object's onResponse and onException; used for login and friend
	 * submission.
	 */
	ServerAgent agent;
	
	public FacebookAgent(FacebookCallback cbk, Activity act) {
		callback = cbk;
		activity = act;
		application = WordPursuitApplication.getInstance();
		agent = new ServerAgent(this);
	}	

	/**
	 * Handles the profile fetched in call() when no task is pending.
	 */
	class UserCallback implements Request.GraphUserCallback {
		@Override
		public void onCompleted( GraphUser user, com.facebook.Response response ) {
			Log.d(TAG, "GraphUserCallback.onCompleted: response=" + response.toString()); 
			if ( user != null ){
				application.setUserName(user.getName());
				// First run with a null stored ID, or a different user, triggers login and a
				// friends fetch; the same ID on later opens only reports onSessionOpened.
				if (application.getFacebookID()==null || !application.getFacebookID().equals(user.getId())) {
					application.setFacebookID(user.getId());
					// Facebook user is changed.
					login();
					
					// Retrieve friends
					Log.d(TAG, "GraphUserCallback.onCompleted: request friends");
					// The friends list goes to UserListCallback, which forwards it to the server
					// and to the callback.
					Request req = Request.newMyFriendsRequest(Session.getActiveSession(), new UserListCallback(true));
					req.executeAsync();
				}
				if (callback!=null) callback.onSessionOpened();
			} else {		
		        // User not found
		        if (callback!=null) callback.onException("User not found", null);
			}
		}
   }
	
	class UserListCallback implements Request.GraphUserListCallback {
		
		boolean internal;
		
		private UserListCallback(boolean internal) {
			this.internal = internal;
		}

		@Override
		public void onCompleted(List<GraphUser> users, com.facebook.Response response) {
			// Sends every friend ID to the game server before handing the list to the callback.
			// A failed request hands no list; nothing is submitted then.
			if (users == null) return;
			Log.d(TAG, "GraphUserListCallback.onCompleted: friends count=" + users.size());
			// Submit authenticated friends
			String[] friends = new String[users.size()];
			int f = 0;
			for (GraphUser user : users) {
				friends[f] = user.getId();
				f++;
			}
			
			// The server's SubmitFriendsResponse reaches onResponse, whose branch for it does
			// nothing.
			com.fenlezo.wordpursuit.message.Request request = RequestFactory.createSubmitFriendsRequest(friends);
			agent.submitAsyncRequest(request);
			
			// Runs right after the submission is queued, without waiting for the server.
			if (callback!=null) callback.onFriendsRetrieved(users);
		}
	}
	
    /**
     * An already open session is reported at once without refetching the profile; otherwise the
     * session is opened with login UI allowed and call() continues.
     */
    public void openSession() {
    	Log.d(TAG, "openSession");
    	Session session = Session.getActiveSession();
    	if (session != null && session.isOpened()) {
        	if (callback!=null) callback.onSessionOpened();
    	} else {
            Session.openActiveSession(activity, true, this);
    	}
    } 
    
    public void closeSession() {
    	Session session = Session.getActiveSession();
    	if (session!=null) session.close();
    	// Clearing the stored ID makes the next profile fetch count as a changed user, so the game
    	// server login runs again.
    	application.setFacebookID(null);
    }

	public void retrieveFriends() {
				
		pendingTask = new Runnable() {
			public void run() {
			
			// Retrieve Facebook user friends
			Request req = Request.newMyFriendsRequest(Session.getActiveSession(), new UserListCallback(true));
			req.executeAsync();
			pendingTask = null;
        	}
		};
		
		// Passing true allows the login UI; call() then runs pendingTask instead of fetching the
		// profile.
		Session.openActiveSession(activity, true, this);
	}  // retrieveFriends        
	
	
    /**
     * Builds a login request from sync time 0, the local stage count, this app's versionCode and
     * the device SDK level, and submits it asynchronously; the reply reaches onResponse.
     */
    private void login() {
    	Log.d(TAG, "login");

    	long last_down_sync = 0;
    	int stage_count = application.getStages().size();
		int app_version = 0;
		try {
			// If the package lookup fails, app_version stays 0.
			app_version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
    	int android_version = Build.VERSION.SDK_INT;
    	
		com.fenlezo.wordpursuit.message.Request request = RequestFactory.createLoginRequest(last_down_sync, stage_count, app_version, android_version);
		agent.submitAsyncRequest(request);
	}
	

    // ServerCallback
	@Override
	public void onResponse(Response resp) {
		Log.d(TAG, "onCompleted: response=" + resp.getServletPath());
		// Stores the server timestamp as LAST_DOWN_SYNC, then applies each non-null part of the
		// reply: records, stage triplets, new friends.
		if (resp instanceof LoginResponse) {
			LoginResponse loginResp = (LoginResponse) resp;
			// Synch profile
			application.settings.edit().putLong(Parameter.LAST_DOWN_SYNC, resp.getTimestamp()).commit();				
			if (loginResp.getMyRecords()!=null) {
				application.downSyncRecords(loginResp.getMyRecords());
			}
			if (loginResp.getStageTriplets()!=null) {
				application.downSyncStage(loginResp.getStageTriplets());
			}
			if (loginResp.getNewFriends()!=null) {
				application.storeFriends(loginResp.getNewFriends());
			}
		} else if (resp instanceof SubmitFriendsResponse) {
		}
	}
	
	/**
	 * Executes a post to Graph API.
	 * 
	 * @param accessToken user's access token
	 * @param graphPath
	 * @param params
	 * @return the HTTP response code, or 0 if the request failed
	 */
	private int postToGraphAPI(String accessToken, String graphPath, Map<String, String> params) {
		Log.d(TAG, "postGraphAPI: ");
		int responseCode = 0;

		try {
			URL url = new URL(System.getProperty("wordpursuit.graph", "https://graph.facebook.com/") + graphPath);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
	
			con.setRequestMethod("POST");
			// Connect and read each time out after 7000 ms.
			con.setConnectTimeout(7000);
			con.setReadTimeout(7000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("charset","utf-8");
	
			// Form body: access_token first, then &key=value pairs with values URL-encoded in
			// UTF-8; for example name "Word Pursuit" becomes name=Word+Pursuit. HashMap order
			// decides the pair order.
			StringBuilder sbParam = new StringBuilder();
			sbParam.append("access_token=" + accessToken);
	
			for (String key : params.keySet()) {
				sbParam.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8"));
			}
	
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(sbParam.toString());
			wr.flush();
			wr.close();

			// Read before the body, so when getInputStream throws for an error status such as 400,
			// the catch still returns 400; only failures before this point return 0.
			responseCode = con.getResponseCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
	 
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			con.disconnect();
	
			Log.d(TAG, response.toString());

		} catch (Exception e) {
			Log.w(TAG, "postToGraphAPI:", e);
		}
		return responseCode;
	}
	
	/**
	 * True for an empty subset; for example ["user_likes"] against ["basic_info"] is false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	public void checkIfLike() {
		Log.d(TAG, "checkIfLike:");
		// The task stays pending if reallyCheckIfLike has to request permission, so it runs again
		// after the grant.
		pendingTask = new Runnable() {
			public void run() {
				reallyCheckIfLike();
			}
		};
		
		Session.openActiveSession(activity, true, this);
	}
	
	/**
	 * Runs from call() with the session open. Without the permission it requests it and keeps
	 * pendingTask, so call() reruns this method on OPENED_TOKEN_UPDATED and then finds the
	 * permission.
	 */
	private void reallyCheckIfLike() {
		
		Log.d(TAG, "reallyCheckIfLike:");

		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		if (!isSubsetOf(LIKE_PERMISSIONS, permissions)) {
			Log.d(TAG, "reallyCheckIfLike: request permission");
			pendingPermission = true; // when session is open, check again
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, LIKE_PERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			Log.d(TAG, "reallyCheckIfLike: permission already obtained");
			// The result is true when a graph object exists and its data is not the text "[]": an
			// empty list gives false, one entry gives true, and an error response with no graph
			// object gives false.
			Request request = new Request(session, "/me/likes/"+FENLEZO_PAGE_ID, null, HttpMethod.GET, new Request.Callback() {
			    public void onCompleted(com.facebook.Response response) {
			    	Log.d(TAG, "Result: " + response.toString());
			    	String dataString = response.getGraphObject()!=null ? response.getGraphObject().getProperty("data").toString() : null;
			    	if (callback!=null) {
			    		callback.onCheckLikeResponse(response.getGraphObject()!=null && !dataString.equals("[]"));
			    	}
			    }
			});
			Request.executeBatchAsync(request);
			// Cleared only on this branch; the permission branch keeps the task for the retry.
			pendingTask = null;
		}
		
	}
	
	public void postMessage(final String message, final String caption, final String link, final String picture) {		
		pendingTask = new Runnable() {
			public void run() {
				reallyPostMessage(message, caption, link, picture);
			}
		};
		
		Session.openActiveSession(activity, true, this);
	}
	
	/**
	 * Same permission pattern as reallyCheckIfLike, with publish_actions.
	 */
	private void reallyPostMessage(final String message, final String caption, final String link, final String picture) {
		
		Log.d(TAG, "reallyPostMessage");

		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		if (!isSubsetOf(PUBLISH_PERMISSIONS, permissions)) {
			Log.d(TAG, "reallyPostMessage: request permission");
			pendingPermission = true; // when session is open, do publish
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			Log.d(TAG, "reallyPostMessage: permisions already obtained");
	        final String accessToken = session.getAccessToken();
	        final Map<String, String> params = new HashMap<String, String>();

			// Name is always set; message, caption, link and picture are added only when non-null.
			params.put("name", "Word Pursuit");
			if (message!=null) params.put("message", message);
			if (caption!=null) params.put("caption", caption);
			if (link!=null) params.put("link", link);
			if (picture!=null) params.put("picture", picture);

	        // Runs on a new thread because postToGraphAPI does blocking network I/O, so
	        // onMessagePosted and onException are invoked on that background thread.
	        final Runnable r = new Runnable() {
	        	public void run() {
	        		int responseCode = postToGraphAPI(accessToken, "me/feed", params);
					// Only 200 counts as success; 0 means no status was received.
					if ( responseCode == 200 ){
						if (callback!=null) callback.onMessagePosted();
            		} else if (callback!=null) callback.onException("responseCode == " + responseCode, null);
	        		Log.d(TAG, "reallyPostMessage: responseCode= "+responseCode );
	        	}
	        };
	        
            new Thread(r).start();

    		// Cleared right after the thread starts, not when the post completes.
    		pendingTask = null;
	
        }
	}

	// All callbacks from Facebook Session are handled here
	@Override
	public void call(Session session, SessionState state, Exception exception) {		
		Log.d(TAG, "call: state=" + state + "; session=" + session);

		// Any exception is reported as a failed open, whatever the state.
		if (exception != null) {
			Log.d(TAG, "call: exception=" + exception);
	        if (callback!=null) callback.onException("Open session failed", exception);
		} else {
			
			// A completed permission request shows up as OPENED_TOKEN_UPDATED; rerunning the task
			// lets the pending action proceed now that the permission is granted.
			if (pendingPermission && state.equals(SessionState.OPENED_TOKEN_UPDATED)) { // granted permission
				Log.d(TAG, "call: pendingPublishReauthorization");
				pendingPermission = false;
	    		if (pendingTask!=null) pendingTask.run();
			} else if (state.isOpened()) { // login
	    		Log.d(TAG, "call: state.isOpened()");
				// Saved on every open, including opens started by an action.
				application.settings.edit().putBoolean(Parameter.FACEBOOK_CONNECT, Boolean.TRUE).commit();

	    		// An action-triggered open runs its task and skips the profile fetch, so no game
	    		// server login happens on that path.
	    		if (pendingTask!=null) {
	    			pendingTask.run();
	    		} else {	    		
		    		// Retrieve Facebook user profile
		    		Request request = Request.newMeRequest(session, new UserCallback());
		    		request.executeAsync();
	    		}
			} 
		}
	}

	@Override
	public void onException(com.fenlezo.wordpursuit.message.Request request, Exception exception) {
		// Server errors are only logged; the FacebookCallback is not told.
		Log.w(TAG, "onException: " + exception);		
	}
	
	/**
	 * Created on the thread that calls sendInvitationRequest or sendItemRequest; showMessage and
	 * sendInvitationToServer post through it, so one of those must run first.
	 */
	Handler handler;
	
	public void sendInvitationRequest() {
		Log.i(TAG, "sendItemRequest:");
		handler = new Handler();
	    pendingTask = new Runnable() {
	    	
	    	public void run() {
	    		Log.d(TAG, "sendItemRequest.run:");

	    		Bundle params = new Bundle();
	            params.putString("message", "Play Word Pursuit");
	    		
	            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                    @Override
	                    public void onComplete(Bundle values, FacebookException error) {	  
	                    	Log.i(TAG, "sendInvitationRequest.onComplete:");
	                        if (error != null) {
	                            Log.w(TAG, "Facebook send invitation error: " + error);
	                        } else {
	                        	// A "request" key means the dialog sent the request; recipients
	                        	// arrive under keys to[0], to[1] and so on.
	                        	String requestId = values.getString("request"); 
	                            if (requestId != null) {	                        	
	                            	showMessage("Invitation sent");
	                                Log.d(TAG, "invitation sent");
	                            	                                
	                                List<String> ids = new ArrayList<String>();
	                                // For example keys request, to[0]=A and to[1]=B give ids [A,
	                                // B], in the Bundle's key order.
	                                for (String key: values.keySet()) {
	                                	Log.v(TAG, key + "=" + values.getString(key));
	                                	// Iterate the to[] strings
	                                	if (key.startsWith("to[")) {
	                                		ids.add(values.getString(key));
	                                	}
	                                }
	                                
	            					sendInvitationToServer(ids);

	                            } else {
	                            	showMessage("Send invitation failed");
	                                Log.w(TAG, "Facebook send invitation failed");
	                            }
	                        }   
	                    }

	                })
	                .build();
	            requestsDialog.show();
	            // Cleared so a later session open logs in instead of showing this dialog again.
	            pendingTask = null;
	    	}
	    	
	    };
	    
		Session.openActiveSession(activity, true, this);	
	}
	
	/**
	 * The dialog is posted to the handler's thread; the server request uses a ServerAgent with no
	 * callback, so its reply is not handled.
	 */
	private void sendInvitationToServer(final List<String> recipientIDs) {
		Runnable task = new Runnable() {	    	
	    	public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle("Invitation Sent!");
				dialog.setMessage("You will receive a gold coin for each friend who installs WordPursuit and then login using their Facebook account");
				dialog.setPositiveButton("OK", null);
				dialog.show();
	    	}
		};
		handler.post(task);
		
		com.fenlezo.wordpursuit.message.Request request = RequestFactory.createInvitationRequest(recipientIDs.toArray(new String[0]));
		// Submit with no callback
		ServerAgent agent = new ServerAgent(null);
		agent.submitAsyncRequest(request);
	}

	/**
	 * Send Facebook request to friends
	 */
	public void sendItemRequest(final Item item, final int stageID) {

		Log.i(TAG, "sendItemRequest:");

		handler = new Handler();
		
	    // Same dialog flow as sendInvitationRequest, but the recipients go to
	    // sendItemRequestToServer with the item and stage.
	    pendingTask = new Runnable() {
	    	
	    	public void run() {
	    		Log.d(TAG, "sendItemRequest.run:");
	    		
	    		Bundle params = new Bundle();
	            params.putString("message", "Learn how to make your Android apps social");
	    		
	            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                    @Override
	                    public void onComplete(Bundle values, FacebookException error) {	  
	                    	Log.i(TAG, "sendItemRequest.onComplete:");
	                        if (error != null) {
	                            Log.w(TAG, "Facebook send request error: " + error);
	                        } else {
	                        	String requestId = values.getString("request"); 
	                            if (requestId != null) {	                        	
	                            	showMessage("Request sent");
	                                Log.d(TAG, "request sent");
	                            	                                
	                                List<String> ids = new ArrayList<String>();
	                                for (String key: values.keySet()) {
	                                	Log.v(TAG, key + "=" + values.getString(key));
	                                	// Iterate the to[] strings
	                                	if (key.startsWith("to[")) {
	                                		ids.add(values.getString(key));
	                                	}
	                                }
	                                
	            					sendItemRequestToServer(ids, item, stageID);

	                            } else {
	                            	showMessage("Send request failed");
	                                Log.w(TAG, "Facebook send request failed");
	                            }
	                        }   
	                    }

	                })
	                .build();
	            requestsDialog.show();
	            // Cleared so a later session open logs in instead of showing this dialog again.
	            pendingTask = null;
	    	}
	    	
	    };
	    
		Session.openActiveSession(activity, true, this);	
	}
	
	/**
	 * Posts through handler so the Toast is shown on the handler's thread even when called from
	 * the dialog listener.
	 */
	private void showMessage(final String message) {
		Runnable task = new Runnable() {	    	
	    	public void run() {
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();;
	    	}
		};
		handler.post(task);
	}

	
	/**
	 * Builds one ItemRequest per recipient; an empty list still submits a request with no entries.
	 */
	private void sendItemRequestToServer(final List<String> recipientIDs, final Item item, final int stageID) {
		
		List<ItemRequest> itemRequests = new ArrayList<ItemRequest>();
		for (String recipientID: recipientIDs) {
			ItemRequest itemReq = new ItemRequest();
			itemReq.recipientFacebookID = recipientID;
			itemReq.item = item;
			// LIFE and KEY get a message; other items leave it unassigned.
			if (item==Item.LIFE) {
				itemReq.message = "is asking you to send a life";
			} else if (item==Item.KEY) {
				// The stage name is looked up with get(stageID) on the application's stages.
				itemReq.message = "is asking your help to unlock " + application.getStages().get(stageID).name + " stage";
			}
			itemReq.stageID = stageID;
			itemRequests.add(itemReq);
		}

		com.fenlezo.wordpursuit.message.Request request = RequestFactory.createItemRequestRequest(itemRequests);
		// Submit with no callback
		ServerAgent agent = new ServerAgent(null);
		agent.submitAsyncRequest(request);
	}
        
}
