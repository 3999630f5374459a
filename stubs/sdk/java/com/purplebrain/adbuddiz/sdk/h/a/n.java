// Stand-in for the AdBuddiz SDK: tells whether a package is installed.
package com.purplebrain.adbuddiz.sdk.h.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class n {
	public static boolean a(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
