/*
 * Checks that showing an interstitial from Home goes through the AdBuddiz SDK, using the app's
 * publisher key. With no ad to serve in the test host, the SDK reports the attempt to the delegate
 * as a NO_AD failure instead of showing anything.
 */
package com.fenlezo.wordpursuit.app;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.purplebrain.adbuddiz.sdk.d.a_2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {
	@Test
	public void interstitialGoesThroughTheAdManagerAndIsNotShown() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		List<String> reports = new ArrayList<String>();
		AdBuddiz.setPublisherKey(activity.getString(R.string.adbuddiz_id));
		// Each callback is recorded as text, in order. The final assertion therefore proves that
		// exactly one callback came, and that it was the failure.
		AdBuddiz.setDelegate(new AdBuddizDelegate() {
			public void didCacheAd() { reports.add("cached"); }
			public void didShowAd() { reports.add("shown"); }
			public void didFailToShowAd(AdBuddizError error) { reports.add("failed " + error); }
			public void didClick() { reports.add("click"); }
			public void didHideAd() { reports.add("hidden"); }
		});
		AdBuddiz.cacheAds(activity);
		assertTrue(a_2.a().b);
		AdBuddiz.showAd(activity);
		assertEquals(List.of("failed " + AdBuddizError.NO_AD), reports);
	}
}
