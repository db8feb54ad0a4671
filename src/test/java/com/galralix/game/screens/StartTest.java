/*
 * Starts a fresh game and follows it to the menu, answering the sound prompt and entering a name
 * in the name frame. A three-letter name is refused with an error and no name is set; one more
 * letter makes four and the name is set on the player and saved.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.NameFrame;


import org.junit.Test;

public class StartTest {

	@Test
	public void freshPlayerGoesFromLogoToMenuAndSignsName() throws Exception {
		WarMageGame game = GdxTestSupport.startGame();
		assertTrue(game.getScreen() instanceof MenuScreen);
		MenuScreen menu = (MenuScreen) game.getScreen();
		// One render with the menu before any click.
		menu.render(0.1f);

		// "Enable sounds?" answered Yes.
		menu.mouseClickReleased(330, 280);
		// Answering Yes stores a music volume of 50 in the preferences.
		assertEquals(50, Gdx.app.getPreferences("WarMage Preferences").getInteger("musicVolume"));

		NameFrame nameFrame = (NameFrame) GdxTestSupport.field(menu, MenuScreen.class, "nameFrame");
		assertTrue(nameFrame.isEnabled());
		menu.render(0.1f);
		GdxTestSupport.type("abc");
		menu.mouseClickReleased(655, 232);
		// "abc" is three characters, one short of the minimum, so the frame stays open and the
		// player has no name.
		assertEquals("Must be at least 4 characters.", GdxTestSupport.field(nameFrame, NameFrame.class, "errorMessage"));
		assertNull(Player.getInstance().getName());
		assertTrue(nameFrame.isEnabled());

		// Typing appends to the text already entered, giving "abcd", which is accepted and written
		// to the save.
		GdxTestSupport.type("d");
		menu.mouseClickReleased(655, 232);
		assertEquals("abcd", Player.getInstance().getName());
		assertEquals("abcd", FileUtil.loadPlayer().getName());
		assertTrue(!nameFrame.isEnabled());
	}
}
