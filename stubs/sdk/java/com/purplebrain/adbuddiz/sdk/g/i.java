// Stand-in for the AdBuddiz SDK: a listener for the end of an ad request.
package com.purplebrain.adbuddiz.sdk.g;

public interface i {
}
