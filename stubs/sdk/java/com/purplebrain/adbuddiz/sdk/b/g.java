// Stand-in for the AdBuddiz SDK: thrown while the SDK is not ready (no publisher key, or ads not cached yet).
package com.purplebrain.adbuddiz.sdk.b;

public class g extends Exception {
}
