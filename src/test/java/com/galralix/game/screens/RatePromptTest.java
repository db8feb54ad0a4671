package com.galralix.game.screens;

import com.galralix.game.GdxTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.AndroidHost;
import com.galralix.game.AndroidLauncher;
import com.galralix.game.Player;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.PleaseRateFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The rate prompt after the set victories, which the game shows on Android only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidHost.ShadowAndroidGraphics.class, AndroidHost.ShadowGLES20.class })
public class RatePromptTest {

	private WarMageGame game;

	/** A battle won: its end opens the reward screen as the battle screens do. */
	private void winBattle() {
		game.setScreen(game.getScreenManager().getRewardScreen(Player.getInstance().getSquad(),
				new Squad(996, 0, 0, null, false), 0, 145, true));
		AndroidHost.frame();
	}

	@Test
	public void fifthVictoryAsksForARatingWhichRewardsAndOpensTheStoreOnce() throws Exception {
		AndroidLauncher activity = AndroidHost.newRandomMap();
		game = WarMageGame.getInstance();

		// Three victories before; the fourth asks nothing, the fifth asks.
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putInteger("victoryCount", 3).flush();
		winBattle();
		assertFalse(GdxTestSupport.dialogText(game).contains("Are you enjoying playing WarMage?"));
		winBattle();
		assertTrue(GdxTestSupport.dialogText(game).contains("Are you enjoying playing WarMage?"));

		// "I like it!", then "Rate it": 500 gold, a unit and the store page.
		AndroidHost.click(game, 330, 280);
		PleaseRateFrame rate = (PleaseRateFrame) GdxTestSupport.field(game.getScreen(), RewardScreen.class, "pleaseRate");
		Rectangle r = rate.getRect();
		int gold = Player.getInstance().getGold().intValue();
		int units = Player.getInstance().getUnits().size();
		int rateX = (int) r.x + 15 + 61, rateY = 480 - (int) r.y - 40;
		AndroidHost.click(game, rateX, rateY);
		assertEquals(gold + 500, Player.getInstance().getGold().intValue());
		assertEquals(units + 1, Player.getInstance().getUnits().size());
		assertTrue(prefs.getBoolean("userClickedReview"));
		Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.galralix.game", store.getDataString());
		// OK takes the place of "Rate it" and closes the frame.
		AndroidHost.click(game, rateX, rateY);
		assertFalse(rate.isEnabled());

		// Once rated, the 25th victory asks no more.
		prefs.putInteger("victoryCount", 24).flush();
		winBattle();
		assertFalse(GdxTestSupport.dialogText(game).contains("Are you enjoying playing WarMage?"));
	}
}
