/*
 * A world factory variant in which the AI sits in a type 28 dwelling with expansion turned off.
 * The AI holds a composition-995 squad levelled to five times the difficulty. The terrain also
 * gets up to ten camps before the flood fill.
 */
package com.galralix.game.world;

import com.galralix.game.AI;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.units.Unit;

public class WorldFactoryNogard extends WorldFactory {


	@Override
	protected void deployAI(int x, int y) {
		Settlement dwelling = new Settlement(28, new Pos(x, y), Team.AI, 0);
		World.getInstance().getTiles()[x][y] = dwelling;
		World.getInstance().getSettlements().add(dwelling);

		Squad mainSquad = createAiSquad(997, x, y);
		AI.getInstance().setBase(new Pos(x, y));
		
		AI.getInstance().restoreBase();
		AI.getInstance().setExpand(false);
		World.getInstance().addSquad(mainSquad);
	}

	@Override
	protected Squad createAiSquad(int squadComposition, int x, int y) {
		Squad squad = new Squad(995, x, y, null, false);
		squad.setTeam(Team.AI);
		for (Unit unit : squad.getUnitList()) {
			unit.levelUpToLevel(WarMageGame.getDifficulty().getLevel() * 5);
		}
		AI.getInstance().setMainSquad(squad);
		return squad;
	}
	
	@Override
	protected void postTerrain(int centerX, int centerY, int sizeX, int sizeY) {
		super.postTerrain(centerX, centerY, sizeX, sizeY);
		generateCamps(centerX, centerY, sizeX, sizeY, 10);
	}
	
	/**
	 * Each try picks a point in the map box and builds a camp only if scanForTile finds no type 46
	 * with 5 and no type 44 with 8. It clears type 1 ground within one step, then makes the centre
	 * a type 46 camp with dice(5) + 5 ammo.
	 */
	protected static void generateCamps(int centerX, int centerY, int sizeX, int sizeY, int count) {
		for (int i = 0; i < count; i++) {
			int x = centerX-sizeX/2 + Helper.dice(sizeX);
			int y = centerY-sizeY/2 + Helper.dice(sizeY);
			if (scanner.scanForTile(new Pos(x, y), 46, 5, false, false) == null) {
				if (scanner.scanForTile(new Pos(x, y), 44, 8, false, false) == null) {
					Tile[][] tiles = World.getInstance().getTiles();
					WorldFactory.filledCircle(tiles, 1, x, y, 2);
					tiles[x][y] = new Tile(46);
					Settlement camp = World.getInstance().createSettlementIfNecessary(46, new Pos(x, y));
					camp.setAmmo(Helper.dice(5) + 5);
				}
			}
		}
	}


}
