package com.purplebrain.adbuddiz.sdk.d;

import android.content.Context;
import android.view.OrientationEventListener;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.h.q;
import com.purplebrain.adbuddiz.sdk.h.s;
import com.purplebrain.adbuddiz.sdk.h.t;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
	private static volatile a_2 i_2 = null; 
	public k a = null;
	public boolean b = false;
	Object e = new Object();
	com.purplebrain.adbuddiz.sdk.g.h f_3 = null;
	public com.purplebrain.adbuddiz.sdk.e.a.a_2 c = null;
	public com.purplebrain.adbuddiz.sdk.e.a.a_2 d_3 = null;
	boolean g = false;
	OrientationEventListener h_3 = null;
	/**
	 * Returns the shared instance, creating it on first use.
	 * @return Shared instance
	 */
	public static a_2 a() {	
	    // The second null check inside the lock stops two threads that both saw null from creating
	    // two instances.
	    if (i_2 == null) {
	        synchronized(a_2.class) {
	            if (i_2 == null) {
	                i_2 = new a_2();
	            }
	        }
	    }
	    return i_2;
	}
	/**
	 * Creates the instance and registers the listeners m and n_2 on k.
	 */
	public a_2() {
		a = new k();
		// m and n_2 are field initializers, so they are already set when this body runs even
		// though they are declared below.
		a.a = m;
		a.b = n_2;
	}
	/**
	 * Listener to process callback from request.
	 */
	private com.purplebrain.adbuddiz.sdk.g.b j = new c(this);
	/**
	 * Listener to process the ended state of request.
	 */
	private com.purplebrain.adbuddiz.sdk.g.i k = new d(this);
	/**
	 * Listener for errors. 
	 */
	private j l = new e(this);
	/**
	 * Listeners registered on k.
	 */
	private p m = new f(this);
	private o n_2 = new g(this);
	/**
	 * Starts a background task built from the config values l and m.
	 */
	public static void a(Context ctx) {
		// l and m are read once here; a config change after this call does not reach the running
		// task.
		com.purplebrain.adbuddiz.sdk.e.b config = i.a().b();
		int configL = config.l;
		int configM = config.m;
		com.purplebrain.adbuddiz.sdk.h.b.d loader = new com.purplebrain.adbuddiz.sdk.h.b.d(ctx, configL, configM);
		Thread thread = new Thread(new com.purplebrain.adbuddiz.sdk.h.b.e(loader));
		thread.start();
	}
	/**
	 * Know if an ad is expired; a null ad counts as expired.
	 */
	public static boolean a(com.purplebrain.adbuddiz.sdk.e.a.a_2 ad2){
		if(ad2 != null) {
			long now = com.purplebrain.adbuddiz.sdk.h.f.a().getTime();
		    // Valid only while now is within [g(), g() + h()], both ends inclusive. For example, g
		    // = 1000 and h = 500 is valid from 1000 to 1500 and expired at 999 or 1501.
		    if (ad2.g() <= now
		       && (ad2.g() + ad2.h()) >= now){
		     return false;
		    } else {
		     return true;
		    }
		} else {
			return true;
		}
	}
	/**
	 * Retrieve next ad on disk.
	 * @throws JSONException
	 */
	public static com.purplebrain.adbuddiz.sdk.e.a.a_2 b(Context ctx) throws JSONException {
		String data = q.a(ctx,"ABZ_next.abz");
		if (data!=null) {
			// Only b.d is treated as corruption; a JSONException from parsing still reaches the
			// caller.
			try {
				data = com.purplebrain.adbuddiz.sdk.h.d.b(data);
				JSONObject json = new JSONObject(data);
				return com.purplebrain.adbuddiz.sdk.e.a.a_2.a(json);
			} catch (com.purplebrain.adbuddiz.sdk.b.d e) {
				// File is corrupted = read as empty
			}
		}
		return (null);
	}
	/**
	 * Save the next ad on disk. 
	 * @param ctx Context from application 
	 * @param ad Ad to save
	 * @throws JSONException
	 */
	static void b(Context ctx, com.purplebrain.adbuddiz.sdk.e.a.a_2 ad) throws JSONException {
		JSONObject json = ad.a();
		// Stored encoded with h.d.c; b(Context) decodes it with h.d.b, so both must stay paired.
		String data = com.purplebrain.adbuddiz.sdk.h.d.c(json.toString());
		q.a(ctx, "ABZ_next.abz", data);
	}		
	/**
	 * Know if the ad should be shown
	 */
	public static boolean b(com.purplebrain.adbuddiz.sdk.e.a.a_2 ad) {
	    com.purplebrain.adbuddiz.sdk.e.f filter = com.purplebrain.adbuddiz.sdk.h.a.d.a();
	    // A null ad is never shown, though the filter has already been fetched.
	    if (ad == null)
	     return false;
	    return ad.c().a(filter);
	}	
	/**
	 * Retrieve the last ad dismissed from disk
	 * @throws JSONException
	 */
	public static com.purplebrain.adbuddiz.sdk.e.a.a_2 c(Context ctx) throws JSONException {
		String data = q.a(ctx,"ABZ_prev.abz");
		if (data!=null) {
			try {
				data = com.purplebrain.adbuddiz.sdk.h.d.b(data);
				JSONObject json = new JSONObject(data);
				return com.purplebrain.adbuddiz.sdk.e.a.a_2.a(json);
			} catch (com.purplebrain.adbuddiz.sdk.b.d e) {
				// File is corrupted = read as empty
			}
		}
		return (null);
	}	
	static com.purplebrain.adbuddiz.sdk.g.h access$2300(a_2 manager) {
		manager.f_3 = null;
		return null;
	}
	static void access$2400(a_2 manager) {
		manager.c((com.purplebrain.adbuddiz.sdk.e.a.a_2) null);
	}
	/**
	 * Checks ADBUDDIZ ads against h.a.n; other ad types give false.
	 */
	static boolean access$2600(com.purplebrain.adbuddiz.sdk.e.a.a_2 ad) {
		if (ad.e() != com.purplebrain.adbuddiz.sdk.e.a.h.ADBUDDIZ) {
			return false;
		}
		String value = ((com.purplebrain.adbuddiz.sdk.e.a.c) ad).f_3;
		return com.purplebrain.adbuddiz.sdk.h.a.n.a(AdBuddiz.getContext(), value);
	}
	/**
	 * Obtain the next ad to show
	 * @return Next ad
	 * @throws com.purplebrain.adbuddiz.sdk.b.g
	 * @throws com.purplebrain.adbuddiz.sdk.b.l
	 * @throws com.purplebrain.adbuddiz.sdk.b.m
	 */
	public final com.purplebrain.adbuddiz.sdk.e.a.a_2 b() throws com.purplebrain.adbuddiz.sdk.b.g,
			com.purplebrain.adbuddiz.sdk.b.l,
			com.purplebrain.adbuddiz.sdk.b.m {
		if (!b) {
			throw new com.purplebrain.adbuddiz.sdk.b.g();
		}
		// A new request is attempted through c(null) before throwing, so the caller still gets the
		// exception.
		if(g) {
			c((com.purplebrain.adbuddiz.sdk.e.a.a_2) null);
			throw new com.purplebrain.adbuddiz.sdk.b.l();
		} else 
		if ((d_3 == null) || (a(d_3))) {
			c((com.purplebrain.adbuddiz.sdk.e.a.a_2) null);
			throw new com.purplebrain.adbuddiz.sdk.b.m();
		}
		com.purplebrain.adbuddiz.sdk.e.a.a_2 ad = d_3;
		com.purplebrain.adbuddiz.sdk.e.f filter = com.purplebrain.adbuddiz.sdk.h.a.d.a();
		// A non-expired ad can still be refused by its own check; no new request is made in that
		// case.
		if (!ad.f().d.a(ad, filter)) {
			throw new com.purplebrain.adbuddiz.sdk.b.m();
		}
		return (ad);
	}
	/**
	 * Rotates the ads and requests a new one
	 */
	public final void c() {
		// Rotation happens first, so the current next ad becomes the last dismissed ad before
		// another is requested.
		d();
		c((com.purplebrain.adbuddiz.sdk.e.a.a_2) null);
	}
	/**
	 * Request an ad
	 * @param adToShow
	 */
	public final void c(final com.purplebrain.adbuddiz.sdk.e.a.a_2 adToShow) {
		final t throttle = t.a();
		// Proceeds when g is false, or when no request time is recorded or it is at least t.e() ms
		// old. For example, with t.e() = 60000, g true and the last request 30000 ms ago, nothing
		// happens.
		if((!g || 
				!(throttle.d != null && ((System.currentTimeMillis() - throttle.d) < t.e()))
		   )) {
			synchronized (e) {
				// A running request with a_3 below 4 blocks a new one; at 4 or more it is
				// replaced, and f() is called on it first.
				if ((f_3 != null) && !f_3.a()) {
					if(f_3.a_3 < 4)
						return;
				}
				try {
					// If this throws b.g or b.f, l is registered instead and neither the time nor
					// f_3 changes; b.e is ignored.
					i.a().c();
					
					if(d_3 != null) 
						d();
					
					// The time is set before the request starts, so the throttle counts from the
					// attempt.
					throttle.d = System.currentTimeMillis();
					if(f_3 != null)
						f_3.f();
					com.purplebrain.adbuddiz.sdk.g.h request = new com.purplebrain.adbuddiz.sdk.g.h();
					request.c_4 = adToShow;
					request.d_4 = k;
					request.a(j);
					request.e();
					f_3 = request;
				} catch (com.purplebrain.adbuddiz.sdk.b.g e) {
					i.a().a(l);
				} catch (com.purplebrain.adbuddiz.sdk.b.f e) {
					i.a().a(l);
				} catch (com.purplebrain.adbuddiz.sdk.b.e e) {
	
				}
			}
		}
	}
	/**
	 * Moves the next ad to the last dismissed ad and writes both states on disk
	 */
	public final void d() {
		k h = a;
		com.purplebrain.adbuddiz.sdk.e.a.a_2 oldAd = c;
		com.purplebrain.adbuddiz.sdk.e.a.a_2 newAd = d_3;
		// The m task runs only when there is a previous ad that differs from the next ad.
		if ((oldAd != null) && (!oldAd.equals(newAd))) {
			Thread thread = new Thread(new m(h,oldAd,newAd));
			thread.start();
		}
		
		// c must take d_3 before d(null) clears it, or the ad would be lost.
		c = d_3;
		d(null);
		e(c);
	}
	/**
	 * Sets the next ad and saves it on disk.
	 * @param ad
	 */
	public final void d(com.purplebrain.adbuddiz.sdk.e.a.a_2 ad) {
		try {
			// The field is set before writing; on failure both the field and the file are cleared
			// so they stay in step.
			d_3 = ad;
			if (d_3 != null) {
				b(AdBuddiz.getContext(),d_3);
			} else {
				// With no file, b(Context) later returns null.
				AdBuddiz.getContext().deleteFile("ABZ_next.abz");
			}
		} catch (JSONException e) {
			d_3 = null;
			AdBuddiz.getContext().deleteFile("ABZ_next.abz");
			s.a("ABAdManager.setNextAdToShowAndSaveOnDisk() Exception :",e);
		}
	}
	/**
	 * Sets the last dismissed ad and saves it on disk.
	 * @param ad
	 */
	public final void e(com.purplebrain.adbuddiz.sdk.e.a.a_2 ad) {
		try {
			// On failure both the field and the file are cleared, as in d().
			c = ad;
			if (c != null) {
				JSONObject json = c.a();
				q.a(AdBuddiz.getContext(), "ABZ_prev.abz", com.purplebrain.adbuddiz.sdk.h.d.c(json.toString()));
			} else {
				AdBuddiz.getContext().deleteFile("ABZ_prev.abz");
			}
		} catch (JSONException e) {
			c = null;
			AdBuddiz.getContext().deleteFile("ABZ_prev.abz");
			s.a("ABAdManager.setLastDismissedAdAndSaveOnDisk() Exception :",e);
		}
	}
}
