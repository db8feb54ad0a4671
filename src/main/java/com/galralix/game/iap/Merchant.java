/*
 * Defines the store contract. It provides integer result codes, product identifier strings, and
 * calls to start the store, load and query inventory, buy and consume items, and register a
 * MerchantListener. purchase reports its outcome as an int and may throw.
 */
package com.galralix.game.iap;

public interface Merchant {

	// Basic results
	int RESULT_OK = 1;
	int RESULT_ALREADY_PURCHASED = 2;
	int RESULT_ERROR = 3;
	int RESULT_STORE_IS_BUSY = 4;
	// Failure codes
	int RESULT_BILLING_UNAVAILABLE = 5;
	int RESULT_DEVELOPER_ERROR = 6;
	int RESULT_ITEM_NOT_OWNED = 7;
	int RESULT_ITEM_UNAVAILABLE = 8;
	int RESULT_USER_CANCELED = 9;

	/**
	 * Product identifiers. The sku parameters of checkInventory, purchase and consume take strings
	 * of this form.
	 */
	public static final String DISABLE_ADS_SKU = "disable_ads";	
	public static final String GOLD_CHEST_SKU = "gold_chest";	
	public static final String STARTER_PACK_SKU = "starter_pack";
	public static final String SUMMONING_SCROLL_SKU = "summoning_scroll";
	public static final String RARE_UNIT_PACK_SKU = "rare_unit_pack";
	public static final String HEAL_POTION_PACK_SKU = "heal_potion_pack";
			
	public void init();
	public boolean isStoreReady();
	public void loadInventory();
	public boolean isInventoryLoaded();
	public boolean checkInventory(String sku);
	public int purchase(String sku) throws Exception;
	public void consume(String sku);
	public void setMerchantListener(MerchantListener listener);
	public void storeInitialized();
	 
}
