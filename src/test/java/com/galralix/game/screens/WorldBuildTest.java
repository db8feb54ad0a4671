package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.galralix.game.gui.BuildingFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WorldBuildTest {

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

	@After
	public void restore() {
		if (app != null) {
			Gdx.app = app;
			Gdx.input = input;
		}
	}

	@Test
	public void buildFramePagesRoadWallAndAFarmRaisedByWorkers() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		desktopPointer();
		World w = World.getInstance();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		int x = squad.getPos().getRoundedX(), y = squad.getPos().getRoundedY();
		int gold = player.getGold().intValue();
		BuildingFrame frame = (BuildingFrame) field(game.getScreen(), "buildingFrame");
		// An empty plain hex beside the base, two hexes from its outpost.
		Pos plain = new Pos(x - 1, y);
		w.getTiles()[x - 1][y] = new Tile(Tile.PLAINS);
		pointAt(game, plain, true);
		assertTrue(frame.isEnabled());
		assertEquals("No roads or outposts nearby.", frame.getMessage());

		// Owned land beside the outpost: a road on page 1 (woodcutter, farm, road).
		pointAt(game, new Pos(x - 1, y + 1), true);
		GdxTestSupport.click(game, 40, 330);
		assertEquals(Tile.ROAD, w.getTile(x - 1, y + 1).getType());
		// The plain beside the road: "Expand territory" is the first row.
		pointAt(game, plain, true);
		GdxTestSupport.click(game, 40, 207);
		assertEquals(Tile.PLAINS_OWNED, w.getTile(x - 1, y).getType());
		assertEquals(gold - 20, player.getGold().intValue());

		// Owned land: pages 2 and 3 and back, then a farm, which starts at 0 %.
		pointAt(game, new Pos(x + 1, y), true);
		GdxTestSupport.click(game, 260, 395);
		assertEquals(2, field(frame, "page"));
		GdxTestSupport.click(game, 260, 395);
		assertEquals(3, field(frame, "page"));
		GdxTestSupport.click(game, 260, 185);
		GdxTestSupport.click(game, 260, 185);
		assertEquals(1, field(frame, "page"));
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
		pointAt(game, plain, true);
		GdxTestSupport.click(game, 40, 207);
		assertEquals("You need more gold.", frame.getMessage());
		assertTrue(game.getScreen() instanceof WorldScreen && ((WorldScreen) game.getScreen()).getDialog().isEnabled());
		assertEquals(Tile.PLAINS_OWNED, w.getTile(x - 1, y).getType());
	}

	@Test
	public void buildingActionsViewCutTreesAndDemolish() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		desktopPointer();
		World w = World.getInstance();
		Squad squad = Player.getInstance().getSquad();
		int x = squad.getPos().getRoundedX(), y = squad.getPos().getRoundedY();
		// The squad stands on the summoning tower: View opens it.
		pointAt(game, squad.getPos(), true);
		GdxTestSupport.click(game, 165, 197);
		assertTrue(game.getScreen() instanceof SummonScreen);
		GdxTestSupport.click(game, 730, 440);
		assertTrue(game.getScreen() instanceof WorldScreen);

		// The squad walks into a forest and cuts it.
		Pos forest = new Pos(x, y - 1);
		w.createForestIfNecessary(Tile.FOREST, forest);
		pointAt(game, squad.getPos(), true);
		pointAt(game, forest, false);
		pointAt(game, forest, true);
		for (int i = 0; i < 30; i++) {
			game.getScreen().render(0.1f);
		}
		pointAt(game, forest, true);
		GdxTestSupport.click(game, 165, 197);
		assertEquals("Forest cleared.", ((List<?>) field(((WorldScreen) game.getScreen()).getDialog(), "messages")).get(0));
		assertEquals(Tile.PLAINS, w.getTile(forest).getType());
		assertEquals(1, w.getCollectible(forest, ItemType.WOOD).getQuantity());
		assertFalse(((TerrainFrame) field(game.getScreen(), "terrainFrame")).isEnabled());
		GdxTestSupport.click(game, 400, 282);

		// A woodcutter's hut whose woodcutter has come out is demolished to rubble, woodcutter and all.
		Pos hutPos = new Pos(x + 1, y);
		w.build(hutPos, Tile.WOODCUTTERS_HUT, false, Team.PLAYER);
		Settlement hut = (Settlement) w.getTile(hutPos);
		hut.setBuildProgress(100);
		for (int i = 0; i < 80 && hut.getArmies().isEmpty(); i++) {
			game.getScreen().render(0.1f);
		}
		Squad woodcutter = hut.getArmies().get(0);
		pointAt(game, hutPos, true);
		GdxTestSupport.click(game, 265, 197);
		GdxTestSupport.click(game, 400, 282);
		assertEquals(Tile.RUBBLE, w.getTile(hutPos).getType());
		assertFalse(w.getSettlements().contains(hut));
		assertFalse(w.getSquads().contains(woodcutter));
	}
}
