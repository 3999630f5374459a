// Stand-in for the AdBuddiz SDK: the SDK's setup (publisher key, config) as a singleton.
package com.purplebrain.adbuddiz.sdk.d;

public class i {
	private static final i h = new i();
	/** The publisher key, set by AdBuddiz.setPublisherKey. */
	public String d;
	j l;

	public static i a() {
		return h;
	}

	com.purplebrain.adbuddiz.sdk.e.b b() {
		return new com.purplebrain.adbuddiz.sdk.e.b();
	}

	void c() throws com.purplebrain.adbuddiz.sdk.b.g, com.purplebrain.adbuddiz.sdk.b.f, com.purplebrain.adbuddiz.sdk.b.e {
		if (d == null)
			throw new com.purplebrain.adbuddiz.sdk.b.g();
	}

	/** Keeps the listener that waits for setup. */
	void a(j listener) {
		l = listener;
	}
}
