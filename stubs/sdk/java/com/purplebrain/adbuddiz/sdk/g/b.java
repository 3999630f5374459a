// Stand-in for the AdBuddiz SDK: a listener for an ad request's answer.
package com.purplebrain.adbuddiz.sdk.g;

public interface b {
}
