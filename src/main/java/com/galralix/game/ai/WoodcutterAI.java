/*
 * Runs one turn of wood gathering for each woodcutter squad that is not moving, while its home
 * holds fewer than 5 wood. A squad either walks toward its stored distant target, or carries wood,
 * or cuts trees. On a tile of type 3 the carry step is skipped, so cutting always takes priority
 * there. Cutting happens in cutATree, which raises the forest's cut progress and fells a tree once
 * it reaches 100. Each felled tree adds one wood collectible on the tile, and once 5 lie there the
 * tile is replaced.
 */
package com.galralix.game.ai;

import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Forest;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

public class WoodcutterAI extends BasicAI{

	public static void moveWoodcutters(World w) {
		Squad deadSquad = null;

		for(Squad squad : w.getSquadMap().values()) {
			boolean res = false;
			if (squad.containsUnit(UnitType.WOODCUTTER) && !squad.isMoving()) {

				if( w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.WOOD) < 5) {
					if (squad.getDistantTarget() == null) {
						// Standing on a tile of type 3 goes straight to cutWood, so wood lying
						// there is not picked up.
						if (w.getTile(squad.getPos()).getType() != 3)
							res = carryWood(w, squad);
						if (!res)
							res = cutWood(w, squad);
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

				// Only the last squad that took no action with moves left is killed per call.
				if (!res && squad.getMoves() > 0)
					deadSquad = squad;
			}
		}

		if (deadSquad != null)
			w.killSquad(deadSquad);
	}

	/**
	 * Returns true when the squad dropped, picked up or got a target.
	 */
	private static boolean carryWood(World w, Squad squad) {
		boolean res = false;
		int x = squad.getPos().getRoundedX();
		int y = squad.getPos().getRoundedY();

		if (squad.hasItem(ItemType.WOOD)) {
			Pos target = squad.getHome().getPos();
			squad.setDistantTarget(target);
			// Unlike stone, wood is dropped on a tile of type 41 with no limit on the quantity
			// already there.
			if(w.getTile(squad.getPos()).getType() == 41)  {
				squad.getUnitList().get(0).getWeapon();
				squad.getUnitList().get(0).setWeapon(null);

				w.addCollectible(x, y, ItemType.WOOD);
				multiplayerAddCollectible(new Item(ItemType.WOOD, x, y));
			}
			res = true;
		}
		else {
			Item wood = World.getInstance().getCollectible(x, y);
			if (!squad.isAtHome() && wood != null && !squad.hasItem(ItemType.WOOD)) {
				squad.getUnitList().get(0).setWeapon(new Item(ItemType.WOOD));
				wood.decQuantity(1);
				if (wood.getQuantity() == 0) 
					w.removeCollectible(x, y, ItemType.WOOD, true);

				res = true;
			}
			else {
				// find wood
				Pos target = scanner.scanForItemType(squad.getHome().getPos(), true, true, ItemType.WOOD,
						3);
				// If no wood is found, a squad away from home is sent back home. A squad already
				// at home returns false.
				if (target == null) {
					if (!squad.isAtHome()) {
						target = squad.getHome().getPos();
						squad.setDistantTarget(target);
						res = true;
					}
				}
				else if (w.isGroundEmptyAndPassable(target, null)) {
					squad.setDistantTarget(target);
					res = true;
				}

			}
		}
		return res;
	}

	private static boolean cutWood(World w, Squad squad) {
		boolean res = false;
		int x = squad.getPos().getRoundedX();
		int y = squad.getPos().getRoundedY();

		// if we're on forest, start cutting
		// spend 1 move per unit action
		if (w.getTile(squad.getPos()).getType() == 3) {
			// The move is spent, and true is returned, even when this call's cut does not fell a
			// tree.
			Item wood = World.getInstance().getCollectible(x, y);
			squad.spendMove(1);
			res = true;

			Tile tile = w.getTile(x, y);
			// With no wood here yet, a felled tree creates a new collectible. The tick that resets
			// the state time happens whether or not the tree fell.
			if (wood == null) {
				boolean success = cutATree(w, tile, squad);
				squad.getRepresentativeUnit(1).resetStateTime();
				if (success) {
					World.getInstance().addCollectible(x, y, ItemType.WOOD);
					multiplayerAddCollectible(new Item(ItemType.WOOD, x, y));
				}
			}
			else if (wood.getQuantity() < 5) {
				boolean success = cutATree(w, tile, squad);
				squad.getRepresentativeUnit(1).resetStateTime();
				if (success) {
					wood.incQuantity(1);
					multiplayerAddCollectible(new Item(ItemType.WOOD, x, y));
				}
			}
			else { // we have enough wood on the ground, replace the forest tile
				// The tile is replaced with a new Tile of type 38, so the next call no longer sees
				// type 3 and scans for another forest.
				w.getTiles()[x][y] = new Tile(38);
			}
		}
		else { // move towards forest
			// TODO should scan 2 sq deep at least
			Pos target = scanner.scanForNonBurningForest(squad.getHome().getPos(),
					3);
			// A null result clears the target and leaves res false.
			squad.setDistantTarget(target);
			if (target != null) {
				res = true;
			}
		}
		return res;
	}

	/* one cutting action on a forest tile; the tree falls
	 * once the cut progress has reached 100 */
	private static boolean cutATree(World w, Tile tile, Squad squad) {
		boolean res = false;

		// only forests can be cut
		if (tile instanceof Forest) {
			Forest forest = (Forest) tile;
			// Each call below 100 adds 25, so starting from 0 the progress goes 25, 50, 75, 100
			// over four calls. The fifth call fells the tree unless it is already falling, and
			// only that call returns true.
			if (forest.getCutProgress() >= 100) {
				if (!forest.isTreeFalling()) {
					forest.cutATree();
					Helper.playSound(UnitFactory.getLoader(), 1015 + Helper.dice(3) - 1);
					Helper.playSound(UnitFactory.getLoader(), 1018, 0.2f);
					res = true;
					WarMageGame.getInstance().getScreenManager().getWorldScreen().redrawScreen();
				}
			}
			else {
				forest.incCutProgress(25);
				Helper.playSound(UnitFactory.getLoader(), 1015 + Helper.dice(3) - 1);
				WarMageGame.getInstance().getScreenManager().getWorldScreen().redrawScreen();
			}
		}

		return res;
	}
}
