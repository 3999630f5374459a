// Stand-in for the AdBuddiz SDK: a setup exception that d.i.c() may throw; the manager then waits for setup.
package com.purplebrain.adbuddiz.sdk.b;

public class f extends Exception {
}
