package com.fenlezo.wordpursuit.util;

/** Test-only switch of the billing stand-in: paid, or back to not paid with nothing owned. */
public class Billing {
	public static void setPaid(boolean paid) {
		IabHelper.paid = paid;
		IabHelper.owned.clear();
	}
}
