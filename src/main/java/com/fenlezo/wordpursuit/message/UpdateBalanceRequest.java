package com.fenlezo.wordpursuit.message;

/**
 * A request that reports the silver and gold coin balances under the servletPath "updateBalance".
 */
public class UpdateBalanceRequest extends Request {
	
	int silverCoinBalance;
	int goldCoinBalance;
	
	public UpdateBalanceRequest(){
		this.servletPath = "updateBalance";
	}

	public int getSilverCoinBalance() {
		return silverCoinBalance;
	}

	public void setSilverCoinBalance(int silverCoinBalance) {
		this.silverCoinBalance = silverCoinBalance;
	}

	public int getGoldCoinBalance() {
		return goldCoinBalance;
	}

	public void setGoldCoinBalance(int goldCoinBalance) {
		this.goldCoinBalance = goldCoinBalance;
	}

	@Override
	protected String getBodyString() {
		// Each label is followed directly by its number. For example, 120 silver coins and 3 gold
		// coins give "silverCoinBalance120;goldCoinBalance3;".
		StringBuilder sb = new StringBuilder();

		sb.append("silverCoinBalance").append(silverCoinBalance).append(";");
		sb.append("goldCoinBalance").append(goldCoinBalance).append(";");
		
		return sb.toString();
	}
	
}
