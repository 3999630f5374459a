// Stand-in for the AdBuddiz SDK: the listener the app gives to AdBuddiz.setDelegate.
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
	void didCacheAd();
	void didShowAd();
	void didFailToShowAd(AdBuddizError error);
	void didClick();
	void didHideAd();
}
