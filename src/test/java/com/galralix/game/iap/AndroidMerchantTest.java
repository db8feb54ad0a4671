package com.galralix.game.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galralix.game.AndroidHost;
import com.galralix.game.AndroidLauncher;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.inappbilling.BillingHelper;
import com.galralix.game.item.ItemType;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidHost.ShadowAndroidGraphics.class, AndroidHost.ShadowGLES20.class })
public class AndroidMerchantTest {

	private static void setPaid(boolean paid) throws Exception {
		Field field = BillingHelper.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	@After
	public void unpaid() throws Exception {
		setPaid(false);
	}

	/**
	 * Only a test can make the billing stand-in take payment: a paid pack is consumed and then
	 * granted.
	 */
	@Test
	public void paidPackIsConsumedThenGranted() throws Exception {
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		AndroidHost.frame();
		WarMageGame game = WarMageGame.getInstance();
		RealShopScreen shop = game.getScreenManager().getRealShopScreen();
		game.setScreen(shop);
		AndroidHost.frame();
		int scrolls = Player.getInstance().getItemBag().getItemQuantity(ItemType.SUMMONING_SCROLL);

		setPaid(true);
		shop.parentCheckFinished(true, Merchant.SUMMONING_SCROLL_SKU);
		AndroidHost.frame();
		assertEquals(scrolls + 1, Player.getInstance().getItemBag().getItemQuantity(ItemType.SUMMONING_SCROLL));
		assertFalse(game.getMerchant().checkInventory(Merchant.SUMMONING_SCROLL_SKU));
	}
}
