/*
 * Casts world spells from the spellbook around the player's squad, using a desktop pointer.
 * Without mana, a spell is refused. With 60 mana, vines, teleport and meteor each land on a grass
 * hex near the squad, and a teleport beyond the domain is refused at no cost. The finally block
 * restores the pointer even when an assertion fails.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.world.World;

import org.junit.Test;

/** Meteor, vines and teleport cast from the world spellbook onto hexes of the domain. */
public class WorldSpellsTest {

	/** Clicks a hex of the world map, made grass. */
	private static Pos clickHex(WarMageGame game, int x, int y) {
		// Each target is made grass first, so every cast hits a known terrain whatever the random
		// map holds there.
		Pos hex = MapPointer.grass(x, y);
		MapPointer.pointAt(game, hex, true);
		return hex;
	}

	@Test
	public void castsMeteorVinesAndTeleportInsideTheDomain() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		MapPointer.desktopPointer();
		try {
			int x = player.getSquad().getPos().getRoundedX(), y = player.getSquad().getPos().getRoundedY();
			MapPointer.clearAround(player.getSquad().getPos());
			GdxTestSupport.click(game, 163, 440); // the spellbook
			GdxTestSupport.click(game, 400, 90); // Meteor Strike, with no mana
			assertEquals("Not enough mana!", GdxTestSupport.messages(screen.getDialog()).get(0));
			GdxTestSupport.click(game, 400, 280); // OK

			// 60 mana pays for the three casts below; 10 is left after them, so together they cost
			// 50.
			player.setMana(60);
			GdxTestSupport.click(game, 400, 160); // Entangling Vines
			assertEquals(47, World.getInstance().getTile(clickHex(game, x, y - 1)).getType());
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 230); // Teleport
			assertTrue(player.getSquad().getPos().collide(clickHex(game, x + 1, y - 2)));
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 90);
			Pos meteor = clickHex(game, x - 1, y);
			// The meteor lands after a delay: frames of 0.025 s run while the tile is still type
			// 1, capped at 400 frames, which is 10 s.
			for (int i = 0; i < 400 && World.getInstance().getTile(meteor).getType() == 1; i++) {
				screen.render(0.025f);
			}
			assertEquals(39, World.getInstance().getTile(meteor).getType()); // burnt
			assertEquals(10, (int) player.getMana());

			// Teleport again after dragging the map east, out of the summoning tower's domain.
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 230);
			// Dragging from 750 to 50 shifts the view 700 pixels, so the hex under 400, 240 lies
			// outside the domain, as the next assertion checks.
			MapPointer.drag(game, 750, 240, 50, 240);
			Pos outside = MapPointer.hexAt(game, 400, 240);
			clickHex(game, outside.getRoundedX(), outside.getRoundedY());
			assertEquals("Target outside of domain!", GdxTestSupport.messages(screen.getDialog()).get(0));
			assertTrue(!World.getInstance().isWithinDomain(outside) && !player.getSquad().getPos().collide(outside));
			// Mana is still 10, so the refused teleport cost nothing.
			assertEquals(10, (int) player.getMana());
		} finally {
			MapPointer.restore();
		}
	}
}
