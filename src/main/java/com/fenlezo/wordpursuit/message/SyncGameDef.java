package com.fenlezo.wordpursuit.message;

import java.io.Serializable;

/**
 * A serializable description of one sync game: its start time, its grid size, a target type and a
 * string of tile probabilities.
 */
public class SyncGameDef implements Serializable{
	private static final long serialVersionUID = 1L;
	public long startTime;
	public int rowCount;
	public int columnCount;
	public String targetType;
	public String tileProbabilitiesString;
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[startTime=").append(startTime).append(";");
		sb.append("row=").append(rowCount).append(";");
		sb.append("col=").append(columnCount).append(";");
		sb.append("target=").append(targetType).append("]");
		return sb.toString();
	}
}
