/*
 * A request message that carries one finished sync game's result and a game hash; the constructor
 * fixes its servletPath, and its body text is built from the result alone.
 */
package com.fenlezo.wordpursuit.message;

import com.fenlezo.wordpursuit.model.SyncGameResult;

public class SubmitSyncGameResultRequest extends Request {
	SyncGameResult result;
	byte[] gameHash;
	
	public SubmitSyncGameResultRequest(){
		this.servletPath = "submitSyncGameResult";
	}

	public SyncGameResult getResult() {
		return result;
	}

	public void setResult(SyncGameResult result) {
		this.result = result;
	}

	public byte[] getGameHash() {
		return gameHash;
	}

	public void setGameHash(byte[] gameHash) {
		this.gameHash = gameHash;
	}

	@Override
	protected String getBodyString() {
		// The result must be set before this runs, because calling toString on a null result
		// throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		sb.append("result=").append(result.toString());
		return sb.toString();
	}
}
