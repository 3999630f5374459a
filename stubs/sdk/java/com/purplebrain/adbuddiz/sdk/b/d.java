// Stand-in for the AdBuddiz SDK: thrown when stored ad text cannot be read.
package com.purplebrain.adbuddiz.sdk.b;

public class d extends Exception {
}
