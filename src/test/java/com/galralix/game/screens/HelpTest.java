/*
 * Checks that the "?" button on the main menu, the world map and each building screen opens the
 * help page for that screen. Any missing building is raised beside the squad's start, and the test
 * returns to the map after each one.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.world.World;

import java.util.List;

import org.junit.Test;

public class HelpTest {

	/** Clicks "?" and returns the first line of the panel shown. */
	private static Object help(WarMageGame game, int x, int y) throws Exception {
		GdxTestSupport.click(game, x, y);
		DialogFrame help = ((SCScreen) game.getScreen()).helpDialog;
		assertTrue(help.isEnabled());
		// messages holds the panel's lines; only the first, the page title, is compared.
		return ((List<?>) GdxTestSupport.messages(help)).get(0);
	}

	@Test
	public void helpOnEachScreenShowsThatScreensPage() throws Exception {
		assertEquals("MAIN MENU", help(GdxTestSupport.startGame(), 33, 445));
		WarMageGame game = GdxTestSupport.newRandomMap();
		assertEquals("WORLD MAP", help(game, 33, 445));
		GdxTestSupport.click(game, 400, 404);

		// Building type, place beside the base, first line of its page.
		Object[][] buildings = { { 2, 0, 0, "SUMMONING TOWER" }, { 36, 0, 2, "ARENA (ENDLESS BATTLES)" },
				{ 15, 1, 0, "BATTLE SETUP" }, { 13, -1, 1, "MERCENARIES GUILD" }, { 37, 1, 1, "ALCHEMIST LAB" },
				{ 14, -1, 0, "UNDERGROUND ADVENTURE" }, { 6, 0, -1, "FARM" }, { 9, 1, -1, "MINE" } };
		Pos base = Player.getInstance().getSquad().getPos();
		for (Object[] building : buildings) {
			int type = (Integer) building[0];
			// Offsets are added to the squad's start, so { 37, 1, 1 } puts the lab at x + 1, y +
			// 1.
			Pos pos = new Pos(base.getRoundedX() + (Integer) building[1], base.getRoundedY() + (Integer) building[2]);
			// A building is created only where the tile is not already of that type, and it is
			// handed to the player's team.
			if (World.getInstance().getTile(pos).getType() != type) {
				World.getInstance().createSettlementIfNecessary(type, pos).setTeam(Team.PLAYER);
			}
			GdxTestSupport.view(game, pos);
			// The underground screen has its "?" at the top right.
			assertEquals(building[3], type == 14 ? help(game, 771, 28) : help(game, 33, 445));
			// Closes the help panel; then 730,440 leaves the building, which must land back on the
			// world map.
			GdxTestSupport.click(game, 400, 404);
			GdxTestSupport.click(game, 730, 440);
			assertTrue(game.getScreen() instanceof WorldScreen);
		}
	}
}
