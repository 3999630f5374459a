/*
 * Builds a fixed catalogue once, in the constructor, from hard-coded values and icons loaded
 * through the application's resources. Every package goes into a map keyed by sku, but only the
 * real-currency gold packages also go into the ordered list, so silver can be found by sku yet is
 * absent from getPackages and getSkuList.
 */
package com.fenlezo.wordpursuit.shop;

import android.content.res.Resources;

import com.fenlezo.wordpursuit.app.R;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.message.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shop {
	public static String SILVER_SKU = "SILVER_SKU";
	
	protected static final String TAG = "wp.shop";

	/**
	 * Insertion order is display order, cheapest gold package first.
	 */
	List<SellPackage> packages = new ArrayList<SellPackage>();
	/**
	 * A later package with an existing sku would replace the earlier one.
	 */
	Map<String, SellPackage> packageMap = new HashMap<String, SellPackage>();
	SellPackage pack;
	WordPursuitApplication application;
	
	public Shop(WordPursuitApplication application){
		this.application = application;
		Resources res = application.getResources();
		// silver is bought with gold, so it is mapped but not listed with the real-currency packages
		SellPackage pack = new SellPackage(SILVER_SKU, "A Bag of Silver", "(30 silver coins)", 
				30, Item.SILVER_COIN, 1, PriceUnit.GOLD_COIN, res.getDrawable(R.drawable.icon_shop_bag_of_silver));
		packageMap.put(pack.sku, pack);
		
		pack = new SellPackage("gold004", "Pieces of Gold", "(4 gold coins)", 
				4, Item.GOLD_COIN, 1.25, PriceUnit.REAL_CURRENCY, res.getDrawable(R.drawable.icon_shop_pieces_of_gold));
		packages.add(pack);
		packageMap.put(pack.sku, pack);
		
		pack = new SellPackage("gold010", "A Stack of Gold", "(10 gold coins) \n10% discounts", 
				10, Item.GOLD_COIN, 2.25, PriceUnit.REAL_CURRENCY, res.getDrawable(R.drawable.icon_shop_stack_of_gold));
		packages.add(pack);
		packageMap.put(pack.sku, pack);

		pack = new SellPackage("gold030", "A Bag of Gold", "(30 gold coins) \n20% discounts", 
				30, Item.GOLD_COIN, 5.99, PriceUnit.REAL_CURRENCY, res.getDrawable(R.drawable.icon_shop_bag_of_gold));
		packages.add(pack);
		packageMap.put(pack.sku, pack);
		
		// Per coin this costs 17.49 / 100 ≈ 0.175, against 1.25 / 4 ≈ 0.31 for gold004.
		pack = new SellPackage("gold100", "A Pot of Gold", "(100 gold coins) \n30% discounts", 
				100, Item.GOLD_COIN, 17.49, PriceUnit.REAL_CURRENCY, res.getDrawable(R.drawable.icon_shop_pot_of_gold));
		packages.add(pack);
		packageMap.put(pack.sku, pack);
	}

	public List<SellPackage> getPackages() {
		// Returns the live list, so a caller's changes alter the catalogue.
		return packages;
	}
	
	public List<String> getSkuList(){
		List<String> skuList = new ArrayList<String>();
		for (SellPackage pack : packages){
			// Filters by unit rather than copying the list; every listed package currently passes.
			if (pack.priceUnit == PriceUnit.REAL_CURRENCY)
				skuList.add(pack.sku);
		}
		
		return skuList;
	}
    
	public SellPackage getPackage(String sku) {
		// Null for an unknown sku.
		return packageMap.get(sku);
	}	
}
