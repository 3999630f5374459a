// Stand-in for the Facebook SDK 3.x: the screen lifecycle helper, with nothing to do here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Object dialogCallback) {
	}
}
