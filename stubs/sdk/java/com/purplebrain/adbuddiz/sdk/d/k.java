// Stand-in for the AdBuddiz SDK: the ad manager's small helpers (listener types, listeners, k, m).
package com.purplebrain.adbuddiz.sdk.d;

interface j {
}

interface o {
}

interface p {
}

/** Holds the two listeners the manager registers. */
class k {
	p a;
	o b;
}

/** Runs when the manager rotates its ads; there is nothing to report here. */
class m implements Runnable {
	m(k listeners, com.purplebrain.adbuddiz.sdk.e.a.a_2 oldAd, com.purplebrain.adbuddiz.sdk.e.a.a_2 newAd) {
	}

	public void run() {
	}
}

class c implements com.purplebrain.adbuddiz.sdk.g.b {
	c(a_2 manager) {
	}
}

class d implements com.purplebrain.adbuddiz.sdk.g.i {
	d(a_2 manager) {
	}
}

class e implements j {
	e(a_2 manager) {
	}
}

class f implements p {
	f(a_2 manager) {
	}
}

class g implements o {
	g(a_2 manager) {
	}
}
