package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.world.World;

import java.util.List;

import org.junit.Test;

/** Meteor, vines and teleport cast from the world spellbook onto hexes of the domain. */
public class WorldSpellsTest {

	private static boolean pressed, touched;

	/** Clicks the map at screen x (the headless pointer row is y 0), on a hex made grass. */
	private static Pos clickHex(WarMageGame game, int x) throws Exception {
		Pos hex = MapPointer.grassHexAt(game, x);
		GdxTestSupport.click(game, x, 0);
		return hex;
	}

	@SuppressWarnings("unchecked")
	private static String message(WorldScreen screen) throws Exception {
		return ((List<String>) GdxTestSupport.messages(screen.getDialog())).get(0);
	}

	@Test
	public void castsMeteorVinesAndTeleportInsideTheDomain() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		Input keep = Gdx.input;
		Gdx.input = new MockInput() {
			public int getX() { return MapPointer.mouseX; }
			public boolean isButtonPressed(int button) { return pressed; }
			public boolean justTouched() { return touched; }
			public void setInputProcessor(InputProcessor p) { GdxTestSupport.inputProcessor = p; }
			public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
		try {
			MapPointer.clearAround(player.getSquad().getPos());
			GdxTestSupport.click(game, 163, 440); // the spellbook
			GdxTestSupport.click(game, 400, 90); // Meteor Strike, with no mana
			assertEquals("Not enough mana!", message(screen));
			GdxTestSupport.click(game, 400, 280); // OK

			player.setMana(60);
			GdxTestSupport.click(game, 400, 160); // Entangling Vines
			assertEquals(47, World.getInstance().getTile(clickHex(game, 351)).getType());
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 230); // Teleport
			assertTrue(player.getSquad().getPos().collide(clickHex(game, 567)));
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 90);
			Pos meteor = clickHex(game, 459);
			for (int i = 0; i < 400 && World.getInstance().getTile(meteor).getType() == 1; i++) {
				screen.render(0.025f);
			}
			assertEquals(39, World.getInstance().getTile(meteor).getType()); // burnt
			assertEquals(10, (int) player.getMana());

			// Teleport again after dragging the map east, out of the summoning tower's domain.
			GdxTestSupport.click(game, 163, 440);
			GdxTestSupport.click(game, 400, 230);
			pressed = touched = true;
			MapPointer.mouseX = 750;
			screen.render(0.025f);
			touched = false;
			MapPointer.mouseX = 50;
			screen.render(0.025f);
			pressed = false;
			screen.render(0.025f);
			Pos outside = clickHex(game, 400);
			assertEquals("Target outside of domain!", message(screen));
			assertTrue(!World.getInstance().isWithinDomain(outside) && !player.getSquad().getPos().collide(outside));
			assertEquals(10, (int) player.getMana());
		} finally {
			Gdx.input = keep;
		}
	}
}
