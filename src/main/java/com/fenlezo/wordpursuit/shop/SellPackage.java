/*
 * Plain data holder for one shop offer: how many of which Item it gives, its price and unit,
 * display text and icon, and the sku it is looked up by.
 */
package com.fenlezo.wordpursuit.shop;

import android.graphics.drawable.Drawable;

import com.fenlezo.wordpursuit.message.Item;

public class SellPackage {
	public String packageName;
	public String description;
	public int itemCount;
	public Item item;
	public double price;
	public PriceUnit priceUnit;
	public Drawable icon;
	public String sku;
	
	/**
	 * Takes sku first, unlike the field order.
	 */
	public SellPackage(String sku, String packageName,
			String description, int itemCount, Item item, double price,
			PriceUnit priceUnit, Drawable icon) {
		super();
		this.packageName = packageName;
		this.description = description;
		this.itemCount = itemCount;
		this.item = item;
		this.price = price;
		this.priceUnit = priceUnit;
		this.icon = icon;
		this.sku = sku;
	}
}
