// Stand-in for the billing helper's result: response 0 is success.
package com.fenlezo.wordpursuit.util;

public class IabResult {

	int response;
	String message;

	/**
	 * The message is kept as given, unlike the helper's usual IabResult, which adds the response
	 * description to it.
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return response != 0;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
