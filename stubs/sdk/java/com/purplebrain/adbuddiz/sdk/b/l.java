// Stand-in for the AdBuddiz SDK: thrown while ad requests are held back.
package com.purplebrain.adbuddiz.sdk.b;

public class l extends Exception {
}
