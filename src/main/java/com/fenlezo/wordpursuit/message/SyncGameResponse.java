package com.fenlezo.wordpursuit.message;

/**
 * A response that carries two game definitions, the last and the next sync game, each with its own
 * hash byte array.
 */
public class SyncGameResponse extends Response{
	SyncGameDef lastGame;
	SyncGameDef nextGame;
	
	byte[] lastGameHash;
	byte[] nextGameHash;
	
	public SyncGameResponse(Request request, long receiveTimestamp){
		super(request, receiveTimestamp);
	}

	@Override
	protected String getBodyString() {
		// Both lastGame and nextGame must be set before this runs, or toString throws
		// NullPointerException. The hash arrays are not written to the body text, which looks like
		// "lastGame=[...];nextGame=[...];".
		StringBuilder sb = new StringBuilder();
		sb.append("lastGame=").append(lastGame.toString()).append(";");
		sb.append("nextGame=").append(nextGame.toString()).append(";");
		return sb.toString();
	}

	public SyncGameDef getLastGame() {
		return lastGame;
	}

	public void setLastGame(SyncGameDef lastGame) {
		this.lastGame = lastGame;
	}

	public SyncGameDef getNextGame() {
		return nextGame;
	}

	public void setNextGame(SyncGameDef nextGame) {
		this.nextGame = nextGame;
	}

	public byte[] getLastGameHash() {
		return lastGameHash;
	}

	public void setLastGameHash(byte[] lastGameHash) {
		this.lastGameHash = lastGameHash;
	}

	public byte[] getNextGameHash() {
		return nextGameHash;
	}

	public void setNextGameHash(byte[] nextGameHash) {
		this.nextGameHash = nextGameHash;
	}	
	
}
