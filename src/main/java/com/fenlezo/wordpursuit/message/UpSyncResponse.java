package com.fenlezo.wordpursuit.message;

/**
 * The response to an up-sync request; it adds no fields, so its body text is empty.
 */
public class UpSyncResponse extends Response {
	public UpSyncResponse(Request request, long receiveTimestamp){
		super(request, receiveTimestamp);
	}

	@Override
	protected String getBodyString() {
		return "";
	}

}
