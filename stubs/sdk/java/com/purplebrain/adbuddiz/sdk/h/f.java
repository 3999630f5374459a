// Stand-in for the AdBuddiz SDK: the SDK's clock.
package com.purplebrain.adbuddiz.sdk.h;

import java.util.Date;

public class f {
	public static Date a() {
		return new Date();
	}
}
