/*
 * Plays the campaign from a signed-in start. After the tutorial and the opening dialog, the squad
 * walks waypoints to (27, 52) and takes the monastery quest there. The campaign must stay
 * unfinished until the squad reaches (21, 57).
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;

import org.junit.After;
import org.junit.Test;

/**
 * The campaign on data/scenarios/mission100/ ends at the monastery (21,57) once the quest
 * "REACH THE MONASTERY" is taken.
 */
public class CampaignEndTest {

	@After
	public void restore() {
		MapPointer.restore();
	}

	@Test
	public void campaignEndsAtTheMonastery() throws Exception {
		WarMageGame game = GdxTestSupport.signedIn();
		MapPointer.desktopPointer();
		GdxTestSupport.skipTutorial(game);
		GdxTestSupport.click(game, 729, 420);
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.waitForWorldMap(game);
		// One frame lets the map show its opening dialog; the next assertion reads it and the
		// click at 400,403 closes it.
		game.getScreen().render(0.1f);
		assertTrue(GdxTestSupport.dialogText(game).contains("monastery"));
		GdxTestSupport.click(game, 400, 403);

		// The squad follows these waypoints in order to (27, 52), where the quest dialog appears.
		LeaveByLongboatTest.walkTo(game, 18, 46);
		LeaveByLongboatTest.walkTo(game, 24, 46);
		LeaveByLongboatTest.walkTo(game, 27, 52);
		assertTrue(GdxTestSupport.dialogText(game).contains("monastery"));
		GdxTestSupport.click(game, 467, 403);
		assertTrue(MapTrigger.hasQuest(Player.getInstance().getQuests(), "REACH THE MONASTERY"));
		// Taking the quest alone must not finish the campaign.
		assertFalse(Player.getInstance().isCampaignFinished());

		LeaveByLongboatTest.walkTo(game, 21, 57);
		assertTrue(GdxTestSupport.dialogText(game).contains("You completed WarMage - Chapter I."));
		assertTrue(Player.getInstance().isCampaignFinished());
	}
}
