package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.galralix.game.Dungeon;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ArenaTest {

	/**
	 * The fight's ticks are posted to the application's thread, so frames and clicks run there
	 * too, as on the desktop.
	 */
	private static void onAppThread(Runnable runnable) throws Exception {
		Throwable[] error = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				error[0] = t;
			}
			done.countDown();
		});
		done.await();
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	private static void fightUntil(WarMageGame game, int level) throws Exception {
		for (int i = 0; i < 2000 && Dungeon.getInstance().getLevel() != level; i++) {
			onAppThread(() -> {
				for (int frame = 0; frame < 5; frame++) {
					game.getScreen().render(0.05f);
				}
			});
		}
		assertEquals(level, Dungeon.getInstance().getLevel());
	}

	@Test
	public void wonLevelsPayCrystalsALossDropsToTheBlockStartAndStopCollects() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		// The arena stands two hexes from where the squad starts.
		Pos base = Player.getInstance().getSquad().getPos();
		GdxTestSupport.view(game, new Pos(base.getRoundedX(), base.getRoundedY() + 2));
		assertTrue(game.getScreen() instanceof DeployScreen);
		// The run stands at level 89 (the opening squad is still the one on the field).
		Dungeon.getInstance().setLevel(89);
		GdxTestSupport.click(game, 600, 440);
		assertTrue(game.getScreen() instanceof DungeonScreen);

		fightUntil(game, 90);
		assertEquals(305, game.getEndless().getCrystal());
		assertEquals(90, Gdx.app.getPreferences("WarMage Preferences").getInteger("highestEndlessLevelReachedHome"));

		// The level 90 boss beats the fresh squad: back to the start of the block.
		fightUntil(game, 81);
		assertEquals(1, game.getEndless().getRevivals());
		assertEquals(90, Gdx.app.getPreferences("WarMage Preferences").getInteger("highestEndlessLevelReachedHome"));

		onAppThread(() -> GdxTestSupport.click(game, 70, 440));
		onAppThread(() -> GdxTestSupport.click(game, 330, 280));
		assertTrue(game.getScreen() instanceof RewardScreen);
		assertEquals(305.0, Player.getInstance().getCrystal(), 0);
	}
}
