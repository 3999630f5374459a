// Stand-in for the AdBuddiz SDK: the ad types.
package com.purplebrain.adbuddiz.sdk.e.a;

public enum h {
	ADBUDDIZ
}
