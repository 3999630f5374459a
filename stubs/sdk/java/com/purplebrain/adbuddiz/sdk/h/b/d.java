// Stand-in for the AdBuddiz SDK: a background loader; with no ad network it has nothing to load.
package com.purplebrain.adbuddiz.sdk.h.b;

import android.content.Context;

public class d {
	public d(Context ctx, int l, int m) {
	}

	void a() {
	}
}
