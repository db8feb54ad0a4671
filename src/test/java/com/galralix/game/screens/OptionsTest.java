/*
 * Opens the options from a random map's world screen and sets both volumes by button clicks. It
 * checks the values in the stored preferences and in Config. It then uses Save Game and reads the
 * gold back from the save.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galralix.game.Config;
import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void volumesAreStoredAndSaveGameWritesTheGame() {
		WarMageGame game = GdxTestSupport.newRandomMap();
		GdxTestSupport.click(game, 98, 442);

		// Music all the way down and two steps up; sound all the way up and one step down.
		for (int i = 0; i < 10; i++) {
			// Ten presses each drive music to its floor and sound to its ceiling whatever they
			// started at; the asserts below show one press is a step of 10.
			GdxTestSupport.click(game, 290, 158);
			GdxTestSupport.click(game, 514, 238);
		}
		GdxTestSupport.click(game, 514, 158);
		GdxTestSupport.click(game, 514, 158);
		GdxTestSupport.click(game, 290, 238);
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		assertEquals(20, prefs.getInteger("musicVolume"));
		assertEquals(90, prefs.getInteger("soundVolume"));
		assertEquals(20, Config.getMusicVolume());
		assertEquals(90, Config.getSoundVolume());

		Player.getInstance().setGold(555);
		GdxTestSupport.click(game, 405, 320);
		// The reloaded save must hold the 555 set just before Save Game.
		assertEquals(555, (int) FileUtil.loadPlayer().getGold());
	}
}
