// Stand-in for the billing helper's Base64 decoder: refuses every input, decodes nothing.
package com.fenlezo.wordpursuit.util;

public class Base64 {

	public static byte[] decode(String source) throws Base64DecoderException {
		throw new Base64DecoderException("No decoder in this stand-in.");
	}
}
