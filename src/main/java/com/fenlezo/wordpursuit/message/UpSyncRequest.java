package com.fenlezo.wordpursuit.message;

import com.fenlezo.wordpursuit.model.GameResultSummary;

import java.util.List;

/**
 * A request that carries a list of game result summaries and a device ID under the servletPath
 * "upSync".
 */
public class UpSyncRequest extends Request{
	private List<GameResultSummary> summaries;
	private String deviceID;
	
	public UpSyncRequest(){
		this.servletPath = "upSync";
	}

	@Override
	protected String getBodyString() {
		// The summaries list must be non-null. Each summary is followed by a comma, so two
		// summaries a and b give "summaries={a,b,}" and an empty list gives "summaries={}".
		// deviceID is not included in this text.
		StringBuilder sb = new StringBuilder();
		
		sb.append("summaries={");
		for(GameResultSummary summary : summaries){
			sb.append(summary.toString()).append(",");
		}
		sb.append("}");
		
		return sb.toString();
	}

	public void setSummaries(List<GameResultSummary> summaries) {
		this.summaries = summaries;
	}

	public List<GameResultSummary> getSummaries() {
		return summaries;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

}
