/*
 * Checks the tutorial skip on a signed-in game: the first menu button asks "Are you sure?", and
 * confirming it saves a player with the tutorial finished, 3000 gold, 12 heal potions, 5 summoning
 * scrolls, a six-unit squad and missions 1 to 13 done. The same button then starts a random map,
 * and gold and head count stay as they were, which shows the kit is handed out only once.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.item.ItemType;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class SkipTutorialTest {

	@Test
	public void skippingTheTutorialGivesTheStartingKitOnceAndEnablesRandom() throws Exception {
		WarMageGame game = GdxTestSupport.signedIn();

		GdxTestSupport.click(game, 729, 348);
		MenuScreen menu = (MenuScreen) game.getScreen();
		assertEquals("Are you sure?", GdxTestSupport.messages(menu.getDialog()).get(0));
		GdxTestSupport.click(game, 330, 280);

		// Reading the player back from the save shows the kit was written to storage, not only
		// given to the in-memory player.
		Player saved = FileUtil.loadPlayer();
		assertTrue(saved.isTutorialFinished());
		assertEquals(3000, (int) saved.getGold());
		assertEquals(12, saved.getItemBag().getItemQuantity(ItemType.HEAL_POTION));
		assertEquals(5, saved.getItemBag().getItemQuantity(ItemType.SUMMONING_SCROLL));
		assertEquals(6, Player.getInstance().getSquad().getHeadCount());
		for (int mission = 1; mission <= 13; mission++) {
			assertTrue(Mission.isMissionDone(mission));
		}

		// The same button is now Random; the player has spent gold before the first map.
		Player.getInstance().setGold(100);
		GdxTestSupport.click(game, 729, 348);
		assertEquals("Start a new random map?", GdxTestSupport.messages(menu.getDialog()).get(0));
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.click(game, 270, 392);
		GdxTestSupport.waitForWorldMap(game);
		assertTrue(game.getScreen() instanceof WorldScreen);
		// The kit came once: the new map does not hand it out again.
		assertEquals(100, (int) Player.getInstance().getGold());
		assertEquals(6, Player.getInstance().getSquad().getHeadCount());
	}
}
