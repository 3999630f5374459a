/*
 * Shows the in-game store, with silver and gold balances in the header, one entry per sell package
 * and an ad banner. onCreate starts in-app billing setup, and on success it queries the inventory
 * for the shop's SKU list. mQueryFinishedListener stores that inventory and calls initShop, which
 * builds the entries; their real-currency prices are read from the inventory. Each entry's
 * BuyClickListener either trades gold for silver locally or launches the billing purchase flow.
 * mPurchaseFinishedListener then consumes a successful purchase, with consumePurchase crediting
 * the gold, and in both outcomes it submits the purchase details through serverAgent, whose
 * replies arrive at onResponse and onException.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.ServerCallback;
import com.fenlezo.wordpursuit.shop.PriceUnit;
import com.fenlezo.wordpursuit.shop.SellPackage;
import com.fenlezo.wordpursuit.shop.Shop;
import com.fenlezo.wordpursuit.util.IabHelper;
import com.fenlezo.wordpursuit.util.IabResult;
import com.fenlezo.wordpursuit.util.Inventory;
import com.fenlezo.wordpursuit.util.Purchase;
import com.fenlezo.wordpursuit.util.SkuDetails;

import java.util.List;

public class ShopActivity extends Activity implements ServerCallback {
	
	private final static String TAG = "wp.Shop";
	
    /**
     * Request code passed to launchPurchaseFlow; the billing result comes back through
     * onActivityResult, where mHelper.handleActivityResult picks it out by this code.
     */
    private final static int RC_REQUEST = 1001;
    
	/**
	 * Billing helper created in onCreate, then disposed and set to null in onDestroy, after which
	 * onActivityResult returns early.
	 */
	IabHelper mHelper;
	/**
	 * Created on the UI thread in onCreate; consumePurchase posts its header and toast updates
	 * through it.
	 */
	Handler handler;
	WordPursuitApplication application;
	
	Shop shop;
	ServerAgent serverAgent;
	/**
	 * Null until the inventory query succeeds; createShopEntry reads real-currency prices from it.
	 */
	Inventory inventory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_shop);
		
		application = (WordPursuitApplication) getApplication();
		handler = new Handler();
		shop = new Shop(application);
		// This activity is passed as the ServerCallback, so results of the purchase-info
		// submission arrive at onResponse and onException.
		serverAgent = new ServerAgent(this);

		String base64EncodedPublicKey = application.getPublicKey();
		
    	// Shown while billing setup and the inventory query run; hidden below if setup fails,
    	// otherwise by mQueryFinishedListener.
    	final View progressBar = findViewById(R.id.progressBar1);
    	progressBar.setVisibility(View.VISIBLE);
		
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) 
		   {
		       if (result.isSuccess()) 
		          {
		    	      Log.d(TAG, "Hooray, IAB is fully set up!: " + result); 
		    	      
		    	      List<String> skuList = shop.getSkuList();
		    	      for (String sku : skuList){
		    	    	  Log.d(TAG, sku);
		    	    	  } 
		    	      // The true argument asks for product details along with the owned items,
		    	      // which is where the price text of each entry comes from.
		    	      mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
		          }
		          else
		          {
		             Log.d(TAG, "Problem setting up In-app Billing: " + result);
		             Toast.makeText(ShopActivity.this, "Unable to access the online store", Toast.LENGTH_LONG).show();
		             progressBar.setVisibility(View.GONE);
		         }   
		      }
		});
		
		// initialize the basic silver coin purchase section
		LinearLayout layout = (LinearLayout) findViewById(R.id.sellItemContainer);
        // Only the silver coin package gets an entry at this point; initShop appends an entry for
        // each package in shop.getPackages() after the inventory query succeeds.
        View entry = createShopEntry(shop.getPackage(Shop.SILVER_SKU));
        
        layout.addView(entry);
        
        // initialize the ad banner
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}

	/**
	 * Called from mQueryFinishedListener only after inventory has been set, so real-currency
	 * entries can look up their prices; hides the progress bar and appends the entries to the same
	 * container.
	 */
	private void initShop(){
		
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.sellItemContainer);
        
        for (SellPackage pack : shop.getPackages()){
        	View entry = createShopEntry(pack);
        	layout.addView(entry);
        } 
	}
	
	/**
	 * Inflates one sell-item row and fills in its name, description and icon. Real-currency
	 * packages hide the price-unit icon and show the store's formatted price, or an empty string
	 * when the inventory has no details for the SKU. Other packages show the price truncated to an
	 * int, so a price of 5.0 shows as "5". The row's buy button gets a BuyClickListener bound to
	 * this package.
	 */
	private View createShopEntry(SellPackage pack){
    	View entry = getLayoutInflater().inflate(R.layout.entry_sell_item, null);
    	
    	((TextView)entry.findViewById(R.id.txtItemName)).setText(pack.packageName);
    	((TextView)entry.findViewById(R.id.txtItemDesc)).setText(pack.description);
    	
        ImageView imgSellItem = ((ImageView)entry.findViewById(R.id.imgSellItem));
        imgSellItem.setImageDrawable(pack.icon);
        
        ImageView imgPriceUnit = ((ImageView)entry.findViewById(R.id.imgPriceUnit));
        if (pack.priceUnit == PriceUnit.REAL_CURRENCY){
        	imgPriceUnit.setVisibility(View.GONE);
        	
        	SkuDetails details = inventory.getSkuDetails(pack.sku);
        	String price = details == null ? "" : details.getPrice();
        	 
        	((TextView)entry.findViewById(R.id.txtPrice)).setText(price);
        } else {
        	((TextView)entry.findViewById(R.id.txtPrice)).setText(((int)pack.price)+"");
        }
                    
        BuyClickListener listener = new BuyClickListener(pack);
        View buyButton = entry.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(listener);
        
        return entry;
	}
		
	@Override
	public void onStart() {
		// Balances are redrawn each time the activity becomes visible, with the same text
		// refreshHeader sets.
		super.onStart();
		
		((TextView)findViewById(R.id.txtCoin)).setText(application.getSilverCoinBalance()+"");
        ((TextView)findViewById(R.id.txtPaperBill)).setText(application.getGoldCoinBalance()+"");
    }	
	
	@Override
	public void finish() {
		// The starting activity always gets RESULT_OK when the shop closes, whether or not
		// anything was bought.
		setResult(RESULT_OK);
		
		super.finish();
	}

	@Override
	   public void onDestroy() {
	      super.onDestroy();
	      
	      // Releases the billing connection; the field is nulled so a late onActivityResult does
	      // nothing.
	      if (mHelper != null) mHelper.dispose();
	      mHelper = null;
	   }
	
    /**
     * Called after a balance changes, from the buy click handler and from the consume callback.
     */
    private void refreshHeader(){
    	 ((TextView)findViewById(R.id.txtCoin)).setText(application.getSilverCoinBalance()+"");
         ((TextView)findViewById(R.id.txtPaperBill)).setText(application.getGoldCoinBalance()+"");
    }
	    
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

	      // Pass on the activity result to the helper for handling
	      if (mHelper==null) return;
	      
	      // The purchase flow started with RC_REQUEST returns here; the helper consumes that
	      // result and calls mPurchaseFinishedListener, and anything it does not claim falls
	      // through to the default handling.
	      if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	         // not handled, so handle it ourselves (here's where you'd
	         // perform any handling of activity results not related to in-app
	         // billing...
	         super.onActivityResult(requestCode, resultCode, data);
	      }
	      else {
	         Log.d(TAG, "onActivityResult handled by IABUtil.");
	      }
	   }

	   /**
	    * Receives the inventory query result and hides the progress bar in every case. On failure
	    * it shows a toast and returns, leaving inventory null and adding no further entries. On
	    * success it stores the inventory, logs the details of the gold005 SKU when present, then
	    * builds the entries with initShop.
	    */
	   IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
	   {
	      @Override
	      public void onQueryInventoryFinished(IabResult result, Inventory inv)
	      {
	    	  findViewById(R.id.progressBar1).setVisibility(View.GONE);
	    	  
	         // Is it a failure?
	         if (result.isFailure()) {
	            Log.d(TAG, "query failed: " + result);
	            Toast.makeText(ShopActivity.this, "Unable to retrieve sellable items", Toast.LENGTH_LONG).show();
	            
	            return;
	         }
	         else {
	            Log.d(TAG, "query success: " + result);
	         }

	         // Update the UI
	         ShopActivity.this.inventory = inv;
	         SkuDetails skud = ShopActivity.this.inventory.getSkuDetails("gold005");
	         if ( skud == null ) {
	            Log.d(TAG, "Skud is null");
	         }
	         else {
	            String itemDesc = skud.getDescription();
	            String itemPrice = skud.getPrice();
	            String itemSku = skud.getSku();
	            String itemTitle = skud.getTitle();
	            String itemType = skud.getType();

	            Log.d(TAG, "Item: " + itemTitle + "|" + itemDesc + "|" + itemSku + "|" +
	                  itemPrice + "|" + itemType + "|");
	         }
	         
	         initShop();
	      }

	   };

	   /**
	    * Consumes a completed purchase so the same SKU can be bought again, and credits gold coins
	    * only once consumption succeeds. The header and toast updates are posted through handler
	    * to the thread that created it. When consumption fails, nothing is credited and the player
	    * is asked to restart.
	    */
	   private void consumePurchase(Purchase purchase){
		   Log.d(TAG, "consumePurchase: " + purchase);

		   IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener()
		   {
		      @Override
		      public void onConsumeFinished(Purchase purchase, IabResult result)
		      {
		         Runnable r;
		         if (result.isSuccess()) {
		            Log.d(TAG, "consume success: " + result);
		            
		            // The purchased SKU selects the package whose itemCount is credited; for
		            // example, itemCount 50 adds 50 gold coins and the toast reads "50 gold coins
		            // added."
		            final SellPackage pack = shop.getPackage(purchase.getSku());
		            application.addGoldCoin(pack.itemCount);
		            
		            r = new Runnable(){
						@Override
						public void run() {
							refreshHeader();
							Toast.makeText(ShopActivity.this, pack.itemCount+" gold coins added.", Toast.LENGTH_LONG).show();
						}
		            };
		         }
		         else {
		            Log.d(TAG, "consume failed: " + result);
		            r = new Runnable(){
						@Override
						public void run() {
							Toast.makeText(ShopActivity.this, "Problems finalizing your purchase. \nPlease restart the application.", Toast.LENGTH_LONG).show();
						}
		            };
		         }
	
		         handler.post(r);
		      }
		   };
		   
		      // Returns at once; the credit happens later in the listener above.
		      mHelper.consumeAsync(purchase, listener);
		   
	   }

	   
		@Override
		public void onResponse(Response resp) {
			Log.d(TAG, "Purchase info submission success: " + resp);
		}
	
		@Override
		public void onException(Request request, Exception e) {
			Log.w(TAG, "onException: " + e);
		}
	
	/**
	 * Click handler for one entry's buy button, bound to its package. Gold-coin packages are paid
	 * locally: the price is truncated to an int and deducted, and on success itemCount silver
	 * coins are added and the header is refreshed, while insufficient gold opens a dialog. Any
	 * other price unit starts the billing purchase flow for the package's SKU.
	 */
	class BuyClickListener implements android.view.View.OnClickListener{

		SellPackage pack;
		
		BuyClickListener(SellPackage inpack){
			this.pack = inpack;
		}
		
		@Override
		public void onClick(View v) {
			Log.i(TAG, "onClick: buying item "+pack.sku);
			if (pack.priceUnit == PriceUnit.GOLD_COIN){
				boolean deducted = application.deductGoldCoin((int)pack.price);
				if (deducted){
					Log.d(TAG, "Buy silver coins: deduct success");
					application.addSilverCoin(pack.itemCount);
					Toast.makeText(ShopActivity.this, "30 Silver coins added", Toast.LENGTH_LONG).show();						
					refreshHeader();
				} else {
					Log.d(TAG, "Buy silver coins: insufficient gold coins");
					
					AlertDialog.Builder insufficientDialogBuilder = new AlertDialog.Builder(ShopActivity.this);
					View dialogView = getLayoutInflater().inflate(R.layout.dialog_insufficient_money, null);
					insufficientDialogBuilder.setView(dialogView);
					insufficientDialogBuilder.setCancelable(true);
					
					// The insufficient-funds dialog has its buy button hidden, so only the close
					// button remains, and that button dismisses it.
					final AlertDialog insufficientDialog = insufficientDialogBuilder.show();
					
					dialogView.findViewById(R.id.btnBuy).setVisibility(View.INVISIBLE);
					dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							insufficientDialog.dismiss();
						}});

				}				
			} else {
				Log.i(TAG, "Buy gold coins: start purchase flow");
				// The developer payload joins the application's install ID, its second ID and the
				// current time, separated by '|'; it is returned with the purchase and forwarded
				// to the server.
				String payload = application.getInstallID()+"|"+application.getFacebookID()+"|"+System.currentTimeMillis();
				mHelper.launchPurchaseFlow(ShopActivity.this, pack.sku, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}
		
	}
	
	/**
	 * Handles the end of the purchase flow. The gold balance is read first, so the server receives
	 * the pre-purchase value even though the credit comes later in consumePurchase. On failure,
	 * sku, orderId and payload stay empty strings. Either way, a request carrying the result's
	 * response code and message is submitted.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	   {
	      public void onIabPurchaseFinished(IabResult result, Purchase info)
	      {
	         Log.d(TAG, "purchase result: " + result);
	         
	         int prevGoldCoinBalance = application.getGoldCoinBalance();
	         String sku = "", orderId = "", developerPayload = "";
	         
	         if (result.isFailure()) {
	            Log.d(TAG, "purchase failed: " + result);
	         	Toast.makeText(ShopActivity.this, "Purchase failed, "	+ " please try again later.", Toast.LENGTH_LONG).show();
	            // Don't need to do anything, prev values are sufficient
	         }
	         else{
	        	 // Consumption starts before the purchase fields are read; the gold is credited in
	        	 // its own callback.
	        	 consumePurchase(info);
	        	 
		         sku = info.getSku();
		         orderId = info.getOrderId();
		         developerPayload = info.getDeveloperPayload();
	         }

	         // Prepare the info to send to server 
	         // Success:
	         //   - purchase item id
	         //   - order id
	         //   - pre-purchase gold coin balance
	         //   - purchase response code
	         //   - purchase response message
	         //   - developer payload
	         // Failure:
	         //   - purchase item id: ""
	         //   - purchase order id: ""
	         //   - pre-purchase gold coin balance
	         //   - purchase response code
	         //   - purchase response message 
	         //   - developer payload: ""

	         Request request = RequestFactory.createSubmitPurchaseInfoRequest(
				orderId, sku, developerPayload, prevGoldCoinBalance, result.getResponse(), result.getMessage());
			 
	         serverAgent.submitAsyncRequest(request);
	      }
	   };


}
