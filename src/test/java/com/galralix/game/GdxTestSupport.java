package com.galralix.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.net.Network;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.screens.WorldScreen;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * One headless application for the whole test run, with a GL that accepts every call and keeps
 * the pixels of the last texture upload, and an input that keeps its processor.
 */
public class GdxTestSupport {

	public static InputProcessor inputProcessor;
	public static byte[] lastTexturePixels;
	public static int lastTextureWidth;
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// Preferences are external files, named from the home folder: these go to this checkout's
		// target/.
		config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
				.relativize(Paths.get("target/test-prefs").toAbsolutePath()).toString() + "/";
		// Reports itself as the desktop, whose branches the desktop start takes.
		new HeadlessApplication(new ApplicationAdapter() {
		}, config) {
			@Override
			public ApplicationType getType() {
				return ApplicationType.Desktop;
			}
		};
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						int pname = (Integer) args[1];
						boolean none = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
						((IntBuffer) args[2]).put(0, none ? 0 : 1);
					}
					if (name.equals("glTexImage2D") && args[8] != null) {
						ByteBuffer pixels = ((ByteBuffer) args[8]).duplicate();
						((Buffer) pixels).position(0);
						lastTexturePixels = new byte[pixels.remaining()];
						pixels.get(lastTexturePixels);
						lastTextureWidth = (Integer) args[3];
					}
					Class<?> type = method.getReturnType();
					if (type == int.class) {
						return 1;
					}
					if (type == boolean.class) {
						return true;
					}
					return type == String.class ? "" : null;
				});
		Gdx.input = new MockInput() {
			@Override
			public void setInputProcessor(InputProcessor processor) {
				inputProcessor = processor;
			}

			@Override
			public InputProcessor getInputProcessor() {
				return inputProcessor;
			}
		};
		Helper.setFormatter(new NonGwtDateFormatter());
	}

	/**
	 * Clicks at x, y (y from the top) through the current screen's own click handler, then draws
	 * a frame.
	 */
	public static void click(WarMageGame game, int x, int y) {
		try {
			Method method = SCScreen.class.getDeclaredMethod("mouseClickReleased", int.class, int.class);
			method.setAccessible(true);
			method.invoke(game.getScreen(), x, y);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		game.getScreen().render(0.1f);
	}

	public static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the application thread, where posted runnables and timer tasks run, as on the
	 * desktop; waits for it to finish.
	 */
	public static void onApp(Runnable runnable) throws Exception {
		FutureTask<Void> task = new FutureTask<>(runnable, null);
		Gdx.app.postRunnable(task);
		task.get();
	}

	/**
	 * Opens the building at pos on the world map as a click on its hex does, then clicks View.
	 */
	public static void view(WarMageGame game, Pos pos) {
		TerrainFrame frame = (TerrainFrame) field(game.getScreen(), WorldScreen.class, "terrainFrame");
		frame.setPos(pos);
		frame.setArtilleryEnabled(false);
		frame.enable();
		game.getScreen().render(0.1f);
		click(game, (int) frame.getRect().x + 160, 480 - (int) frame.getRect().y - 40);
	}

	public static void type(String text) {
		for (char c : text.toCharArray()) {
			Gdx.input.getInputProcessor().keyTyped(c);
		}
	}

	/**
	 * A fresh install started: the logo, then the main menu with its sound question.
	 */
	public static WarMageGame startGame() {
		freshInstall();
		WarMageGame game = new WarMageGame(null, null, new Network(), null, false);
		game.create();
		game.getScreen().render(3.5f);
		return game;
	}

	/**
	 * A fresh player who answers No to sounds and signs "abcd", on the main menu.
	 */
	public static WarMageGame signedIn() {
		WarMageGame game = startGame();
		click(game, 465, 280);
		type("abcd");
		click(game, 655, 232);
		return game;
	}

	/**
	 * Skip Tutorial on the main menu, confirmed.
	 */
	public static void skipTutorial(WarMageGame game) {
		click(game, 729, 348);
		click(game, 330, 280);
	}

	/**
	 * Frames while the menu loads a map, until the world map shows (30 at most).
	 */
	public static void waitForWorldMap(WarMageGame game) {
		for (int i = 0; i < 30 && !(game.getScreen() instanceof WorldScreen); i++) {
			game.getScreen().render(0.1f);
		}
	}

	/**
	 * A signed-in player who skips the tutorial and starts a small random map: the world map is
	 * shown.
	 */
	public static WarMageGame newRandomMap() {
		WarMageGame game = signedIn();
		skipTutorial(game);
		click(game, 729, 348);
		click(game, 330, 280);
		click(game, 270, 392);
		waitForWorldMap(game);
		if (!(game.getScreen() instanceof WorldScreen)) {
			throw new IllegalStateException("no world map");
		}
		return game;
	}

	/**
	 * The lines the current screen's dialog shows, as one string; empty when it is hidden.
	 */
	public static String dialogText(WarMageGame game) {
		return dialogText(((SCScreen) game.getScreen()).getDialog());
	}

	public static String dialogText(DialogFrame dialog) {
		return dialog.isEnabled() ? messages(dialog).toString() : "";
	}

	/**
	 * The lines a dialog shows.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> messages(DialogFrame dialog) {
		return (List<String>) field(dialog, DialogFrame.class, "messages");
	}

	/**
	 * A fresh install: no preferences, no player.
	 */
	public static void freshInstall() {
		start();
		Gdx.app.getPreferences("WarMage Preferences").clear();
		Gdx.app.getPreferences("WarMage Preferences").flush();
		Player.resetPlayer();
	}
}
