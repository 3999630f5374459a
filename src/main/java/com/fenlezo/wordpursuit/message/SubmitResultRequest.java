/*
 * Request to the "submitResult" path carrying a device ID and a GameResult. Its body is result=
 * followed by GameResult.toString, with no trailing semicolon.
 */
package com.fenlezo.wordpursuit.message;

import com.fenlezo.wordpursuit.model.GameResult;

public class SubmitResultRequest extends Request
{
	String deviceID;
	GameResult result;

	// ---------------------------------------------------------------------------
	public SubmitResultRequest() 
	{
		servletPath = "submitResult";
	}
	
	public String getDeviceID() 
	{
		return deviceID;
	}

	public void setDeviceID(String deviceID) 
	{
		this.deviceID = deviceID;
	}
	
	public GameResult getResult() 
	{
		return result;
	}

	public void setResult(GameResult result) 
	{
		this.result = result;
	}

	@Override
	protected String getBodyString() 
	{
		StringBuilder sb = new StringBuilder();
		
		// result must be set before toString or computeHash is called, because it is dereferenced
		// here.
		sb.append("result=").append(this.result.toString());
		
		return sb.toString();  
	}
}
