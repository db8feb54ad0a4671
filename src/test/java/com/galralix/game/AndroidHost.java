package com.galralix.game;

import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import com.galralix.game.screens.SCScreen;
import com.galralix.game.screens.WorldScreen;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL or GLES: these shadows answer as a working GL ES 2.0 does, so that the
 * game's own frames can be driven from the test thread.
 */
public class AndroidHost {

	private static Object answer(Class<?> type, String name) {
		if (type == boolean.class) {
			return true;
		}
		if (type == int.class) {
			return 1;
		}
		if (type == String.class) {
			return name.equals("glGetString") ? "OpenGL ES 2.0 test" : "";
		}
		return null;
	}

	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(proxy, method, args) -> answer(method.getReturnType(), method.getName()));

	/**
	 * Clicks at x, y (y from the top) through the current screen's own click handler, then draws
	 * a frame.
	 */
	public static void click(WarMageGame game, int x, int y) throws Exception {
		Method method = SCScreen.class.getDeclaredMethod("mouseClickReleased", int.class, int.class);
		method.setAccessible(true);
		method.invoke(game.getScreen(), x, y);
		frame();
	}

	/**
	 * The launcher started on a fresh install; a player who answers No to sounds, signs "abcd",
	 * skips the tutorial and starts a small random map: the world map is shown.
	 */
	public static AndroidLauncher newRandomMap() throws Exception {
		Player.resetPlayer();
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		frame();
		WarMageGame game = WarMageGame.getInstance();
		game.getScreen().render(3.5f);
		click(game, 465, 280);
		GdxTestSupport.type("abcd");
		int[][] clicks = { { 655, 232 }, { 729, 348 }, { 330, 280 }, { 729, 348 }, { 330, 280 }, { 270, 392 } };
		for (int[] c : clicks) {
			click(game, c[0], c[1]);
		}
		for (int i = 0; i < 30 && !(game.getScreen() instanceof WorldScreen); i++) {
			frame();
		}
		if (!(game.getScreen() instanceof WorldScreen)) {
			throw new IllegalStateException("no world map");
		}
		return activity;
	}

	/**
	 * Creates the game on the first call, then draws one frame each call.
	 */
	public static void frame() {
		AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 800, 480);
		graphics.onDrawFrame(GL);
	}

	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	@Implements(GLES20.class)
	public static class ShadowGLES20 {
		private static int names = 1;

		private static int value(int pname) {
			return pname == GLES20.GL_ACTIVE_ATTRIBUTES || pname == GLES20.GL_ACTIVE_UNIFORMS ? 0 : 1;
		}

		@Implementation
		protected static int glCreateShader(int type) {
			return names++;
		}

		@Implementation
		protected static int glCreateProgram() {
			return names++;
		}

		@Implementation
		protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
			params.put(params.position(), value(pname));
		}

		@Implementation
		protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
			params.put(params.position(), value(pname));
		}

		@Implementation
		protected static void glGenTextures(int n, IntBuffer textures) {
			textures.put(textures.position(), names++);
		}

		@Implementation
		protected static void glGenBuffers(int n, IntBuffer buffers) {
			buffers.put(buffers.position(), names++);
		}

		@Implementation
		protected static String glGetString(int name) {
			return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 test" : "";
		}
	}
}
