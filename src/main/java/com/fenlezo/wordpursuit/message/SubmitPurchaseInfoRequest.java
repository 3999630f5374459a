/*
 * Request to the "submitPurchaseInfo" path reporting a purchase: order ID, SKU, developer payload,
 * the resulting gold coin balance, and a purchase response code with its message. getBodyString
 * writes all six fields as key=value; pairs in the order they are declared. Each field has a plain
 * getter and setter.
 */
package com.fenlezo.wordpursuit.message;

public class SubmitPurchaseInfoRequest extends Request
{
	String orderId;
	String sku;
	String developerPayload;
	int    goldCoinBalance;
	/**
	 * Stored as a plain int code; this class gives it no meaning or range.
	 */
	int    purchaseResponse;
	String purchaseMessage;

	// ---------------------------------------------------------------------------
	public SubmitPurchaseInfoRequest() 
	{
		servletPath = "submitPurchaseInfo";
	}

	@Override
	protected String getBodyString() 
	{
		StringBuilder sb = new StringBuilder();
		
		// This text is hashed through Request, so the key names and their order are part of the
		// signed form. An unset string field is written as the text null, for example
		// orderId=null;, and unset ints as 0.
		sb.append("orderId=").append(this.orderId).append(";");
		sb.append("sku=").append(this.sku).append(";");
		sb.append("developerPayload=").append(this.developerPayload).append(";");
		sb.append("goldCoinBalance=").append(this.goldCoinBalance).append(";");
		sb.append("purchaseResponse=").append(this.purchaseResponse).append(";");
		sb.append("purchaseMessage=").append(this.purchaseMessage).append(";");
		
		return sb.toString();  
	}

	public String getOrderId() 
	{
		return orderId;
	}

	public void setOrderId(String orderId) 
	{
		this.orderId = orderId;
	}

	public String getSku() 
	{
		return sku;
	}

	public void setSku(String sku) 
	{
		this.sku = sku;
	}


	public String getDeveloperPayload() 
	{
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) 
	{
		this.developerPayload = developerPayload;
	}

	public int getGoldCoinBalance() 
	{
		return goldCoinBalance;
	}

	public void setGoldCoinBalance(int goldCoinBalance) 
	{
		this.goldCoinBalance = goldCoinBalance;
	}

	public int getPurchaseResponse() 
	{
		return purchaseResponse;
	}

	public void setPurchaseResponse(int purchaseResponse) 
	{
		this.purchaseResponse = purchaseResponse;
	}

	public String getPurchaseMessage() 
	{
		return purchaseMessage;
	}

	public void setPurchaseMessage(String purchaseMessage) 
	{
		this.purchaseMessage = purchaseMessage;
	}
}
