// Stand-in for the Facebook SDK 3.x: an error from Facebook.
package com.facebook;

public class FacebookException extends RuntimeException {
}
