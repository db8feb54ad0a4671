/*
 * Exercises the world map's building frame with a desktop pointer. Pointing at hexes around the
 * player's base opens the frame, and clicks in it build a road, expand territory, page through the
 * lists and lay a farm that workers finish over rendered frames. The second test views the
 * summoning tower, cuts a forest and demolishes a woodcutter's hut. Each test sets
 * MapPointer.desktopPointer, and the @After method restores it, so no test leaves it set for the
 * next.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.BuildingFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WorldBuildTest {

	@After
	public void restore() {
		MapPointer.restore();
	}

	@Test
	public void buildFramePagesRoadWallAndAFarmRaisedByWorkers() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		MapPointer.desktopPointer();
		World w = World.getInstance();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		// Every position below is chosen relative to these rounded hex coordinates of the player's
		// base.
		int x = squad.getPos().getRoundedX(), y = squad.getPos().getRoundedY();
		// Gold is measured against this start: 20 lower after the road and the expansion, 120
		// lower after the farm, so the farm alone costs 100.
		int gold = player.getGold().intValue();
		BuildingFrame frame = (BuildingFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "buildingFrame");
		// An empty plain hex beside the base, two hexes from its outpost.
		Pos plain = new Pos(x - 1, y);
		// The hex is overwritten with a bare plains tile so it is empty and unowned whatever the
		// random map put there.
		w.getTiles()[x - 1][y] = new Tile(Tile.PLAINS);
		MapPointer.pointAt(game, plain, true);
		assertTrue(frame.isEnabled());
		assertEquals("No roads or outposts nearby.", frame.getMessage());

		// Owned land beside the outpost: a road on page 1 (woodcutter, farm, road).
		MapPointer.pointAt(game, new Pos(x - 1, y + 1), true);
		GdxTestSupport.click(game, 40, 330);
		assertEquals(Tile.ROAD, w.getTile(x - 1, y + 1).getType());
		// The plain beside the road: "Expand territory" is the first row.
		MapPointer.pointAt(game, plain, true);
		GdxTestSupport.click(game, 40, 207);
		assertEquals(Tile.PLAINS_OWNED, w.getTile(x - 1, y).getType());
		assertEquals(gold - 20, player.getGold().intValue());

		// Owned land: pages 2 and 3 and back, then a farm, which starts at 0 %.
		MapPointer.pointAt(game, new Pos(x + 1, y), true);
		// The page field is read by reflection after each click: the button at 260, 395 moves from
		// 1 to 2 to 3, and two clicks at 260, 185 go back to 1.
		GdxTestSupport.click(game, 260, 395);
		assertEquals(2, GdxTestSupport.field(frame, BuildingFrame.class, "page"));
		GdxTestSupport.click(game, 260, 395);
		assertEquals(3, GdxTestSupport.field(frame, BuildingFrame.class, "page"));
		GdxTestSupport.click(game, 260, 185);
		GdxTestSupport.click(game, 260, 185);
		assertEquals(1, GdxTestSupport.field(frame, BuildingFrame.class, "page"));
		GdxTestSupport.click(game, 40, 270);
		Settlement farm = (Settlement) w.getTile(x + 1, y);
		assertEquals(Tile.FARM, farm.getType());
		assertEquals(0, farm.getBuildProgress());
		assertEquals(gold - 120, player.getGold().intValue());
		// A carrier hauls the wood from the outpost and a builder raises it.
		for (int i = 0; i < 5000 && farm.getBuildProgress() < 100; i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals(100, farm.getBuildProgress());

		// Not enough gold for a woodcutter's hut.
		player.subtractGold(player.getGold().intValue() - 40);
		MapPointer.pointAt(game, plain, true);
		GdxTestSupport.click(game, 40, 207);
		assertEquals("You need more gold.", frame.getMessage());
		assertTrue(game.getScreen() instanceof WorldScreen && ((WorldScreen) game.getScreen()).getDialog().isEnabled());
		// The refused build leaves the plain as it was after the expansion.
		assertEquals(Tile.PLAINS_OWNED, w.getTile(x - 1, y).getType());
	}

	@Test
	public void buildingActionsViewCutTreesAndDemolish() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		MapPointer.desktopPointer();
		World w = World.getInstance();
		Squad squad = Player.getInstance().getSquad();
		int x = squad.getPos().getRoundedX(), y = squad.getPos().getRoundedY();
		// The squad stands on the summoning tower: View opens it.
		MapPointer.pointAt(game, squad.getPos(), true);
		// On the squad's own hex, the button at 165, 197 opens the summon screen, and 730, 440
		// leads back to the world screen.
		GdxTestSupport.click(game, 165, 197);
		assertTrue(game.getScreen() instanceof SummonScreen);
		GdxTestSupport.click(game, 730, 440);
		assertTrue(game.getScreen() instanceof WorldScreen);

		// The squad walks into a forest and cuts it.
		Pos forest = new Pos(x, y - 1);
		w.createForestIfNecessary(Tile.FOREST, forest);
		// The squad is selected, the forest is pointed at twice (the second time with true), and
		// 30 frames of 0.1 s give the squad time to walk there.
		MapPointer.pointAt(game, squad.getPos(), true);
		MapPointer.pointAt(game, forest, false);
		MapPointer.pointAt(game, forest, true);
		for (int i = 0; i < 30; i++) {
			game.getScreen().render(0.1f);
		}
		MapPointer.pointAt(game, forest, true);
		// Standing on the forest, the same 165, 197 button cuts it: the tile turns to plains, one
		// wood is left on it, and the terrain frame closes.
		GdxTestSupport.click(game, 165, 197);
		assertEquals("Forest cleared.", GdxTestSupport.messages(((WorldScreen) game.getScreen()).getDialog()).get(0));
		assertEquals(Tile.PLAINS, w.getTile(forest).getType());
		assertEquals(1, w.getCollectible(forest, ItemType.WOOD).getQuantity());
		assertFalse(((TerrainFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "terrainFrame")).isEnabled());
		GdxTestSupport.click(game, 400, 282);

		// A woodcutter's hut whose woodcutter has come out is demolished to rubble, woodcutter and all.
		Pos hutPos = new Pos(x + 1, y);
		w.build(hutPos, Tile.WOODCUTTERS_HUT, false, Team.PLAYER);
		Settlement hut = (Settlement) w.getTile(hutPos);
		// Progress is set to 100 so the hut works at once; the loop then waits up to 80 frames for
		// its woodcutter squad to come out.
		hut.setBuildProgress(100);
		for (int i = 0; i < 80 && hut.getArmies().isEmpty(); i++) {
			game.getScreen().render(0.1f);
		}
		Squad woodcutter = hut.getArmies().get(0);
		MapPointer.pointAt(game, hutPos, true);
		// The button at 265, 197 and then the dialog button at 400, 282 demolish the hut; the
		// tile, the settlement list and the squad list must all show it and its woodcutter gone.
		GdxTestSupport.click(game, 265, 197);
		GdxTestSupport.click(game, 400, 282);
		assertEquals(Tile.RUBBLE, w.getTile(hutPos).getType());
		assertFalse(w.getSettlements().contains(hut));
		assertFalse(w.getSquads().contains(woodcutter));
	}
}
