/*
 * Callbacks registered through Merchant.setMerchantListener. purchaseFinished and consumeFinished
 * take item and result in opposite order.
 */
package com.galralix.game.iap;

public interface MerchantListener {

	public void purchaseFinished(String item, int result, String price);
	public void consumeFinished(int result, String item, String price);
	public void inventoryLoaded();
	public void storeInitialized();

}
