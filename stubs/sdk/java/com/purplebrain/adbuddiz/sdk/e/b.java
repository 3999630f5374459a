// Stand-in for the AdBuddiz SDK: the SDK config, holding the values the loader starts from.
package com.purplebrain.adbuddiz.sdk.e;

public class b {
	public int l;
	public int m;
}
