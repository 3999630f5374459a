// Stand-in for the AdBuddiz SDK: prepares text for a file and reads it back, as is.
package com.purplebrain.adbuddiz.sdk.h;

public class d {
	public static String c(String text) {
		return text;
	}

	public static String b(String text) throws com.purplebrain.adbuddiz.sdk.b.d {
		if (text == null)
			throw new com.purplebrain.adbuddiz.sdk.b.d();
		return text;
	}
}
