// Stand-in for the AdBuddiz SDK: an ad, shown from its start time for its duration (both in ms).
package com.purplebrain.adbuddiz.sdk.e.a;

import com.purplebrain.adbuddiz.sdk.e.f;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class a_2 {
	long s;
	long d;

	/** A check whether an ad may show under a filter; here every ad may. */
	public static class r {
		public boolean a(f filter) {
			return true;
		}

		public boolean a(a_2 ad, f filter) {
			return true;
		}
	}

	/** The ad's display rules; d is its show check. */
	public static class o {
		public r d = new r();
	}

	public long g() {
		return s;
	}

	public long h() {
		return d;
	}

	public r c() {
		return new r();
	}

	public o f() {
		return new o();
	}

	public abstract h e();

	public JSONObject a() throws JSONException {
		return new JSONObject().put("s", s).put("d", d);
	}

	/** Reads back what a() wrote; c is the only ad type. */
	public static a_2 a(JSONObject json) throws JSONException {
		c ad = new c();
		ad.s = json.getLong("s");
		ad.d = json.getLong("d");
		ad.f_3 = json.optString("f", null);
		return ad;
	}
}
