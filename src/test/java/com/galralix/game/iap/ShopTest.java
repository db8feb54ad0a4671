/*
 * Drives the Android shop end to end under Robolectric with shadowed graphics. Menu clicks open
 * the shop, then the age check, the billing result, the promo frame and a paid purchase are each
 * checked against the gold, bag and scroll counts taken on entry. Private frames and the billing
 * flag are reached by reflection.
 */
package com.galralix.game.iap;

import com.galralix.game.GdxTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.AndroidHost;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.ParentZoneFrame;
import com.galralix.game.gui.PromoFrame;
import com.galralix.game.inappbilling.BillingHelper;
import com.galralix.game.item.ItemType;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shop, reached from the world map's menu on Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidHost.ShadowAndroidGraphics.class, AndroidHost.ShadowGLES20.class })
public class ShopTest {

	@Test
	public void shopAsksTheAgeRefusesAWrongCodeAndGrantsOnlyWhatIsPaid() throws Exception {
		AndroidHost.newRandomMap();
		WarMageGame game = WarMageGame.getInstance();

		// The menu strip opens in 20 frames; Shop is its first row.
		AndroidHost.click(game, 730, 455);
		for (int i = 0; i < 20; i++) {
			AndroidHost.frame();
		}
		AndroidHost.click(game, 730, 200);
		assertTrue(game.getScreen() instanceof RealShopScreen);
		RealShopScreen shop = (RealShopScreen) game.getScreen();
		// These baselines let the later checks compare differences, so the random map's starting
		// stock does not matter.
		int gold = Player.getInstance().getGold().intValue();
		int bagSize = Player.getInstance().getItemBag().size();
		int scrolls = Player.getInstance().getItemBag().getItemQuantity(ItemType.SUMMONING_SCROLL);

		// Purchase of the starter pack: the age question; 10 is never the sum.
		AndroidHost.click(game, 280, 150);
		ParentZoneFrame parentFrame = (ParentZoneFrame) GdxTestSupport.field(shop, RealShopScreen.class, "parentFrame");
		assertTrue(parentFrame.isEnabled());
		// Confirming with the answer left untouched must be refused.
		parentFrame.okButtonClick();
		assertTrue(GdxTestSupport.dialogText(game).contains("Please try again."));

		AndroidHost.click(game, 280, 150);
		int sum = (Integer) GdxTestSupport.field(parentFrame, ParentZoneFrame.class, "random1")
				+ (Integer) GdxTestSupport.field(parentFrame, ParentZoneFrame.class, "random2");
		// The answer starts at 10, and the loop calls withinBounds at 575,150 sum − 10 times; with
		// random1 = 6 and random2 = 7 that is three calls, ending on 13.
		for (int i = 10; i < sum; i++) {
			parentFrame.withinBounds(575, 150);
		}
		parentFrame.okButtonClick();
		AndroidHost.frame();
		// The billing flag is still false, so the purchase comes back cancelled and neither gold
		// nor bag may change.
		assertTrue(GdxTestSupport.dialogText(game).contains("RESULT_USER_CANCELED"));
		assertEquals(gold, Player.getInstance().getGold().intValue());
		assertEquals(bagSize, Player.getInstance().getItemBag().size());

		// A wrong promo code.
		AndroidHost.click(game, 600, 440);
		PromoFrame promoFrame = (PromoFrame) GdxTestSupport.field(shop, RealShopScreen.class, "promoFrame");
		assertTrue(promoFrame.isEnabled());
		GdxTestSupport.type("ABCD\n");
		assertEquals(true, GdxTestSupport.field(promoFrame, PromoFrame.class, "displayBadCode"));
		AndroidHost.click(game, 600, 440);

		// Only a test can make the billing stand-in take payment: a paid scroll is consumed, then
		// granted.
		Field paid = BillingHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		// The flag is static, so finally puts it back even if the click throws; otherwise later
		// tests in the same run would also be paid.
		paid.set(null, true);
		try {
			AndroidHost.click(game, 280, 350);
			AndroidHost.frame();
		} finally {
			paid.set(null, false);
		}
		assertEquals(1, Player.getInstance().getItemBag().getItemQuantity(ItemType.SUMMONING_SCROLL) - scrolls);
	}
}
