/*
 * Checks the end-turn button on the world screen. The turn is refused while an enemy squad stands
 * next to the player's squad. Once that squad is removed and the computer player's main squad has
 * used its moves, a new turn refills the moves, adds food from a farm worked by a peasant, adds
 * two mana and heals a wounded unit. The newest notification's text is read by reflection from the
 * screen's holder.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galralix.game.AI;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Notification;
import com.galralix.game.gui.NotificationHolder;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class WorldEndTurnTest {

	private static String lastNotification(WarMageGame game) throws Exception {
		// Reads SCScreen's private notificationHolder from the current screen, then that holder's
		// notifications list, and returns the text of its last entry; an empty list makes get(-1)
		// throw.
		Field holder = SCScreen.class.getDeclaredField("notificationHolder");
		holder.setAccessible(true);
		Field list = NotificationHolder.class.getDeclaredField("notifications");
		list.setAccessible(true);
		List<?> notifications = (List<?>) list.get(holder.get(game.getScreen()));
		return ((Notification) notifications.get(notifications.size() - 1)).getText();
	}

	@Test
	public void endTurnRefillsPaysGrowsAndHealsButNotBesideAnEnemy() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		World w = World.getInstance();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		int x = squad.getPos().getRoundedX(), y = squad.getPos().getRoundedY();
		// A farm with one wheat field and one worker, a wounded unit and moves spent.
		Farm farm = new Farm(Tile.FARM, new Pos(x - 1, y), Team.PLAYER);
		w.getSettlements().add(farm);
		w.getTiles()[x - 2][y] = new Tile(Tile.WHEAT);
		farm.getAssignedUnits().add(UnitFactory.getInstance().build(UnitType.PEASANT, 1, 1, Team.PLAYER));
		Unit wounded = squad.getRepresentativeUnit(1);
		wounded.setHp(1);
		// Spending 7 of the 10 moves leaves 3, the count checked after the refused end turn.
		squad.spendMove(7);
		for (int i = 0; i < 40; i++) {
			game.getScreen().render(0.1f);
		}

		// An enemy beside the squad: the turn does not end.
		Squad enemy = new Squad(1, x, y - 1, null, false);
		w.addSquad(enemy);
		w.refreshSquadMap();
		GdxTestSupport.click(game, 589, 455);
		assertEquals("Please resolve battles first!", lastNotification(game));
		// The moves are still 3, so the refused end turn refilled nothing.
		assertEquals(3, squad.getMoves());

		w.killSquad(enemy);
		// The enemy's main squad walks its moves first.
		for (int i = 0; i < 2000 && AI.getInstance().getMainSquad().getMoves() > 0; i++) {
			game.getScreen().render(0.1f);
		}
		// Food and mana are read just before the click, so only the new turn's gain is measured:
		// mana must rise by exactly 2, food by any amount.
		int food = player.getFood().intValue();
		int mana = player.getMana().intValue();
		GdxTestSupport.click(game, 589, 455);
		assertEquals("A new turn begins!", lastNotification(game));
		// The moves go from 3 back to the full 10.
		assertEquals(10, squad.getMoves());
		assertTrue(player.getFood().intValue() > food);
		assertEquals(mana + 2, player.getMana().intValue());
		assertTrue(wounded.getHp() > 1);
	}
}
