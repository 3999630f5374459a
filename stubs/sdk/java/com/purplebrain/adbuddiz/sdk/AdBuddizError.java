// Stand-in for the AdBuddiz SDK: why AdBuddiz.showAd showed no ad.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
	NOT_READY, THROTTLED, NO_AD
}
