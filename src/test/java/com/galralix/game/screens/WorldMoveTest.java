package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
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

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class WorldMoveTest {

	private static int mouseX, mouseY;
	private static Application app;
	private static Input input;

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The map reads the pointer and an 800x480 window, as on the desktop, not the click's x, y. */
	private static void desktopPointer() {
		Application headless = app = Gdx.app;
		input = Gdx.input;
		MockGraphics graphics = new MockGraphics() {
			@Override public int getWidth() { return 800; }
			@Override public int getHeight() { return 480; }
		};
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getGraphics") ? graphics : method.invoke(headless, args));
		Gdx.input = new MockInput() {
			@Override public int getX() { return mouseX; }
			@Override public int getY() { return mouseY; }
			@Override public void setInputProcessor(InputProcessor processor) { GdxTestSupport.inputProcessor = processor; }
			@Override public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
	}

	/** Puts the pointer on the middle of a hex as the world screen sees it, and clicks if asked. */
	private static void pointAt(WarMageGame game, Pos hex, boolean click) throws Exception {
		WorldRenderer r = (WorldRenderer) field(game.getScreen(), "renderer");
		int sx = 0, sy = 0, n = 0;
		for (mouseX = 0; mouseX < 800; mouseX += 4) {
			for (mouseY = 0; mouseY < 480; mouseY += 4) {
				if (Helper.getHexClick(Helper.getXForHexDetection(r.getViewport(), r.getCameraPos()),
						Helper.getYForHexDetection(r.getViewport(), r.getCameraPos())).collide(hex)) {
					sx += mouseX; sy += mouseY; n++;
				}
			}
		}
		mouseX = sx / n;
		mouseY = sy / n;
		game.getScreen().render(0.1f);
		if (click) {
			GdxTestSupport.click(game, mouseX, mouseY);
		}
	}

	/** Taps the squad, hovers the target, taps it and lets the squad walk; returns the preview's size. */
	private static int walk(WarMageGame game, Pos from, Pos to) throws Exception {
		pointAt(game, from, true);
		pointAt(game, to, false);
		int preview = ((Collection<?>) field(game.getScreen(), "playerPath")).size();
		pointAt(game, to, true);
		for (int i = 0; i < 80; i++) {
			game.getScreen().render(0.1f);
		}
		return preview;
	}

	@After
	public void restore() {
		if (app != null) {
			Gdx.app = app;
			Gdx.input = input;
		}
	}

	@Test
	public void squadWalksThePreviewedPathAndCapturesMineAndCamp() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		desktopPointer();
		World w = World.getInstance();
		Squad squad = Player.getInstance().getSquad();
		Pos start = new Pos(squad.getPos());
		int x = start.getRoundedX(), y = start.getRoundedY();
		// A plain hex with the workers' wood on it, then a neutral mine; a refugee camp beyond.
		w.getTiles()[x][y - 1] = new Tile(Tile.PLAINS);
		w.addCollectible(x, y - 1, ItemType.WOOD);
		Settlement mine = new Settlement(Tile.MINE, new Pos(x, y - 2), Team.NONE);
		Settlement camp = new Settlement(Tile.CAMP, new Pos(x, y - 3), Team.NONE);
		w.getSettlements().add(mine);
		w.getSettlements().add(camp);

		assertEquals(3, walk(game, start, mine.getPos()));
		assertTrue(squad.getPos().collide(mine.getPos()));
		// Leaving the summoning tower and the plain hex cost 2 each.
		assertEquals(6, squad.getMoves());
		assertEquals(Team.PLAYER, mine.getTeam());

		// No moves: the camp is refused. They refill once the 10 minutes have passed.
		squad.spendMove(6);
		walk(game, mine.getPos(), camp.getPos());
		assertTrue(squad.getPos().collide(mine.getPos()));
		squad.setMoveRestoredAt(new Date(0));
		for (int i = 0; i < 40; i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals(10, squad.getMoves());

		// Water is not passable.
		w.getTiles()[x + 1][y - 2] = new Tile(Tile.WATER);
		walk(game, mine.getPos(), new Pos(x + 1, y - 2));
		assertTrue(squad.getPos().collide(mine.getPos()));

		walk(game, mine.getPos(), camp.getPos());
		assertTrue(squad.getPos().collide(camp.getPos()));
		LootFrame loot = (LootFrame) field(game.getScreen(), "lootFrame");
		assertEquals(ItemType.REFUGEE_CAMP_CHEST, loot.getContainer().getType());
		assertEquals(Tile.PLAINS, w.getTile(camp.getPos()).getType());
	}
}
