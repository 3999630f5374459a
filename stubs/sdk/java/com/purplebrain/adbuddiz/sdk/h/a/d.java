// Stand-in for the AdBuddiz SDK: gives the current ad filter.
package com.purplebrain.adbuddiz.sdk.h.a;

import com.purplebrain.adbuddiz.sdk.e.f;

public class d {
	public static f a() {
		return new f();
	}
}
