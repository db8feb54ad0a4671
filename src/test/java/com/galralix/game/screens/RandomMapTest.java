package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.galralix.game.AI;
import com.galralix.game.Difficulty;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import org.junit.Test;

public class RandomMapTest {

	private static long aiTiles() {
		return IntStream.range(0, 10000).filter(i -> World.getInstance().getTile(i / 100, i % 100).isFort()).count();
	}

	@Test
	public void librarianMediumMapIsPlayedAgainstTheAiUntilItsBaseFalls() throws Exception {
		WarMageGame game = GdxTestSupport.signedIn();
		GdxTestSupport.skipTutorial(game);
		// The map is made from the game's random numbers: one seed gives one map, where the AI
		// base has a way out.
		((Random) GdxTestSupport.field(null, Helper.class, "rand")).setSeed(1);
		// Random, OK, one step up in difficulty, Medium.
		GdxTestSupport.click(game, 729, 348);
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.click(game, 210, 212);
		GdxTestSupport.click(game, 400, 392);
		GdxTestSupport.waitForWorldMap(game);
		assertTrue(game.getScreen() instanceof WorldScreen);
		assertEquals(Difficulty.LIBRARIAN, WarMageGame.getDifficulty());

		// The player's base under the squad, the AI base with its level-10 squad, and monsters.
		Squad playerSquad = Player.getInstance().getSquad();
		Pos home = playerSquad.getPos();
		assertEquals(2, World.getSettlementAt(home).getType());
		assertEquals(44, World.getSettlementAt(new Pos(home.x, home.y + 1)).getType());
		assertEquals(36, World.getSettlementAt(new Pos(home.x, home.y + 2)).getType());
		AI ai = AI.getInstance();
		Pos base = new Pos(ai.getBase());
		assertEquals(Team.AI, World.getSettlementAt(base).getTeam());
		Squad aiSquad = ai.getMainSquad();
		assertEquals(10, aiSquad.getUnitList().get(0).getLevel());
		assertTrue(World.getInstance().getSquads().stream().filter(s -> s.getTeam() == Team.NONE).count() > 3);

		// The AI moves its squad and builds around its base as the world runs.
		long built = aiTiles();
		boolean moved = false;
		for (int i = 0; i < 3000 && !(moved && aiTiles() > built); i++) {
			game.getScreen().render(0.03f);
			moved |= !aiSquad.getPos().collide(base);
		}
		assertTrue(moved);
		assertTrue(aiTiles() > built);

		// The last step set up directly: the AI squad on its base, the player's squad next to it.
		aiSquad.teleportTo(base);
		playerSquad.teleportTo(new Pos(base.x - 1, base.y));
		World.getInstance().refreshSquadMap();
		game.setScreen(game.getScreenManager().getDeployScreen(playerSquad, aiSquad, null, null));
		GdxTestSupport.click(game, 600, 440);
		((DungeonScreen) game.getScreen()).battleOver(Team.LEFT);
		game.getScreen().render(0.1f);

		assertTrue(ai.isBaseDestroyed());
		assertTrue(game.getScreen() instanceof RewardScreen);
		assertEquals("Congratulations! You cleared the map",
				GdxTestSupport.messages(((RewardScreen) game.getScreen()).getDialog()).get(0));
		assertEquals(1, Gdx.app.getPreferences("WarMage Preferences").getInteger("batSummonerUnlocked"));
		assertTrue(Player.getInstance().getUnits().stream().anyMatch(u -> u.getType() == UnitType.BAT_SUMMONER));
	}
}
