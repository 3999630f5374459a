// Stand-in for the AdBuddiz SDK: a Runnable that runs a loader d.
package com.purplebrain.adbuddiz.sdk.h.b;

public class e implements Runnable {
	private final d loader;

	public e(d loader) {
		this.loader = loader;
	}

	public void run() {
		loader.a();
	}
}
