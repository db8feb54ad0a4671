/*
 * Tests the underground expedition in two ways. One test goes through the adventure screen of a
 * player-owned entrance: it picks the first unit as adventurer, lets time pass by rewinding the
 * saved last-update time between a pause and a resume, opens the loot and ends the trip for its
 * gold. The other test drives Adventure encounters directly to check the paladin's gold and the
 * food storage rat.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.adventure.Event;
import com.galralix.game.adventure.StoryTeller;
import com.galralix.game.adventure.Thundershield;
import com.galralix.game.adventure.quest.DwarfFoodStorage;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class UndergroundExpeditionTest {

	@Test
	public void startLetTimePassShowLootReturnAndCollect() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Pos base = Player.getInstance().getSquad().getPos();
		// The entrance goes on the hex one step right and one down from the squad, so viewing that
		// hex opens the AdventureScreen cast below.
		Pos pos = new Pos(base.getRoundedX() + 1, base.getRoundedY() + 1);
		// An entrance whose guards were beaten: it is the player's.
		World.getInstance().createSettlementIfNecessary(14, pos).setTeam(Team.PLAYER);
		GdxTestSupport.view(game, pos);
		AdventureScreen screen = (AdventureScreen) game.getScreen();
		Adventure adventure = Player.getInstance().getAdventure();

		// Clicking 340, 440 before an adventurer is chosen only asks for one; the adventure stays
		// unstarted.
		GdxTestSupport.click(game, 340, 440);
		assertEquals("Select an adventurer who will", ((List<?>) GdxTestSupport.messages(screen.getDialog())).get(0));
		assertFalse(adventure.isStarted());
		GdxTestSupport.click(game, 400, 280);

		// After the first unit is chosen, the same 340, 440 button starts the adventure with that
		// unit, and the log holds a single entry.
		GdxTestSupport.click(game, 115, 65);
		GdxTestSupport.click(game, 340, 440);
		assertTrue(adventure.isStarted());
		assertEquals(Player.getInstance().getUnits().get(0), adventure.getAdventurer());
		assertEquals(1, adventure.getLog().size());

		// The window is minimized and restored a minute later: one event per ten seconds.
		game.pause();
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putString("lastUpdate", "" + (new Date().getTime() - 60000));
		prefs.flush();
		game.resume();
		assertTrue(adventure.getLog().size() >= 7);

		GdxTestSupport.click(game, 470, 440);
		assertTrue(((InventoryFrame) GdxTestSupport.field(screen, AdventureScreen.class, "invFrame")).isEnabled());

		// The expected total is taken before ending the trip, because on return the collected gold
		// moves into the player's gold.
		int gold = Player.getInstance().getGold() + adventure.getGoldCollected();
		GdxTestSupport.click(game, 600, 440);
		GdxTestSupport.click(game, 330, 280);
		assertFalse(adventure.isStarted());
		assertEquals(gold, (int) Player.getInstance().getGold());
	}

	@Test
	public void thePaladinsGoldIsCollectedAndTheFoodStorageRatIsARat() throws Exception {
		GdxTestSupport.newRandomMap();
		Adventure adventure = Player.getInstance().getAdventure();
		Unit orc = UnitFactory.getInstance().buildOrc(0, 0, Team.PLAYER);
		orc.levelUpToLevel(40);
		adventure.setAdventurer(orc);
		adventure.start();
		StoryTeller storyTeller = new StoryTeller();

		// The paladin attacks an orc and is killed; the gold he had goes to the adventure.
		Thundershield paladin = new Thundershield(storyTeller);
		adventure.setEncounter(paladin);
		Event event = null;
		// tellStory runs until the encounter changes; event keeps the last story told, the one
		// that ended the fight.
		while (adventure.getEncounter() == paladin) {
			event = paladin.tellStory();
		}
		assertTrue(event.getMessage().startsWith("I managed to kill the dwarf. He had "));
		// Stripping every non-digit leaves the amount in the message, so "He had 35 gold" gives
		// 35, which must equal the adventure's collected gold.
		assertEquals(Integer.parseInt(event.getMessage().replaceAll("\\D", "")), adventure.getGoldCollected());

		// The food storage quest announces a giant rat and fights one.
		DwarfFoodStorage storage = new DwarfFoodStorage(storyTeller, Event.RARE);
		// The quest is started with the level-40 orc before its first story is told.
		storage.start(orc);
		assertEquals("A giant rat runs towards me! Time to fight!", storage.tellStory(orc).getMessage());
		assertEquals(UnitType.RAT, ((Unit) GdxTestSupport.field(storage, DwarfFoodStorage.class, "rat")).getType());
	}
}
