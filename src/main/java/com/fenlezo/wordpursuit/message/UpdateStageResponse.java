package com.fenlezo.wordpursuit.message;

/**
 * The response to a stage update; it adds no fields, so its body text is empty.
 */
public class UpdateStageResponse extends Response {
	public UpdateStageResponse(Request request, long receiveTimestamp){
		super(request, receiveTimestamp);
	}

	@Override
	protected String getBodyString() {
		return "";
	}

}
