/*
 * Opens the in-game menu from the world map, chooses the main menu and confirms, then checks that
 * the game went back to the menu screen, saved the player's gold and wrote 0 for resumeAdventure.
 * It then clicks Exit with Gdx.app wrapped in a proxy that records calls, and checks that exit was
 * asked for.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TitleAndExitTest {

	@Test
	public void mainMenuSavesAndShowsTheTitleScreenWhereExitQuits() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player.getInstance().setGold(777);

		GdxTestSupport.click(game, 730, 455);
		// Twenty renders of 0.03 s each run before the next click.
		for (int i = 0; i < 20; i++) {
			game.getScreen().render(0.03f);
		}
		GdxTestSupport.click(game, 730, 389);
		assertEquals("(Game progress will be saved)", GdxTestSupport.messages(((WorldScreen) game.getScreen()).getDialog()).get(1));
		GdxTestSupport.click(game, 400, 280);

		assertTrue(game.getScreen() instanceof MenuScreen);
		assertEquals(777, (int) FileUtil.loadPlayer().getGold());
		// The default of -1 means the check fails unless resumeAdventure was actually written as
		// 0.
		assertEquals(0, Gdx.app.getPreferences("WarMage Preferences").getInteger("resumeAdventure", -1));

		// Exit asks the application to quit; the exit call is only recorded here.
		Application app = Gdx.app;
		List<String> calls = new ArrayList<>();
		// The proxy records each method name, passes every call except exit on to the real
		// application, and returns null for exit without quitting.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class[] { Application.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getName().equals("exit") ? null : method.invoke(app, args);
				});
		try {
			GdxTestSupport.click(game, 729, 40);
		} finally {
			// The real application is put back even if the click throws, so the rest of the run
			// uses it.
			Gdx.app = app;
		}
		assertTrue(calls.contains("exit"));
	}
}
