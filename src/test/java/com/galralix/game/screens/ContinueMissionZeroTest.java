package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.net.Network;
import com.galralix.game.world.World;

import org.junit.Test;

/**
 * A player who has only signed a name starts the game again and continues: the map of
 * data/scenarios/mission0/ opens with the squad on land at the start.
 */
public class ContinueMissionZeroTest {

	@Test
	public void freshNamedPlayerContinuesOnMissionZerosMap() {
		WarMageGame game = GdxTestSupport.signedIn();

		Player.resetPlayer();
		game = new WarMageGame(null, null, new Network(), null, false);
		game.create();
		game.getScreen().render(3.5f);
		GdxTestSupport.click(game, 400, 420);
		GdxTestSupport.waitForWorldMap(game);
		game.getScreen().render(0.1f);
		assertEquals(0, Player.getInstance().getMission().getCurrent());
		assertEquals(1, World.getInstance().getTile(17, 49).getType());
		assertEquals(18, World.getInstance().getTile(0, 0).getType());
		assertTrue(World.getInstance().getSquadAt(17, 49) == Player.getInstance().getSquad());
	}
}
