/*
 * Lists the three currencies a shop package can be priced in.
 */
package com.fenlezo.wordpursuit.shop;

public enum PriceUnit {
	SILVER_COIN, GOLD_COIN, REAL_CURRENCY
}
