// Stand-in for the Facebook SDK 3.x: the HTTP method of a Graph API request.
package com.facebook;

public enum HttpMethod {
	GET
}
