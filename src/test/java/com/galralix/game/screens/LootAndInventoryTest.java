/*
 * Plays loot and inventory on a random map, using the test's own desktop pointer because the world
 * map reads the pointer rather than a click's x, y. A wood chest is placed on a grass hex north of
 * the squad, the squad walks onto it, and Collect must fill the bag. The bag is then refilled with
 * four known items, each used or sold through the inventory's first slot. The clicks rely on each
 * used item leaving that slot so the next one moves up. The pointer is restored in finally so
 * later tests get the headless input back.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.World;

import org.junit.Test;

/** Walk onto a chest and collect its loot; use a mana crystal, a skill book and a chest; sell a quantity. */
public class LootAndInventoryTest {

	/** MENU, then Inventory, each once the menu has finished sliding. */
	private static void openInventory(WarMageGame game) {
		// The first pass clicks MENU (y 455), the second Inventory (y 328); before each click, 20
		// frames of 0.025 s give the menu half a second to slide.
		for (int click = 0; click < 2; click++) {
			for (int i = 0; i < 20; i++) {
				game.getScreen().render(0.025f);
			}
			GdxTestSupport.click(game, 730, click == 0 ? 455 : 328);
		}
	}

	@Test
	public void picksUpLootAndUsesAndSellsFromTheInventory() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		// The loot frame is a private field of the world screen, so it is read by reflection.
		LootFrame loot = (LootFrame) GdxTestSupport.field(screen, WorldScreen.class, "lootFrame");
		Player player = Player.getInstance();
		ItemBag bag = player.getItemBag();
		MapPointer.desktopPointer();
		try {
			Pos start = player.getSquad().getPos();
			// The hex just north of the squad is made grass, so the walk does not depend on the
			// random map's terrain there.
			Pos chest = MapPointer.grass(start.getRoundedX(), start.getRoundedY() - 1);
			// Squads within 5 hexes are killed so no encounter interrupts the walk.
			MapPointer.clearAround(chest);
			World.getInstance().addCollectible(chest.getRoundedX(), chest.getRoundedY(), ItemType.WOOD_CHEST);
			// The count is taken before the walk so Collect can be checked as growth of the bag.
			int bagCount = bag.size();
			MapPointer.walk(game, start, chest);
			// walk taps the squad, taps the chest hex and renders 80 frames, after which the loot
			// frame must be open with the squad on the chest.
			assertTrue(loot.isEnabled() && player.getSquad().getPos().collide(chest));
			assertNull(World.getInstance().getCollectible(chest.getRoundedX(), chest.getRoundedY())); // picked up
			GdxTestSupport.click(game, 326, 403); // Collect
			assertTrue(loot.getMessage().endsWith(" item(s) added to inventory!") && bag.size() > bagCount);
			GdxTestSupport.click(game, 326, 403); // Close

			// Emptied so the crystal sits in the first slot and the later items follow in a known
			// order.
			bag.clear();
			bag.add(new Item(ItemType.MANA_CRYSTAL));
			bag.add(new Item(ItemType.SKILL_BOOK_FIREBALL));
			bag.add(new Item(ItemType.GOLD_CHEST_OPENABLE));
			bag.add(new Item(ItemType.HEAL_POTION, 5));
			openInventory(game);
			GdxTestSupport.click(game, 41, 69); // the first item: the mana crystal
			GdxTestSupport.click(game, 370, 290); // Use
			assertEquals("You received 20 mana.", GdxTestSupport.messages(screen.getDialog()).get(0));
			// Exactly 20, so the fresh map's player is expected to start with no mana.
			assertEquals(20, (int) player.getMana());
			GdxTestSupport.click(game, 400, 280); // OK
			GdxTestSupport.click(game, 41, 69); // the skill book
			GdxTestSupport.click(game, 370, 290);
			assertEquals("You learned the Fireball", GdxTestSupport.messages(screen.getDialog()).get(0));
			// The skill is checked in the player loaded back from the save, not only in memory.
			assertTrue(FileUtil.loadPlayer().hasSkill(17));
			GdxTestSupport.click(game, 400, 280);
			int gold = player.getGold();
			GdxTestSupport.click(game, 41, 69); // the gold chest
			GdxTestSupport.click(game, 370, 290);
			assertTrue(loot.isEnabled());
			GdxTestSupport.click(game, 456, 403); // Sell everything in it
			// The message must name exactly the gold gained, e.g. 250 gold before and 310 after
			// gives "Gained 60 gold!".
			assertTrue(player.getGold() > gold && loot.getMessage().equals("Gained " + (player.getGold() - gold) + " gold!"));
			GdxTestSupport.click(game, 326, 403); // Close

			gold = player.getGold();
			openInventory(game);
			GdxTestSupport.click(game, 41, 69); // the potions
			GdxTestSupport.click(game, 688, 240); // quantity 2
			GdxTestSupport.click(game, 688, 240); // quantity 3
			GdxTestSupport.click(game, 630, 290); // Sell
			// Three potions at 10 gold each add 30, and 5 - 3 leaves 2 in the stack.
			assertEquals(gold + 3 * 10, (int) player.getGold());
			assertEquals(2, bag.getItemQuantity(ItemType.HEAL_POTION));
		} finally {
			MapPointer.restore();
		}
	}
}
