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
import com.galralix.game.WarMageGame;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.world.World;
import com.galralix.game.world.Tile;
import com.galralix.game.Squad;
import com.galralix.game.Player;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The world map reads the pointer and an 800x480 window, as on the desktop, not a click's x, y:
 * tests that tap map hexes put these in and take them out again.
 */
class MapPointer {

	static int mouseX, mouseY;
	static Application app;
	static Input input;

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The map reads the pointer and an 800x480 window, as on the desktop, not the click's x, y. */
	static void desktopPointer() {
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
	static void pointAt(WarMageGame game, Pos hex, boolean click) throws Exception {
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

	static void restore() {
		if (app != null) {
			Gdx.app = app;
			Gdx.input = input;
		}
	}

	/**
	 * The hex under screen x with the pointer on row 0 (where the 0-high headless window keeps
	 * it), made grass; the pointer stays there.
	 */
	static Pos grassHexAt(WarMageGame game, int x) throws Exception {
		mouseX = x;
		WorldRenderer renderer = (WorldRenderer) field(game.getScreen(), "renderer");
		Pos hex = Helper.getHexClick(Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos()),
				Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos()));
		World.getInstance().getTiles()[hex.getRoundedX()][hex.getRoundedY()] = new Tile(1);
		return hex;
	}

	/** Keeps other squads away from the hexes a test walks on. */
	static void clearAround(Pos pos) {
		for (Squad squad : new ArrayList<>(World.getInstance().getSquads())) {
			if (squad != Player.getInstance().getSquad() && squad.getPos().hexDistance(pos) < 5) {
				World.getInstance().killSquad(squad);
			}
		}
	}
}
