package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;

/**
 * J19-J22: the buildings' screens, opened from the world map through the building's View button.
 * A pointer of the test's own stands in for the mouse, on an 800x480 window, so that hex taps,
 * held buttons and drags go through the screens' own input handling.
 */
public class BuildingsTest {

	private static int px, py;
	private static boolean down, just;
	private Input oldInput;
	private Graphics oldGraphics;
	private WarMageGame game;

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void setGraphics(Graphics graphics) throws Exception {
		Field field = HeadlessApplication.class.getDeclaredField("graphics");
		field.setAccessible(true);
		field.set(Gdx.app, graphics);
		Gdx.graphics = graphics;
	}

	private void start() throws Exception {
		game = GdxTestSupport.newRandomMap();
		oldInput = Gdx.input;
		oldGraphics = Gdx.graphics;
		Gdx.input = new MockInput() {
			public int getX() { return px; }
			public int getY() { return py; }
			public boolean isButtonPressed(int button) { return down; }
			public boolean isTouched() { return down; }
			public boolean justTouched() { return just; }
			public void setInputProcessor(InputProcessor processor) { GdxTestSupport.inputProcessor = processor; }
			public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
		setGraphics(new MockGraphics() {
			public int getWidth() { return 800; }
			public int getHeight() { return 480; }
		});
	}

	@After
	public void restore() throws Exception {
		if (oldInput != null) {
			Gdx.input = oldInput;
			setGraphics(oldGraphics);
		}
	}

	/** A click with the pointer at x, y (y from the top). */
	private void tap(int x, int y) {
		px = x;
		py = y;
		GdxTestSupport.click(game, x, y);
	}

	/** The hex of the world map under the screen point x, y. */
	private Pos hexAt(int x, int y) throws Exception {
		px = x;
		py = y;
		WorldRenderer renderer = (WorldRenderer) field(game.getScreen(), WorldScreen.class, "renderer");
		return Helper.getHexClick(Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos()),
				Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos()));
	}

	/** Press at x, y, move to toX, toY with the button held, and let go. */
	private void drag(int x, int y, int toX, int toY) {
		px = x;
		py = y;
		down = just = true;
		game.getScreen().render(0.1f);
		just = false;
		px = toX;
		py = toY;
		game.getScreen().render(0.1f);
		down = false;
		game.getScreen().render(0.1f);
	}

	private String dialogText() throws Exception {
		return field(((SCScreen) game.getScreen()).getDialog(), com.galralix.game.gui.DialogFrame.class, "messages")
				.toString();
	}

	/** Reserve slot of the first unit that is (or is not) a worker. */
	private static int slotX(boolean worker) {
		java.util.List<Unit> units = Player.getInstance().getUnits();
		int i = 0;
		while (units.get(i).isWorker() != worker) {
			i++;
		}
		return 117 + 64 * i;
	}

	@Test
	public void trainingHallsTakeUpToThreeUnitsRecallOneAndTrainThem() throws Exception {
		start();
		// Three fighters sent from the squad to the reserve, and training halls built left of the
		// tower.
		for (int i = 0; i < 3; i++) {
			Unit unit = Player.getInstance().getSquad().getUnitList().get(1);
			Player.getInstance().getSquad().remove(unit);
			Player.getInstance().addUnitAndSort(unit);
		}
		Settlement halls = World.getInstance().createSettlementIfNecessary(5, hexAt(374, 328));

		// Tap the halls, then View.
		tap(374, 328);
		tap(586, 196);
		assertTrue(game.getScreen() instanceof TrainingScreen);

		drag(slotX(true), 60, 150, 300);
		assertTrue(dialogText().contains("This unit cannot train."));
		int[] rows = { 300, 250, 190 };
		for (int y : rows) {
			drag(slotX(false), 60, 150, y);
		}
		LinkedList<Unit> trained = halls.getAssignedUnits();
		assertEquals(3, trained.size());

		tap(470, 440);
		Unit recalled = Player.getInstance().getUnits().get(Player.getInstance().getUnits().size() - 1);
		assertEquals(2, trained.size());
		assertTrue(!recalled.isWorker() && !trained.contains(recalled));

		// A world update (every 600 s) while the halls are open.
		double xp = trained.get(0).getXp();
		game.getScreen().render(601f);
		assertEquals(xp + 10, trained.get(0).getXp(), 0.01);
		assertEquals(0, recalled.getXp(), 0.01);
	}
}
