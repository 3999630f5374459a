// Stand-in for the AdBuddiz SDK: an ad request; with no ad network it ends at once with no ad.
package com.purplebrain.adbuddiz.sdk.g;

public class h {
	public com.purplebrain.adbuddiz.sdk.e.a.a_2 c_4;
	public i d_4;
	public int a_3;
	b l;
	boolean g;

	public void a(b listener) {
		l = listener;
	}

	public void e() {
		g = true;
	}

	/** Whether the request has ended. */
	public boolean a() {
		return g;
	}

	public void f() {
		g = true;
	}
}
