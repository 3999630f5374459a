// Stand-in for the AdBuddiz SDK: thrown when there is no ad to show.
package com.purplebrain.adbuddiz.sdk.b;

public class m extends Exception {
}
