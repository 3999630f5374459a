// Stand-in for the Facebook SDK 3.x: the session states the stand-in reports.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED;

	// Both states the stand-in reports are open ones.
	public boolean isOpened() {
		return true;
	}
}
