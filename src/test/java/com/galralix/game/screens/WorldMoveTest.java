/*
 * Moves the player's squad over a strip built north of its base: plains holding wood, then a
 * neutral mine, then a refugee camp. It checks the move cost, the capture of the mine, the refusal
 * when no moves are left, the refill at the restore time, that water blocks the way, and that the
 * camp turns to plains with a chest to loot. A second test only renders one frame of a 1920 by
 * 1080 window scrolled to the map's corner. The @After method restores the pointer that each test
 * changes.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class WorldMoveTest {

	@After
	public void restore() {
		MapPointer.restore();
	}

	@Test
	public void squadWalksThePreviewedPathAndCapturesMineAndCamp() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		MapPointer.desktopPointer();
		World w = World.getInstance();
		Squad squad = Player.getInstance().getSquad();
		// start is its own Pos object, so it stays the walk's origin while the squad moves.
		Pos start = new Pos(squad.getPos());
		int x = start.getRoundedX(), y = start.getRoundedY();
		// A plain hex with the workers' wood on it, then a neutral mine; a refugee camp beyond.
		w.getTiles()[x][y - 1] = new Tile(Tile.PLAINS);
		w.addCollectible(x, y - 1, ItemType.WOOD);
		Settlement mine = new Settlement(Tile.MINE, new Pos(x, y - 2), Team.NONE);
		Settlement camp = new Settlement(Tile.CAMP, new Pos(x, y - 3), Team.NONE);
		w.getSettlements().add(mine);
		w.getSettlements().add(camp);

		assertEquals(3, MapPointer.walk(game, start, mine.getPos()));
		assertTrue(squad.getPos().collide(mine.getPos()));
		// Leaving the summoning tower and the plain hex cost 2 each.
		assertEquals(6, squad.getMoves());
		assertEquals(Team.PLAYER, mine.getTeam());

		// No moves: the camp is refused. They refill once the 10 minutes have passed.
		squad.spendMove(6);
		MapPointer.walk(game, mine.getPos(), camp.getPos());
		assertTrue(squad.getPos().collide(mine.getPos()));
		// A restore time at the epoch is long past, so the frames that follow refill the moves to
		// 10.
		squad.setMoveRestoredAt(new Date(0));
		for (int i = 0; i < 40; i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals(10, squad.getMoves());

		// Water is not passable.
		w.getTiles()[x + 1][y - 2] = new Tile(Tile.WATER);
		// The target, one hex east of the mine, was just made water, so the squad must stay where
		// it is.
		MapPointer.walk(game, mine.getPos(), new Pos(x + 1, y - 2));
		assertTrue(squad.getPos().collide(mine.getPos()));

		// With the moves refilled, the same walk that was refused now reaches the camp.
		MapPointer.walk(game, mine.getPos(), camp.getPos());
		assertTrue(squad.getPos().collide(camp.getPos()));
		LootFrame loot = (LootFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "lootFrame");
		assertEquals(ItemType.REFUGEE_CAMP_CHEST, loot.getContainer().getType());
		assertEquals(Tile.PLAINS, w.getTile(camp.getPos()).getType());
	}

	@Test
	public void fullHdWindowDrawsTheMapScrolledToItsTopLeft() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		// The renderer sizes the visible hexes from Gdx.app's graphics; the top-left frame draws.
		MapPointer.desktopPointer(1920, 1080);
		WorldRenderer renderer = (WorldRenderer) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "renderer");
		game.getScreen().resize(1920, 1080);
		// The view is scrolled toward the map's top-left corner, and the cache is reloaded for the
		// new window size before drawing.
		renderer.moveCam(-100, 100);
		renderer.reloadCache();
		// There is no assertion: the test passes if this frame draws without throwing.
		game.getScreen().render(0.1f);
	}
}
