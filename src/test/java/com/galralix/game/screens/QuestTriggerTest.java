package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.QuestMaker;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.QuestFrame;
import com.galralix.game.gui.QuestStartFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.World;

import java.util.List;

import org.junit.Test;

/** A trigger's quest refused, then accepted, marked on the map from the quest list, and finished. */
public class QuestTriggerTest {

	/** Taps the squad at screen x, then the neighbouring hex at screen x 'to', and waits for the step. */
	private static void walk(WarMageGame game, int from, int to) {
		MapPointer.mouseX = from;
		GdxTestSupport.click(game, from, 0);
		MapPointer.mouseX = to;
		game.getScreen().render(0.025f);
		GdxTestSupport.click(game, to, 0);
		for (int i = 0; i < 60; i++) {
			game.getScreen().render(0.025f);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> text(DialogFrame dialog) throws Exception {
		return (List<String>) GdxTestSupport.messages(dialog);
	}

	@Test
	public void refusesAcceptsMarksAndFinishesAQuest() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		Input keep = Gdx.input;
		Gdx.input = new MockInput() {
			public int getX() { return MapPointer.mouseX; }
			public void setInputProcessor(InputProcessor p) { GdxTestSupport.inputProcessor = p; }
			public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
		try {
			Pos start = MapPointer.grassHexAt(game, 243), peasantHex = MapPointer.grassHexAt(game, 297), objective = MapPointer.grassHexAt(game, 351);
			player.getSquad().teleportTo(start);
			MapPointer.clearAround(peasantHex);
			MapTrigger peasant = QuestMaker.getPeasant(peasantHex.getRoundedX(), peasantHex.getRoundedY());
			peasant.getObjectives().set(0, objective);
			World.getInstance().addTrigger(peasant);
			World.getInstance().addTrigger(QuestMaker.getRefugees(objective.getRoundedX(), objective.getRoundedY()));

			walk(game, 243, 297);
			assertTrue(screen.getDialog() instanceof QuestStartFrame && screen.getDialog().isEnabled());
			assertEquals("Jacob", text(screen.getDialog()).get(1));
			GdxTestSupport.click(game, 329, 403); // Refuse
			assertFalse(screen.getDialog().isEnabled());
			assertTrue(player.getQuests().isEmpty());

			walk(game, 297, 243);
			walk(game, 243, 297);
			GdxTestSupport.click(game, 471, 403); // Accept
			assertFalse(screen.getDialog().isEnabled());
			assertEquals("THE ORC RAIDERS", player.getQuests().get(0).getTitle());

			for (int i = 0; i < 20; i++) {
				screen.render(0.025f);
			}
			GdxTestSupport.click(game, 730, 455); // MENU
			for (int i = 0; i < 20; i++) {
				screen.render(0.025f);
			}
			GdxTestSupport.click(game, 730, 267); // Quests
			GdxTestSupport.click(game, 60, 140); // the quest
			assertEquals("Quest objective marked", text(screen.getDialog()).get(0));
			QuestFrame quests = (QuestFrame) GdxTestSupport.field(screen, WorldScreen.class, "questFrame");
			assertTrue(quests.getSelectedQuest().getObjectives().get(0).collide(objective)); // the red flag
			GdxTestSupport.click(game, 400, 280); // OK

			walk(game, 297, 351);
			assertEquals("Refugees", text(screen.getDialog()).get(1));
			assertEquals(1, player.getItemBag().getItemQuantity(ItemType.FROST_STAFF));
			assertFalse(peasant.isFinished());
			GdxTestSupport.click(game, 400, 403); // OK
			assertTrue(player.getQuests().get(0).isFinished());
			assertEquals(1, World.getInstance().getTriggers().size());
		} finally {
			Gdx.input = keep;
		}
	}
}
