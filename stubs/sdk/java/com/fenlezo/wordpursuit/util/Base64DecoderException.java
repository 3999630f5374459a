// Stand-in for the billing helper's Base64 decoding error.
package com.fenlezo.wordpursuit.util;

public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
