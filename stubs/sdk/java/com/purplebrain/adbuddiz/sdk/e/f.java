// Stand-in for the AdBuddiz SDK: a filter that ads are checked against before they show.
package com.purplebrain.adbuddiz.sdk.e;

public class f {
}
