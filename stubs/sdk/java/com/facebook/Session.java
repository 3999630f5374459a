// Stand-in for the Facebook SDK 3.x: the sign-in session, opened at once on the device's account.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	// The device's Facebook account, read by Request; a null id means there is none.
	static String accountId;
	static String accountName;
	static List<String> accountFriendIds;
	static List<String> accountLikedPageIds;

	private static Session activeSession;

	private final String accessToken = UUID.randomUUID().toString();
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;

	/**
	 * Sets the device's Facebook account that sign-in finds; a null id clears it.
	 */
	public static void setDeviceAccount(String id, String name, List<String> friendIds, List<String> likedPageIds) {
		accountId = id;
		accountName = name;
		accountFriendIds = friendIds;
		accountLikedPageIds = likedPageIds;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Keeps the open session or makes a new one, and reports it OPENED to the callback, which the
	 * session then keeps for later reports.
	 */
	public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (activeSession == null) {
			activeSession = new Session();
		}
		activeSession.callback = callback;
		callback.call(activeSession, SessionState.OPENED, null);
	}

	// A session is open for as long as it is the active one.
	public boolean isOpened() {
		return this == activeSession;
	}

	public void close() {
		if (this == activeSession) {
			activeSession = null;
		}
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Grants the permissions at once and reports OPENED_TOKEN_UPDATED.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
	}
}
