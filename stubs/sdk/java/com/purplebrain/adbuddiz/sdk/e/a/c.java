// Stand-in for the AdBuddiz SDK: an ad of type ADBUDDIZ; f_3 is the package name it advertises.
package com.purplebrain.adbuddiz.sdk.e.a;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class c extends a_2 {
	public String f_3;

	@Override
	public h e() {
		return h.ADBUDDIZ;
	}

	@Override
	public JSONObject a() throws JSONException {
		return super.a().put("f", f_3);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof c ad && s == ad.s && d == ad.d && Objects.equals(f_3, ad.f_3);
	}
}
