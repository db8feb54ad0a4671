package com.galralix.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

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
		config.preferencesDirectory = "target/test-prefs/";
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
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
	 * A fresh install: no preferences, no player.
	 */
	public static void freshInstall() {
		start();
		Gdx.app.getPreferences("WarMage Preferences").clear();
		Gdx.app.getPreferences("WarMage Preferences").flush();
		Player.resetPlayer();
	}
}
