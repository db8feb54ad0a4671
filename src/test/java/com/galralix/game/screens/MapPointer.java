package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Tick;
import com.galralix.game.WarMageGame;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.world.World;
import com.galralix.game.world.Tile;
import com.galralix.game.Squad;
import com.galralix.game.Player;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * The desktop as the screens see it: an 800x480 window and a mouse of the test's own. The world
 * map reads the pointer, not a click's x, y, so tests that tap map hexes, hold buttons or drag put
 * these in and take them out again; battles are stepped here too.
 */
class MapPointer {

	static int mouseX, mouseY;
	static boolean pressed, justPressed;
	static int keyJustPressed = -1;
	private static Application app;
	private static Input input;

	static void desktopPointer() {
		desktopPointer(800, 480);
	}

	/** The same, in a window of the given size. */
	static void desktopPointer(int width, int height) {
		Application headless = app = Gdx.app;
		input = Gdx.input;
		pressed = justPressed = false;
		MockGraphics window = new MockGraphics() {
			@Override public int getWidth() { return width; }
			@Override public int getHeight() { return height; }
		};
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getGraphics") ? window : method.invoke(headless, args));
		Gdx.input = new MockInput() {
			@Override public int getX() { return mouseX; }
			@Override public int getY() { return mouseY; }
			@Override public boolean isButtonPressed(int button) { return pressed; }
			@Override public boolean isTouched() { return pressed; }
			@Override public boolean justTouched() { return justPressed; }
			@Override public boolean isKeyJustPressed(int key) { return key == keyJustPressed; }
			@Override public void setInputProcessor(InputProcessor processor) { GdxTestSupport.inputProcessor = processor; }
			@Override public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
	}

	static void restore() {
		if (app != null) {
			Gdx.app = app;
			Gdx.input = input;
			app = null;
		}
	}

	private static WorldRenderer renderer(WarMageGame game) {
		return (WorldRenderer) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "renderer");
	}

	/** The hex of the world map under the pointer. */
	private static Pos hexUnderPointer(WorldRenderer r) {
		return Helper.getHexClick(Helper.getXForHexDetection(r.getViewport(), r.getCameraPos()),
				Helper.getYForHexDetection(r.getViewport(), r.getCameraPos()));
	}

	/** Puts the pointer on screen point x, y; the hex of the world map under it. */
	static Pos hexAt(WarMageGame game, int x, int y) {
		mouseX = x;
		mouseY = y;
		return hexUnderPointer(renderer(game));
	}

	/** Puts the pointer on the middle of a hex as the world screen sees it, and clicks if asked. */
	static void pointAt(WarMageGame game, Pos hex, boolean click) {
		WorldRenderer r = renderer(game);
		int sx = 0, sy = 0, n = 0;
		for (mouseX = 0; mouseX < 800; mouseX += 4) {
			for (mouseY = 0; mouseY < 480; mouseY += 4) {
				if (hexUnderPointer(r).collide(hex)) {
					sx += mouseX; sy += mouseY; n++;
				}
			}
		}
		if (n == 0) {
			throw new AssertionError("hex not on screen: " + hex);
		}
		mouseX = sx / n;
		mouseY = sy / n;
		game.getScreen().render(0.1f);
		if (click) {
			GdxTestSupport.click(game, mouseX, mouseY);
		}
	}

	/** Taps the squad, hovers the target, taps it and lets the squad walk; returns the preview's size. */
	static int walk(WarMageGame game, Pos from, Pos to) {
		pointAt(game, from, true);
		pointAt(game, to, false);
		int preview = ((Collection<?>) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "playerPath")).size();
		pointAt(game, to, true);
		for (int i = 0; i < 80; i++) {
			game.getScreen().render(0.1f);
		}
		return preview;
	}

	/** Presses at x, y, moves to toX, toY with the button held and lets go, a frame each. */
	static void drag(WarMageGame game, int x, int y, int toX, int toY) {
		mouseX = x;
		mouseY = y;
		pressed = justPressed = true;
		game.getScreen().render(0.1f);
		justPressed = false;
		mouseX = toX;
		mouseY = toY;
		game.getScreen().render(0.1f);
		pressed = false;
		game.getScreen().render(0.1f);
	}

	/** A world map hex made grass. */
	static Pos grass(int x, int y) {
		World.getInstance().getTiles()[x][y] = new Tile(1);
		return new Pos(x, y);
	}

	/** Keeps other squads away from the hexes a test walks on. */
	static void clearAround(Pos pos) {
		for (Squad squad : new ArrayList<>(World.getInstance().getSquads())) {
			if (squad != Player.getInstance().getSquad() && squad.getPos().hexDistance(pos) < 5) {
				World.getInstance().killSquad(squad);
			}
		}
	}

	/**
	 * Steps the battle on the application thread, where its timer would post the ticks, until
	 * done: the timer is stopped, and each step is one tick and two frames. Nothing is drawn once
	 * done, so the world does not run on under the next screen.
	 */
	static void fightUntil(WarMageGame game, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			GdxTestSupport.onApp(() -> {
				for (int step = 0; step < 10 && !done.getAsBoolean(); step++) {
					if (game.getScreen() instanceof DungeonScreen) {
						DungeonScreen battle = (DungeonScreen) game.getScreen();
						battle.timer.stop();
						((Tick) GdxTestSupport.field(battle, DungeonScreen.class, "tick")).execute();
					}
					for (int frame = 0; frame < 2 && !done.getAsBoolean(); frame++) {
						game.getScreen().render(0.05f);
					}
				}
			});
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("the battle did not get there");
		}
	}
}
