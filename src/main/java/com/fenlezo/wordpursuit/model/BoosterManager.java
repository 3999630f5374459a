package com.fenlezo.wordpursuit.model;

import android.util.Log;

import com.fenlezo.wordpursuit.app.WordPursuitApplication;
import com.fenlezo.wordpursuit.shop.PriceUnit;

public class BoosterManager {
	private static final String TAG = "wp.Booster";
	
	WordPursuitApplication application = WordPursuitApplication.getInstance();

	public boolean isEquipped(Booster booster){
		// A booster counts as equipped while its "BOOSTER.<NAME>" setting is true. An unset key
		// means not equipped.
		return application.settings.getBoolean("BOOSTER." + booster.toString(), false);
	}
	
	/***
	 * attempt to purchase booster
	 * @param booster
	 * @return: true, if purchase is successful. false if booster already equipped or not enough money
	 */
	public boolean equip(Booster booster){
		boolean success = false;
		if(isEquipped(booster)){
			//Booster already equipped
			Log.d(TAG, "equip: already equipped");
		}
		else{
			// Any unit other than SILVER_COIN is charged in gold.
			if(booster.getUnit() == PriceUnit.SILVER_COIN){
				success = application.deductSilverCoin(booster.getPrice());
			}
			else{
				success = application.deductGoldCoin(booster.getPrice());
			}
			if(success){
				Log.d(TAG, "equip: equip success");
				// The flag is set only after the deduction succeeds, so a failed payment leaves
				// the booster unequipped.
				application.settings.edit().putBoolean("BOOSTER." + booster.toString(), true).commit();
			}
			else{
				Log.d(TAG, "equip: not enough coin");
			}
		}	
		
		return success;
	}
	
	/***
	 * attempt to use equipped booster
	 * @param booster
	 * @return: true, if success. false if not equipped
	 */
	public boolean consume(Booster booster){
		boolean isEquipped = isEquipped(booster);
		if(isEquipped){
			Log.d(TAG, "equip: Booster used: " + booster);
			// Unequips first, then increments the usage count read by achievement streams, e.g.
			// HAMMER_COUNT.
			application.settings.edit().putBoolean("BOOSTER." + booster.toString(), false).commit();
			//increase counter
			int boosterCount = application.settings.getInt(booster.toString() + "_COUNT", 0);
			boosterCount ++;
			application.settings.edit().putInt(booster.toString() + "_COUNT", boosterCount).commit();
		}
		else{
			Log.d(TAG, "equip: Booster not equipped: " + booster);
		}
		
		return isEquipped;
	}
}
