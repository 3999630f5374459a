// Stand-in for the AdBuddiz SDK: the request throttle; d is the time of the last request.
package com.purplebrain.adbuddiz.sdk.h;

public class t {
	private static final t a = new t();
	public Long d;

	public static t a() {
		return a;
	}

	/** The throttle in ms. */
	public static long e() {
		return 60000;
	}
}
