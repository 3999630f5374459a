// Stand-in for the AdBuddiz SDK: a setup exception that d.i.c() may throw; the manager ignores it.
package com.purplebrain.adbuddiz.sdk.b;

public class e extends Exception {
}
