package com.fenlezo.wordpursuit.message;

import com.fenlezo.wordpursuit.model.SyncGameResult;

import java.util.List;

/**
 * A response that holds the next sync game's definition and hash together with a list of game
 * results.
 */
public class SyncGameResultsResponse extends Response {
	
	SyncGameDef nextGame;
	byte[] nextGameHash;
	
	List<SyncGameResult> results;
	
	public SyncGameResultsResponse(Request request, long receiveTimestamp){
		super(request, receiveTimestamp);
	}

	public List<SyncGameResult> getResults() {
		return results;
	}

	public void setResults(List<SyncGameResult> results) {
		this.results = results;
	}

	public SyncGameDef getNextGame() {
		return nextGame;
	}

	public void setNextGame(SyncGameDef nextGame) {
		this.nextGame = nextGame;
	}

	public byte[] getNextGameHash() {
		return nextGameHash;
	}

	public void setNextGameHash(byte[] nextGameHash) {
		this.nextGameHash = nextGameHash;
	}

	@Override
	protected String getBodyString() {
		// nextGame and results must both be non-null, or this throws NullPointerException. Every
		// result is followed by a semicolon, so two results A and B give
		// "nextGame=[...];results=A;B;" and an empty list gives just "results=".
		StringBuilder sb = new StringBuilder();
		
		sb.append("nextGame=").append(nextGame.toString()).append(";");
		
		sb.append("results=");
		for(SyncGameResult result : results){
			sb.append(result.toString()).append(";");
		}	
		
		return sb.toString();
	}
	
}
