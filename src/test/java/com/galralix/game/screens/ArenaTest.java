package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.galralix.game.Dungeon;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;

import org.junit.After;
import org.junit.Test;

public class ArenaTest {

	@After
	public void restore() {
		MapPointer.restore();
	}

	@Test
	public void wonLevelsPayCrystalsALossDropsToTheBlockStartAndStopCollects() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		MapPointer.desktopPointer();
		// The arena stands two hexes from where the squad starts.
		Pos base = Player.getInstance().getSquad().getPos();
		GdxTestSupport.view(game, new Pos(base.getRoundedX(), base.getRoundedY() + 2));
		assertTrue(game.getScreen() instanceof DeployScreen);
		// The run stands at level 89 (the opening squad is still the one on the field).
		Dungeon.getInstance().setLevel(89);
		GdxTestSupport.click(game, 600, 440);
		assertTrue(game.getScreen() instanceof DungeonScreen);

		MapPointer.fightUntil(game, () -> Dungeon.getInstance().getLevel() == 90);
		assertEquals(305, game.getEndless().getCrystal());
		assertEquals(90, Gdx.app.getPreferences("WarMage Preferences").getInteger("highestEndlessLevelReachedHome"));

		// The level 90 boss beats the fresh squad: back to the start of the block.
		MapPointer.fightUntil(game, () -> Dungeon.getInstance().getLevel() == 81);
		assertEquals(1, game.getEndless().getRevivals());
		assertEquals(90, Gdx.app.getPreferences("WarMage Preferences").getInteger("highestEndlessLevelReachedHome"));

		GdxTestSupport.onApp(() -> GdxTestSupport.click(game, 70, 440));
		GdxTestSupport.onApp(() -> GdxTestSupport.click(game, 330, 280));
		assertTrue(game.getScreen() instanceof RewardScreen);
		assertEquals(305.0, Player.getInstance().getCrystal(), 0);
	}
}
