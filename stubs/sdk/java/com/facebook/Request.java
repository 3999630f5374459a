// Stand-in for the Facebook SDK 3.x: Graph API requests, answered from the device's account.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final String graphPath;
	private final Callback callback;
	private GraphUserCallback userCallback;
	private GraphUserListCallback userListCallback;

	/**
	 * This stub drops the session, the parameters and the HTTP method, unlike the Facebook SDK's
	 * Request, which keeps them for the call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
		request.userListCallback = callback;
		return request;
	}

	/**
	 * In the Facebook SDK these requests go out as one batched call. This stub runs each request
	 * on its own, in the order given.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	/**
	 * Answers at once, on the calling thread. A plain request is read as "/me/likes/<page id>":
	 * its "data" lists the page when the account likes it, else it is empty.
	 */
	public void executeAsync() {
		String id = Session.accountId;
		if (userCallback != null) {
			userCallback.onCompleted(id == null ? null : new GraphUser(id, Session.accountName), new Response(null));
		} else if (userListCallback != null) {
			List<GraphUser> friends = new ArrayList<GraphUser>();
			if (id != null) {
				for (String friendId : Session.accountFriendIds) {
					friends.add(new GraphUser(friendId, null));
				}
			}
			userListCallback.onCompleted(friends, new Response(null));
		} else {
			String pageId = graphPath.substring(graphPath.lastIndexOf('/') + 1);
			List<String> data = new ArrayList<String>();
			if (id != null && Session.accountLikedPageIds.contains(pageId)) {
				data.add(pageId);
			}
			callback.onCompleted(new Response(new GraphObject(Collections.<String, Object>singletonMap("data", data))));
		}
	}
}
