/*
 * Saves a changed random game through the menu, then clears the in-memory player, AI and world,
 * moves the last update back about two hours, and starts again through Continue. The restored
 * gold, potions, staff bonus, quest, squads and buildings must match what was saved. The food must
 * have dropped by the offline feeding steps.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.galralix.game.AI;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.QuestMaker;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.net.Network;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ContinueTest {

	/**
	 * Records each squad and building as a string in a sorted set, so two snapshots compare with
	 * containsAll; i walks a 100 × 100 grid, e.g. i = 4217 is tile (42, 17).
	 */
	private static Set<String> squadsAndBuildings() {
		Set<String> things = new TreeSet<>();
		for (Squad squad : World.getInstance().getSquads()) {
			things.add(squad.getTeam() + " squad " + squad.getPos() + " " + squad.getHeadCount());
		}
		for (int i = 0; i < 10000; i++) {
			Tile tile = World.getInstance().getTile(i / 100, i % 100);
			if (tile instanceof Settlement) {
				things.add(((Settlement) tile).getTeam() + " building " + tile.getType() + " " + i);
			}
		}
		return things;
	}

	@Test
	public void continueBringsBackTheSavedGameWithTheOfflineTime() {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		player.setGold(1234);
		player.getItemBag().decQuantity(ItemType.HEAL_POTION, 5);
		player.addQuest(QuestMaker.getWanted(1, 1));
		Item staff = new Item(ItemType.FROST_STAFF);
		staff.setBonus(99);
		player.getItemBag().add(staff);
		// Opens the menu strip and runs its 20 frames, then clicks the row at 389 and the OK after
		// it, which the test treats as the save.
		GdxTestSupport.click(game, 730, 455);
		for (int i = 0; i < 20; i++) {
			game.getScreen().render(0.03f);
		}
		GdxTestSupport.click(game, 730, 389);
		GdxTestSupport.click(game, 400, 280);
		Set<String> saved = squadsAndBuildings();
		int food = player.getFood();
		int reserve = player.getUnits().size();

		// Two hours later the game is started again (a new player object, the AI read back).
		Gdx.app.getPreferences("WarMage Preferences").putString("lastUpdate",
				"" + (System.currentTimeMillis() - 7230 * 1000L)).flush();
		// Clearing every singleton here means the assertions can only see what the save brought
		// back.
		Player.resetPlayer();
		AI.getInstance().reload();
		World.getInstance().clearTiles();
		World.getInstance().getSettlements().clear();
		World.getInstance().getSquadMap().clear();
		game = new WarMageGame(null, null, new Network(), null, false);
		game.create();
		game.getScreen().render(3.5f);
		GdxTestSupport.click(game, 400, 420);
		GdxTestSupport.waitForWorldMap(game);
		assertTrue(game.getScreen() instanceof WorldScreen);

		player = Player.getInstance();
		assertEquals(1234, (int) player.getGold());
		assertEquals(7, player.getItemBag().getItemQuantity(ItemType.HEAL_POTION));
		assertEquals("+99% damage bonus to magic attacks.", player.getItemBag().findItemType(staff).getDescription());
		assertEquals("THE GREYWATER TRIBE", player.getQuests().get(0).getTitle());
		// Monsters may have spawned offline; everything saved is back in place.
		assertTrue(squadsAndBuildings().containsAll(saved));
		// Twelve ten-minute steps passed offline; each feeds the reserve units.
		assertEquals(food - 12 * reserve, (int) player.getFood());
	}
}
