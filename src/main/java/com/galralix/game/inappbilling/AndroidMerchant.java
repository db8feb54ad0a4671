package com.galralix.game.inappbilling;

import com.badlogic.gdx.Gdx;
import com.galralix.game.AndroidLauncher;
import com.galralix.game.iap.Merchant;
import com.galralix.game.iap.MerchantListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The Play store merchant. Store answers arrive on Android's thread and reach the listener on the
 * game's thread. Packs are consumed right after purchase and granted when the consume finishes;
 * the starter pack and disable_ads stay owned and are granted when the purchase finishes.
 */
public class AndroidMerchant implements Merchant {

	private static final int PURCHASE_REQUEST = 10001;

	private AndroidLauncher launcher;
	private BillingHelper mHelper;
	private MerchantListener listener;
	private boolean storeReady = false;
	private boolean inventoryLoaded = false;
	private Set<String> inventory = new HashSet<String>();

	public AndroidMerchant(AndroidLauncher launcher) {
		this.launcher = launcher;
		mHelper = new BillingHelper(launcher);
	}

	@Override
	public void init() {
		mHelper.startSetup(new BillingHelper.Listener() {
			@Override
			public void finished(int result, String sku) {
				storeReady = result == RESULT_OK;
				if (storeReady) {
					storeInitialized();
				}
			}
		});
	}

	@Override
	public boolean isStoreReady() {
		return storeReady;
	}

	@Override
	public void loadInventory() {
		inventory = mHelper.queryInventory();
		inventoryLoaded = true;
		tell(new Runnable() {
			@Override
			public void run() {
				listener.inventoryLoaded();
			}
		});
	}

	@Override
	public boolean isInventoryLoaded() {
		return inventoryLoaded;
	}

	@Override
	public boolean checkInventory(String sku) {
		return inventory.contains(sku);
	}

	/**
	 * Starts the store's purchase flow; its outcome comes through purchaseFinished.
	 */
	@Override
	public int purchase(String sku) throws Exception {
		if (!storeReady) {
			return RESULT_BILLING_UNAVAILABLE;
		}
		mHelper.launchPurchaseFlow(launcher, sku, PURCHASE_REQUEST, new BillingHelper.Listener() {
			@Override
			public void finished(final int result, final String sku) {
				if (result == RESULT_OK) {
					inventory.add(sku);
				}
				tell(new Runnable() {
					@Override
					public void run() {
						listener.purchaseFinished(sku, result, "");
					}
				});
				if (result == RESULT_OK && !STARTER_PACK_SKU.equals(sku) && !DISABLE_ADS_SKU.equals(sku)) {
					consume(sku);
				}
			}
		});
		return RESULT_OK;
	}

	@Override
	public void consume(String sku) {
		mHelper.consume(sku, new BillingHelper.Listener() {
			@Override
			public void finished(final int result, final String sku) {
				if (result == RESULT_OK) {
					inventory.remove(sku);
				}
				tell(new Runnable() {
					@Override
					public void run() {
						listener.consumeFinished(result, sku, "");
					}
				});
			}
		});
	}

	@Override
	public void setMerchantListener(MerchantListener listener) {
		this.listener = listener;
	}

	@Override
	public void storeInitialized() {
		tell(new Runnable() {
			@Override
			public void run() {
				listener.storeInitialized();
			}
		});
	}

	/**
	 * Runs a listener call on the game's thread, if a listener is set by then.
	 */
	private void tell(final Runnable call) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					call.run();
				}
			}
		});
	}

	public BillingHelper getmHelper() {
		return mHelper;
	}
}
