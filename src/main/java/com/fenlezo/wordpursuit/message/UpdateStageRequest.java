package com.fenlezo.wordpursuit.message;

/**
 * A request that reports one stage's ID, paid flag and acquired key count under the servletPath
 * "updateStage".
 */
public class UpdateStageRequest extends Request {
	
	int stageID;
	boolean paid;
	int acquiredKeys;
	
	public UpdateStageRequest(){
		this.servletPath = "updateStage";
	}

	public int getStageID() {
		return stageID;
	}

	public void setStageID(int stageID) {
		this.stageID = stageID;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public int getAcquiredKeys() {
		return acquiredKeys;
	}

	public void setAcquiredKeys(int acquiredKeys) {
		this.acquiredKeys = acquiredKeys;
	}

	@Override
	protected String getBodyString() {
		// Each label is followed directly by its value. For example, stage 4, paid, with 2 keys
		// gives "stageID4;paidtrue;acquiredKeys2;".
		StringBuilder sb = new StringBuilder();

		sb.append("stageID").append(stageID).append(";");
		sb.append("paid").append(paid).append(";");
		sb.append("acquiredKeys").append(acquiredKeys).append(";");
		
		return sb.toString();
	}
	
}
