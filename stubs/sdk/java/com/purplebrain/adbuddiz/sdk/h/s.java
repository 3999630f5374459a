// Stand-in for the AdBuddiz SDK: logs the SDK's errors.
package com.purplebrain.adbuddiz.sdk.h;

import android.util.Log;

public class s {
	public static void a(String message, Exception e) {
		Log.w("AdBuddiz", message, e);
	}
}
