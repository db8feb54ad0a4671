package com.galralix.game.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galralix.game.iap.Merchant;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play billing service and its helper. The store answers, but nobody pays: a
 * purchase flow ends unpaid (user cancelled), nothing is owned and nothing can be consumed.
 * Results use the Merchant result codes.
 */
public class BillingHelper {

	public interface Listener {
		void finished(int result, String sku);
	}

	/**
	 * Never set by the game: a test may set it to see a paid purchase.
	 */
	private static boolean paid = false;

	private Set<String> owned = new HashSet<String>();
	private int pendingRequestCode = -1;
	private String pendingSku;
	private Listener pendingListener;

	public BillingHelper(Context context) {
	}

	public void startSetup(Listener listener) {
		listener.finished(Merchant.RESULT_OK, null);
	}

	public Set<String> queryInventory() {
		return new HashSet<String>(owned);
	}

	/**
	 * The store's purchase screen returns at once through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, Listener listener) {
		pendingRequestCode = requestCode;
		pendingSku = sku;
		pendingListener = listener;
		handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/**
	 * True when the result belongs to a purchase flow of this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != pendingRequestCode || pendingListener == null) {
			return false;
		}
		Listener listener = pendingListener;
		pendingListener = null;
		pendingRequestCode = -1;
		if (resultCode == Activity.RESULT_OK) {
			owned.add(pendingSku);
			listener.finished(Merchant.RESULT_OK, pendingSku);
		} else {
			listener.finished(Merchant.RESULT_USER_CANCELED, pendingSku);
		}
		return true;
	}

	public void consume(String sku, Listener listener) {
		listener.finished(owned.remove(sku) ? Merchant.RESULT_OK : Merchant.RESULT_ITEM_NOT_OWNED, sku);
	}
}
