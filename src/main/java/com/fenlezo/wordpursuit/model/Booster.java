/*
 * The four boosters, each with a price, the currency it is paid in and the sound it plays.
 * BoosterManager reads getUnit to choose between deducting silver or gold, so SWAPPER costs 1 gold
 * coin while the other three cost 10, 30 or 100 silver coins.
 */
package com.fenlezo.wordpursuit.model;

import com.fenlezo.wordpursuit.app.SoundManager;
import com.fenlezo.wordpursuit.shop.PriceUnit;

public enum Booster {
	HAMMER(10, PriceUnit.SILVER_COIN, SoundManager.Sound.CRACK), 
	BOMB(30, PriceUnit.SILVER_COIN, SoundManager.Sound.BOOM), 
	NUKE(100, PriceUnit.SILVER_COIN, SoundManager.Sound.BIG_BOOM), 
	SWAPPER(1, PriceUnit.GOLD_COIN, SoundManager.Sound.CHIME);
	

	int price;
	PriceUnit unit;
	SoundManager.Sound sound;
	
	private Booster(int price, PriceUnit unit, SoundManager.Sound sound){
		this.price = price;
		this.unit = unit;
		this.sound = sound;
	}
	
	public int getPrice(){
		return price;
	}
	
	public SoundManager.Sound getSound(){
		return sound;
	}
	
	public PriceUnit getUnit(){
		return unit;
	}
}
