/*
 * Opens the summoning screen at the squad's starting position and drives it with clicks at fixed
 * positions. One test follows the gold and scroll counts through a summon, a sale, a scroll
 * purchase, the unlock frame and a summon with no scrolls; the other checks that a confirmed sale
 * removes the unit picked before the dialog opened, not one picked while it is showing.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.UnlockFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;

import java.util.List;

import org.junit.Test;

public class SummonTest {

	@Test
	public void summonSellBuyScrollAndChances() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		// The summoning tower stands where the squad starts.
		GdxTestSupport.view(game, player.getSquad().getPos());
		SummonScreen screen = (SummonScreen) game.getScreen();
		int units = player.getUnits().size();
		int scrolls = player.getSummoningScrolls();
		int gold = player.getGold();

		GdxTestSupport.click(game, 600, 440);
		// The test waits just over three seconds of real time, then renders once, and by then the
		// summoned unit has joined the player's units.
		Thread.sleep(3100);
		screen.render(0.1f);
		assertEquals(units + 1, player.getUnits().size());
		assertEquals(scrolls - 1, player.getSummoningScrolls());

		// Sell the summoned unit, confirmed.
		GdxTestSupport.click(game, 210, 440);
		GdxTestSupport.click(game, 330, 280);
		assertEquals(units, player.getUnits().size());
		// Selling the summoned unit pays 100 gold.
		assertEquals(gold + 100, (int) player.getGold());

		// Buy a scroll, confirmed.
		GdxTestSupport.click(game, 470, 440);
		GdxTestSupport.click(game, 330, 280);
		assertEquals(scrolls, player.getSummoningScrolls());
		// Buying the scroll costs 1000: gold + 100 - 1000 = gold - 900, and the scroll spent on
		// the summon is replaced.
		assertEquals(gold - 900, (int) player.getGold());

		GdxTestSupport.click(game, 340, 440);
		assertTrue(((UnlockFrame) GdxTestSupport.field(screen, SummonScreen.class, "unlockFrame")).isEnabled());

		// Every scroll is removed from the bag, so the next Summon click is refused with the
		// dialog and adds no unit.
		player.getItemBag().decQuantity(ItemType.SUMMONING_SCROLL, scrolls);
		GdxTestSupport.click(game, 340, 440);
		GdxTestSupport.click(game, 600, 440);
		assertEquals("Not enough summoning scrolls.",
				((List<?>) GdxTestSupport.messages(screen.getDialog())).get(0));
		assertEquals(units, player.getUnits().size());
	}

	@Test
	public void sellConfirmSellsTheUnitNamedInTheDialog() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		GdxTestSupport.view(game, player.getSquad().getPos());
		// The summon ensures the strip has units at index 0 and 1 for the sale below.
		GdxTestSupport.click(game, 600, 440); // Summon, so there are at least two units
		Thread.sleep(3100);
		game.getScreen().render(0.1f);
		int units = player.getUnits().size();
		int gold = player.getGold();
		Unit sold = player.getUnits().get(0);
		Unit kept = player.getUnits().get(1);

		// Sell the first unit, then pick the second on the strip before confirming.
		GdxTestSupport.click(game, 120, 60);
		GdxTestSupport.click(game, 210, 440);
		GdxTestSupport.click(game, 180, 60);
		// The sale follows the unit selected when Sell was clicked, so picking index 1 while the
		// dialog is up does not change what is sold.
		GdxTestSupport.click(game, 330, 280);
		assertEquals(units - 1, player.getUnits().size());
		assertFalse(player.getUnits().contains(sold));
		assertTrue(player.getUnits().contains(kept));
		assertEquals(gold + 100, (int) player.getGold());
	}
}
