/*
 * Drives a signed-in game from the menu into the eighth tutorial and checks its map and its win
 * condition. Preferences first mark missions 1 to 7 done. Clicks then pick the mission, wait for
 * the world map and dismiss its briefing. The test then hands the player the bars the mission asks
 * for and renders until the completion dialog and the longboat appear.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Mine;
import com.galralix.game.world.World;

import org.junit.Test;

/**
 * "Play Tutorial" starts Tutorial 8 on the map of data/scenarios/mission8/; its win condition
 * brings the longboat.
 */
public class TutorialMissionTest {

	@Test
	public void miningTutorialLoadsItsMapAndItsWinBringsTheLongboat() throws Exception {
		WarMageGame game = GdxTestSupport.signedIn();
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		// Missions 1 to 7 are marked done so that the menu offers mission 8; flush writes the
		// flags before the menu reads them.
		for (int mission = 1; mission <= 7; mission++) {
			prefs.putBoolean("mission" + mission + "Done", true);
		}
		prefs.flush();

		GdxTestSupport.click(game, 729, 420);
		assertTrue(GdxTestSupport.dialogText(((MenuScreen) game.getScreen()).missionFrame).contains("Tutorial 8: Mining"));
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.waitForWorldMap(game);
		// One frame lets the mission's opening dialog appear before its text is read.
		game.getScreen().render(0.1f);
		assertTrue(GdxTestSupport.dialogText(game).contains("Collect 2 Bronze Bars to complete this mission."));
		GdxTestSupport.click(game, 400, 403);
		World world = World.getInstance();
		// The squad must start on a passable hex at 17, 49, and two mines must lie a few hexes
		// away from it.
		assertTrue(world.getTile(17, 49).isPassable() && world.getSquadAt(17, 49) == Player.getInstance().getSquad());
		assertTrue(world.getTile(24, 50) instanceof Mine && world.getTile(28, 46) instanceof Mine);

		// Two bronze bars from the mines.
		Player.getInstance().getItemBag().add(new Item(ItemType.BRONZE_BAR, 2));
		// A hundred frames of 0.1 s, ten seconds of game time, give the win check its chance to
		// see the two bars.
		for (int i = 0; i < 100; i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals("[Mission complete!]", GdxTestSupport.dialogText(game));
		// The longboat is looked for at 20, 49, three hexes east of where the squad started.
		assertEquals(UnitType.LONGBOAT, world.getSquadAt(20, 49).getRepresentativeUnit(1).getType());
	}
}
