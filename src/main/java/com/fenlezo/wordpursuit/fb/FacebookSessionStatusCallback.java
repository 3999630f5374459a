/*
 * Session status callback whose call method ignores every state change and exception.
 */
package com.fenlezo.wordpursuit.fb;

import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookSessionStatusCallback implements Session.StatusCallback {

	@Override
	public void call(Session session, SessionState state, Exception exception) {
	}
}
