/*
 * Each test takes a random map with the test pointer, turns hexes north of the squad into grass
 * and clears nearby squads. It places QuestMaker triggers there and walks the squad with
 * MapPointer.walk, so the triggers fire as on a real move. The first test refuses a peasant's
 * quest, meets it again, accepts it, marks its objective from the quest list and finishes it at a
 * refugees trigger. The second finishes a monastery quest added directly to the player. The third
 * presses the list's show buttons with one quest, then draws eleven.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.QuestMaker;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.QuestFrame;
import com.galralix.game.gui.QuestStartFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.World;

import org.junit.Test;

/** A trigger's quest refused, then accepted, marked on the map from the quest list, and finished. */
public class QuestTriggerTest {

	/** MENU, then Quests, with frames between for the menu to open. */
	private static void openQuestList(WarMageGame game, WorldScreen screen) {
		// Frames before MENU let the world screen settle; the second run of frames lets the menu
		// open before Quests.
		for (int i = 0; i < 20; i++) {
			screen.render(0.025f);
		}
		GdxTestSupport.click(game, 730, 455); // MENU
		for (int i = 0; i < 20; i++) {
			screen.render(0.025f);
		}
		GdxTestSupport.click(game, 730, 267); // Quests
	}

	@Test
	public void refusesAcceptsMarksAndFinishesAQuest() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		MapPointer.desktopPointer();
		try {
			Pos start = new Pos(player.getSquad().getPos());
			Pos peasantHex = MapPointer.grass(start.getRoundedX(), start.getRoundedY() - 1);
			Pos objective = MapPointer.grass(start.getRoundedX(), start.getRoundedY() - 2);
			MapPointer.clearAround(peasantHex);
			MapTrigger peasant = QuestMaker.getPeasant(peasantHex.getRoundedX(), peasantHex.getRoundedY());
			// The peasant's objective is moved to the second grass hex, two north of the start.
			peasant.getObjectives().set(0, objective);
			World.getInstance().addTrigger(peasant);
			// The refugees trigger on the objective hex is what the walk there meets.
			World.getInstance().addTrigger(QuestMaker.getRefugees(objective.getRoundedX(), objective.getRoundedY()));

			MapPointer.walk(game, start, peasantHex);
			assertTrue(screen.getDialog() instanceof QuestStartFrame && screen.getDialog().isEnabled());
			assertEquals("Jacob", GdxTestSupport.messages(screen.getDialog()).get(1));
			GdxTestSupport.click(game, 329, 403); // Refuse
			assertFalse(screen.getDialog().isEnabled());
			assertTrue(player.getQuests().isEmpty());

			// Stepping off and back on is what brings the refused offer up again.
			MapPointer.walk(game, peasantHex, start);
			MapPointer.walk(game, start, peasantHex);
			GdxTestSupport.click(game, 471, 403); // Accept
			assertFalse(screen.getDialog().isEnabled());
			assertEquals("THE ORC RAIDERS", player.getQuests().get(0).getTitle());

			openQuestList(game, screen);
			GdxTestSupport.click(game, 60, 140); // the quest
			assertEquals("Quest objective marked", GdxTestSupport.messages(screen.getDialog()).get(0));
			QuestFrame quests = (QuestFrame) GdxTestSupport.field(screen, WorldScreen.class, "questFrame");
			// The selected quest's objective must be the hex the test chose.
			assertTrue(quests.getSelectedQuest().getObjectives().get(0).collide(objective)); // the red flag
			GdxTestSupport.click(game, 400, 280); // OK

			MapPointer.walk(game, peasantHex, objective);
			assertEquals("Refugees", GdxTestSupport.messages(screen.getDialog()).get(1));
			// The reward is already in the bag while the peasant trigger is still unfinished; only
			// OK finishes the quest.
			assertEquals(1, player.getItemBag().getItemQuantity(ItemType.FROST_STAFF));
			assertFalse(peasant.isFinished());
			GdxTestSupport.click(game, 400, 403); // OK
			assertTrue(player.getQuests().get(0).isFinished());
			// After finishing, the world holds a single trigger.
			assertEquals(1, World.getInstance().getTriggers().size());
		} finally {
			MapPointer.restore();
		}
	}

	@Test
	public void theMonasteryQuestEndsAtItsObjective() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		MapPointer.desktopPointer();
		try {
			Pos start = new Pos(player.getSquad().getPos());
			Pos monastery = MapPointer.grass(start.getRoundedX(), start.getRoundedY() - 1);
			MapPointer.clearAround(monastery);
			// Made at 1,1 but its objective is moved onto the monastery hex, and it goes straight
			// to the player, so no offer is shown.
			MapTrigger quest = QuestMaker.getMonastery(1, 1);
			quest.getObjectives().set(0, monastery);
			player.addQuest(quest);
			World.getInstance().addTrigger(quest);
			World.getInstance().addTrigger(QuestMaker.getMonasteryObjective(monastery.getRoundedX(), monastery.getRoundedY()));

			MapPointer.walk(game, start, monastery);
			GdxTestSupport.click(game, 400, 403); // OK
			assertTrue(quest.isFinished());
		} finally {
			MapPointer.restore();
		}
	}

	@Test
	public void showButtonsWithoutAQuestAndMoreThanTenQuests() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		MapPointer.desktopPointer();
		try {
			player.addQuest(QuestMaker.getPeasant(1, 1));
			// The screen is told of the new quest so the list is rebuilt.
			screen.questsChanged();
			openQuestList(game, screen);
			QuestFrame quests = (QuestFrame) GdxTestSupport.field(screen, WorldScreen.class, "questFrame");
			// The second row's show button has no quest: the click does nothing.
			GdxTestSupport.click(game, 112, 214);
			// The frame stays open after the click on the empty row.
			assertTrue(quests.isEnabled());
			GdxTestSupport.click(game, 112, 153); // the first row's show button
			assertEquals("THE ORC RAIDERS", GdxTestSupport.messages(screen.getDialog()).get(0));

			// Eleven quests are drawn, one more than there are show buttons.
			for (MapTrigger quest : new MapTrigger[] { QuestMaker.getMonastery(1, 1), QuestMaker.getWanted(1, 1),
					QuestMaker.getMovement(1, 1), QuestMaker.getBattleSign(1, 1), QuestMaker.getChangingTeams(1, 1),
					QuestMaker.getEquipment(1, 1), QuestMaker.getSummoning(1, 1), QuestMaker.getFarms(1, 1),
					QuestMaker.getTerritory(1, 1), QuestMaker.getMining(1, 1) }) {
				player.addQuest(quest);
			}
			screen.questsChanged();
			// One peasant quest plus the ten added makes 11.
			assertEquals(11, player.getQuests().size());
			screen.render(0.025f);
			// A frame with more quests than show buttons must still render and stay open.
			assertTrue(quests.isEnabled());
		} finally {
			MapPointer.restore();
		}
	}
}
