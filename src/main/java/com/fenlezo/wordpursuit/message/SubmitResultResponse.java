/*
 * Reply to a result submission that carries only the base Response fields, so its body string is
 * empty.
 */
package com.fenlezo.wordpursuit.message;

public class SubmitResultResponse extends Response
{
	public SubmitResultResponse(Request originalRequest, long receiveTimestamp)
	{
		super(originalRequest, receiveTimestamp);
	}

	@Override
	protected String getBodyString() 
	{
		return "";
	}
}
