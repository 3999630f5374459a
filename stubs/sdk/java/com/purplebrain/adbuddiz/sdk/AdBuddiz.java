// Stand-in for the AdBuddiz SDK: the facade the app calls; it hands on to the ad manager d.a_2.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.content.Context;

import com.purplebrain.adbuddiz.sdk.d.a_2;
import com.purplebrain.adbuddiz.sdk.d.i;

public class AdBuddiz {
	private static Context context;
	private static AdBuddizDelegate delegate;

	public static void setPublisherKey(String key) {
		i.a().d = key;
	}

	public static void setDelegate(AdBuddizDelegate d) {
		delegate = d;
	}

	public static void cacheAds(Activity activity) {
		context = activity.getApplicationContext();
		a_2.a().b = true;
		a_2.a().c((com.purplebrain.adbuddiz.sdk.e.a.a_2) null);
	}

	/** Nothing is drawn: an ad that comes back is only reported as shown. */
	public static void showAd(Activity activity) {
		AdBuddizError error;
		try {
			a_2.a().b();
			if (delegate != null)
				delegate.didShowAd();
			a_2.a().c();
			return;
		} catch (com.purplebrain.adbuddiz.sdk.b.g e) {
			error = AdBuddizError.NOT_READY;
		} catch (com.purplebrain.adbuddiz.sdk.b.l e) {
			error = AdBuddizError.THROTTLED;
		} catch (com.purplebrain.adbuddiz.sdk.b.m e) {
			error = AdBuddizError.NO_AD;
		}
		if (delegate != null)
			delegate.didFailToShowAd(error);
	}

	public static Context getContext() {
		return context;
	}
}
