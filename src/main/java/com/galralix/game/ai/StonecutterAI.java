/*
 * Runs one turn of stone gathering for every miner squad that has a home and is not already
 * moving. A squad only acts while its home holds fewer than 5 stones. If it has a stored distant
 * target, it keeps walking toward it. Otherwise it first tries to carry stone and then falls back
 * to cutting. The carry and cut helpers mostly act by setting the squad's distant target, which
 * later calls of moveStonecutters walk toward.
 */
package com.galralix.game.ai;

import com.galralix.game.Helper;
import com.galralix.game.PathFinder;
import com.galralix.game.Pos;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

public class StonecutterAI extends BasicAI{
	static Scanner scanner = new Scanner();
	static PathFinder pathFinder = new PathFinder();

	/**
	 * Each squad gets one action: arrive, step, carry or cut. A squad that takes none while it
	 * still has moves is marked for removal.
	 */
	public static void moveStonecutters(World w) {
		Squad deadSquad = null;

		for(Squad squad : w.getSquadMap().values()) {
			boolean res = false;
			if (squad.containsUnit(UnitType.MINER) && squad.getHome() != null &&
					!squad.isMoving()) {

				// Once home has 5 or more stones, the squad does nothing this turn, so res stays
				// false.
				if( w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.STONE) < 5) {
					if (squad.getDistantTarget() == null) {
						res = carryStone(w, squad);
						if (!res)
							res = cutStone(w, squad);
					}
					else { // moving towards distant target
						if (squad.getPos().collide(squad.getDistantTarget())) { //arrived at distant target
							squad.arrived();
							res = true;
						}
						else {
							moveTowards(squad, squad.getDistantTarget(), false, true);
							res = true;
						}
					}
				}

				// deadSquad is overwritten on each match, so only the last squad found in this
				// loop is killed per call.
				if (!res && squad.getMoves() > 0)
					deadSquad = squad;
			}
		}

		if (deadSquad != null)
			w.killSquad(deadSquad);
	}

	/**
	 * Returns true when the squad dropped, picked up or got a target; false only when it has no
	 * stone, none lies here and the scan finds none.
	 */
	private static boolean carryStone(World w, Squad squad) {
		boolean res = false;
		int x = squad.getPos().getRoundedX();
		int y = squad.getPos().getRoundedY();

		if (squad.hasItem(ItemType.STONE)) {
			Pos target = squad.getHome().getPos();
			squad.setDistantTarget(target);
			// While carrying, the stone is dropped only on a tile of type 42. There it is added
			// only while that tile holds fewer than 5 stones, yet the unit's stone is cleared
			// either way.
			if(w.getTile(squad.getPos()).getType() == 42)  {
				squad.getUnitList().get(0).setWeapon(null);

				if( w.getCollectibleQuantity(squad.getPos(), ItemType.STONE) < 5) {
					w.addCollectible(x, y, ItemType.STONE);
					multiplayerAddCollectible(new Item(ItemType.STONE, x, y));
				}
			}
			res = true;
		}
		else {
			Item stone = World.getInstance().getCollectible(x, y);
			// The pickup is skipped at home, so a stone just delivered is not lifted straight
			// back.
			if (stone != null && !squad.isAtHome() && !squad.hasItem(ItemType.STONE)) {
				squad.getUnitList().get(0).setWeapon(new Item(ItemType.STONE));
				stone.decQuantity(1);
				if (stone.getQuantity() == 0) 
					w.removeCollectible(x, y, ItemType.STONE, true);

				res = true;
			}
			else {
				// find stone
				Pos target = scanner.scanForItemType(squad.getHome().getPos(), true, true, ItemType.STONE,
						3);
				if (target != null) {
					squad.setDistantTarget(target);
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * On a mountain, cutting costs one move per call. Elsewhere the squad is sent toward a
	 * mountain found near home.
	 */
	private static boolean cutStone(World w, Squad squad) {
		boolean res = false;
		int x = squad.getPos().getRoundedX();
		int y = squad.getPos().getRoundedY();

		// if we're on mountain tile, start cutting
		// spend 1 move per unit action
		if (w.getTile(squad.getPos()).isMountain()) {
			if (squad.getMoves() > 0) {
				Item stone = World.getInstance().getCollectible(x, y);
				// The move is spent before the pickup check, so a squad with 1 move cuts but
				// cannot pick up. With 2 moves, 1 is left, and it picks up when Helper.dice(10)
				// returns 1 and no stone lies here.
				squad.spendMove(1);
				squad.getRepresentativeUnit(1).resetStateTime();
				res = true;

				// occasionally pick up a stone (it will get deposited back
				// on the ground before moving)
				if (squad.getMoves() > 0 && Helper.dice(10) == 1 && stone == null)
					squad.getUnitList().get(0).setWeapon(new Item(ItemType.STONE));
			}
		}
		else { // move towards mountain
			// TODO should scan 2 sq deep at least
			Pos target = scanner.scanForTiles(squad.getHome().getPos(), Tile.getMountains(),
					3, false);
			// A null target is stored as well, clearing any previous one, and the squad then
			// counts as idle.
			squad.setDistantTarget(target);
			if (target != null) {
				res = true;
			}
		}
		return res;
	}
}
