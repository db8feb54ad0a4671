package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.World;

import org.junit.After;
import org.junit.Test;

/**
 * Tutorial 1 is walked to its longboat and left; Tutorial 2 then starts from its own files.
 */
public class LeaveByLongboatTest {

	/**
	 * Presses and releases the desktop pointer on map hex x, y as the 800x480 window shows it with
	 * the camera at its start.
	 */
	static void clickHex(WarMageGame game, int x, int y) {
		MapPointer.mouseX = 322 + (x - 17) * 54;
		MapPointer.mouseY = (int) (230 - (y + x / 2f - 57.5f) * 72);
		MapPointer.pressed = true;
		game.getScreen().render(0.1f);
		MapPointer.pressed = false;
		GdxTestSupport.click(game, MapPointer.mouseX, MapPointer.mouseY);
	}

	@After
	public void restore() {
		MapPointer.restore();
	}

	/** The squad is selected and sent to x, y; turns end until it stands there. */
	static void walkTo(WarMageGame game, int x, int y) {
		Squad squad = Player.getInstance().getSquad();
		for (int turn = 0; turn < 5 && !squad.getPos().collide(x, y); turn++) {
			clickHex(game, squad.getPos().getRoundedX(), squad.getPos().getRoundedY());
			clickHex(game, x, y);
			for (int i = 0; i < 300 && (squad.isMoving() || squad.getMoves() > 0 && !squad.getPos().collide(x, y)); i++) {
				game.getScreen().render(0.1f);
			}
			GdxTestSupport.click(game, 589, 454);
		}
	}

	@Test
	public void longboatEndsTutorialOneAndTutorialTwoStarts() throws Exception {
		WarMageGame game = GdxTestSupport.signedIn();
		MapPointer.desktopPointer();
		GdxTestSupport.click(game, 729, 420);
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.waitForWorldMap(game);
		game.getScreen().render(0.1f);
		assertTrue(GdxTestSupport.dialogText(game).contains("longboat"));
		GdxTestSupport.click(game, 400, 403);

		walkTo(game, 24, 46);
		clickHex(game, 25, 46);
		assertTrue(GdxTestSupport.dialogText(game).contains("Are you finished on this map?"));
		GdxTestSupport.click(game, 400, 280);
		assertTrue(game.getScreen() instanceof MenuScreen);
		assertTrue(Mission.isMissionDone(Mission.MISSION_1_MOVEMENT));

		GdxTestSupport.click(game, 729, 420);
		GdxTestSupport.click(game, 330, 280);
		GdxTestSupport.waitForWorldMap(game);
		assertEquals(Mission.MISSION_2_FIRST_BATTLE, Player.getInstance().getMission().getCurrent());
		assertEquals(UnitType.GOBLIN_FIGHTER, World.getInstance().getSquadAt(20, 47).getRepresentativeUnit(1).getType());
		assertEquals(UnitType.LONGBOAT, World.getInstance().getSquadAt(25, 46).getRepresentativeUnit(1).getType());
	}
}
