package com.fenlezo.wordpursuit.message;

/**
 * Asks for the results kept for the session that began at startTime.
 */
public class SyncGameResultsRequest extends Request {
	long startTime;

	public SyncGameResultsRequest(){
		this.servletPath = "syncGameResults";
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	protected String getBodyString() {
		StringBuilder sb = new StringBuilder();
		sb.append("startTime=").append(startTime).append(";");
		return sb.toString();
	}
}
