/*
 * Opens a store built from settlement code 13 on the hex left and down of the squad, which must
 * show three unit offers. The cheapest offer is bought, checking gold and the shrinking offer
 * list. Gold is then cut to one below the next offer's price to get a refusal. Finally, back on
 * the world map with the refresh time moved into the past, 50 frames must bring three offers that
 * share no unit with the old ones.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MercenaryStoreTest {

	@Test
	public void buyAnOfferAndTheOffersChangeWithTime() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		Pos base = player.getSquad().getPos();
		Pos pos = new Pos(base.getRoundedX() - 1, base.getRoundedY() + 1);
		Settlement store = World.getInstance().createSettlementIfNecessary(13, pos);
		GdxTestSupport.view(game, pos);
		assertTrue(game.getScreen() instanceof StoreScreen);
		assertEquals(3, store.getAssignedUnits().size());

		// The cheapest offer, then Purchase.
		List<Unit> offers = store.getAssignedUnits();
		// A linear scan for the lowest price where ties keep the earlier index, e.g. prices 120,
		// 80, 80 give index 1.
		int cheapest = 0;
		for (int i = 1; i < 3; i++) {
			cheapest = offers.get(i).getStorePrice() < offers.get(cheapest).getStorePrice() ? i : cheapest;
		}
		Unit offer = offers.get(cheapest);
		int gold = player.getGold();
		// Offer slots are 64 px apart from x 110, so index 1 is clicked at x 174.
		GdxTestSupport.click(game, 110 + 64 * cheapest, 205);
		GdxTestSupport.click(game, 600, 440);
		assertTrue(player.getUnits().contains(offer));
		assertEquals(gold - offer.getStorePrice(), (int) player.getGold());
		assertEquals(2, store.getAssignedUnits().size());

		// Too little gold for the next one.
		offer = store.getAssignedUnits().get(0);
		// Leaves price - 1 gold, e.g. 500 gold and a price of 200 subtracts 301 and leaves 199.
		player.subtractGold(player.getGold() - offer.getStorePrice() + 1);
		GdxTestSupport.click(game, 110, 205);
		GdxTestSupport.click(game, 600, 440);
		assertEquals("Not enough gold.", ((List<?>) GdxTestSupport.messages(((StoreScreen) game.getScreen()).getDialog())).get(0));
		assertFalse(player.getUnits().contains(offer));

		// An hour later the world map brings three new offers.
		List<Unit> old = new ArrayList<Unit>(store.getAssignedUnits());
		// Leaves the store; the new offers are expected to come from the world map's frames.
		GdxTestSupport.click(game, 730, 440);
		// Sets the refresh time sixty minutes back, so it is already due.
		store.setRefreshAt(Helper.getFutureDate(0, -60, 0));
		for (int i = 0; i < 50; i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals(3, store.getAssignedUnits().size());
		// Disjoint means no old unit survived the refresh.
		assertTrue(Collections.disjoint(old, store.getAssignedUnits()));
	}
}
