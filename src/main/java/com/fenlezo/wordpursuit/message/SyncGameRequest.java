package com.fenlezo.wordpursuit.message;

/**
 * A request with no payload; only its servletPath, set in the constructor, tells it apart.
 */
public class SyncGameRequest extends Request {
	
	public SyncGameRequest(){
		this.servletPath = "syncGame";
	}

	@Override
	protected String getBodyString() {
		return "";
	}
}
