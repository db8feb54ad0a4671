package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.QuestMaker;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.QuestFrame;
import com.galralix.game.gui.QuestStartFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J30: a trigger's quest refused, then accepted, marked on the map from the quest list, and finished. */
public class QuestTriggerTest {

	private static int pointerX;

	/** The grass hex under screen x (the headless pointer row is y 0). */
	private static Pos hex(WarMageGame game, int x) throws Exception {
		pointerX = x;
		WorldRenderer renderer = (WorldRenderer) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "renderer");
		Pos hex = Helper.getHexClick(Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos()),
				Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos()));
		World.getInstance().getTiles()[hex.getRoundedX()][hex.getRoundedY()] = new Tile(1);
		return hex;
	}

	/** Taps the squad at screen x, then the neighbouring hex at screen x 'to', and waits for the step. */
	private static void walk(WarMageGame game, int from, int to) {
		pointerX = from;
		GdxTestSupport.click(game, from, 0);
		pointerX = to;
		game.getScreen().render(0.025f);
		GdxTestSupport.click(game, to, 0);
		for (int i = 0; i < 60; i++) {
			game.getScreen().render(0.025f);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> text(DialogFrame dialog) throws Exception {
		return (List<String>) GdxTestSupport.field(dialog, DialogFrame.class, "messages");
	}

	/** Keeps other squads away from the hexes the test walks on. */
	private static void clearAround(Pos pos) {
		for (Squad squad : new ArrayList<>(World.getInstance().getSquads())) {
			if (squad != Player.getInstance().getSquad() && squad.getPos().hexDistance(pos) < 5) {
				World.getInstance().killSquad(squad);
			}
		}
	}

	@Test
	public void refusesAcceptsMarksAndFinishesAQuest() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		WorldScreen screen = (WorldScreen) game.getScreen();
		Player player = Player.getInstance();
		Input keep = Gdx.input;
		Gdx.input = new MockInput() {
			public int getX() { return pointerX; }
			public void setInputProcessor(InputProcessor p) { GdxTestSupport.inputProcessor = p; }
			public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
		try {
			Pos start = hex(game, 243), peasantHex = hex(game, 297), objective = hex(game, 351);
			player.getSquad().teleportTo(start);
			clearAround(peasantHex);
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
