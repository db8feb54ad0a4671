/*
 * Generates a random 100 by 100 hex world in place. randomizeMap wipes the world and lays terrain
 * in passes, each of which can overwrite earlier cells. It then flood-fills from the player squad
 * and seeds monsters, the AI base, a dungeon, a mine, treasures, the player base and nature nodes
 * on the reachable cells. The static helpers write straight into the shared tile array and
 * settlement list, and they reuse static scratch positions. postTerrain, deployAI and
 * createAiSquad are hooks that subclasses replace.
 */
package com.galralix.game.world;

import com.galralix.game.AI;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Rarity;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.units.Unit;

import java.util.LinkedList;
import java.util.List;

public class WorldFactory {

	/**
	 * Scratch positions shared by filledCircle and generateForest, so calls to those two must not
	 * interleave.
	 */
	private static Pos p = new Pos();
	private static Pos p2 = new Pos();
	/**
	 * Scratch position for checkTile; it is read before the recursive calls overwrite it.
	 */
	private static Pos distPos = new Pos();
	private static Pos distPos2 = new Pos();
	
	
	static Scanner scanner = new Scanner();
	
	/**
	 * Sets each cell whose hex distance from (xx, yy) is strictly below range to a new Tile of
	 * that type, scanning the whole grid. Range 1 changes only the centre, and range 3 changes the
	 * centre plus two rings.
	 */
	public static void filledCircle(Tile[][] tiles, int type, int xx, int yy, int range) {
		p.set(xx, yy);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				p2.set(x, y);
				if (p.hexDistance(p2) < range) {
					tiles[x][y] = new Tile(type);
				}
			}
		}
	}
	
	/**
	 * Each circle has radius dice(3) and lands at a random offset in a w by h box. Subtracting x /
	 * 2 from y shears the box, so x = 10 lowers y by 5.
	 */
	public static void smallIslands(Tile[][] tiles, int centerX, int centerY, int w, int h, int quantity) {
		for (int i = 0; i < quantity; ++i) {
			int x = Helper.dice(w);
			int y = Helper.dice(h) - x / 2;
			int size = Helper.dice(3);
			filledCircle(tiles, 1, centerX - w / 2 + x, centerY-h / 2 + y, size);
		}
	}
	
	/**
	 * Every cell starts at chance 1. A convertedTile cell gains 1 for each of its six hex
	 * neighbours holding converterTile, up to 7. Any cell converts when dice(10) is below chance,
	 * so cells of other types still get the base chance. Converting to type 3 creates a Forest
	 * object.
	 */
	public static void smoothen(Tile[][] tiles, int convertedTile, int converterTile) {
		for (int x = 0; x < 100; ++x) {
			for (int y = 0; y < 100; ++y) {
				int chance = 1;
				if (tiles[x][y].getType() == convertedTile) {
					if (tiles[x+1][y].getType() == converterTile) chance++;
					if (tiles[x-1][y].getType() == converterTile) chance++;

					if (tiles[x][y+1].getType() == converterTile) chance++;
					if (tiles[x][y-1].getType() == converterTile) chance++;

					if (tiles[x-1][y+1].getType() == converterTile) chance++;
					if (tiles[x+1][y-1].getType() == converterTile) chance++;
				}
				// Three converter neighbours give chance 4, so a roll of 3 or lower converts the
				// cell.
				if (Helper.dice(10) < chance) {
					if (converterTile == 3) {
						tiles[x][y] = new Forest();
					} else {
						tiles[x][y] = new Tile(converterTile);
					}
				}
			}
		}
	}
	
	/**
	 * A forest of radius dice(2) grows only where the chosen point in the sheared box already
	 * holds type 1.
	 */
	public static void plantForest(Tile[][] tiles, int centerX, int centerY, int w, int h, int amount) {
		for (int i = 0; i < amount; ++i) {
			int x = Helper.dice(w);
			int y = Helper.dice(h) - x / 2;
			int size = Helper.dice(2);
			if (tiles[centerX - w / 2 + x][centerY-h / 2 + y].getType() == 1) {
				generateForest(tiles, centerX - w / 2 + x, centerY-h / 2 + y, size);
			}
		}		
	}

	public static void generateForest(Tile[][] tiles, int xx, int yy, int range) {
		p.set(xx, yy);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				p2.set(x, y);
				if (p.hexDistance(p2) < range && tiles[x][y].getType() == 1) {
					tiles[x][y] = new Forest();
				}
			}
		}
		
	}

	/**
	 * Cells touching type 18 are skipped. The others become type 8, type 10 or a registered Mine
	 * for dice(3) results 1, 2 or 3. The method returns whether any mine was placed.
	 */
	public static boolean raiseMountains(World world, Tile[][] tiles, int centerX, int centerY, int w, int h, int amount) {
		boolean minePlaced = false;
		for (int i = 0; i < amount; ++i) {
			int x = Helper.dice(w);
			int y = Helper.dice(h) - x / 2;
			Helper.dice(1);
			
			if (!Helper.touchesTile(tiles, centerX - w / 2 + x, centerY-h / 2 + y, 18)) {

				switch(Helper.dice(3)) {
				case 1:
					int tileType = 8;
					tiles[centerX - w / 2 + x][centerY-h / 2 + y] = new Tile(tileType);
					break;
				case 2:
					tileType = 10;
					tiles[centerX - w / 2 + x][centerY-h / 2 + y] = new Tile(tileType);
					break;
				case 3:
					Mine mine = new Mine(9, new Pos(centerX - w / 2 + x, centerY-h / 2 + y), Team.NONE);
					tiles[centerX - w / 2 + x][centerY-h / 2 + y] = mine;
					world.getSettlements().add(mine);
					minePlaced = true;
					break;
				}
			}
		}
		return minePlaced;
	}

	/**
	 * The loops skip the outer ring of the grid; matching cells revert to type 1.
	 */
	public static void removeTouching(Tile[][] tiles, int type, int untouchable) {
		for (int x = 1; x < 99; x++) {
			for (int y = 1; y < 99; y++) {
				if (tiles[x][y].getType() == type && Helper.touchesTile(tiles, x, y, untouchable)) {
					tiles[x][y] = new Tile(1);
				}
			}
		}
		
	}

	/**
	 * Returns the passable cells connected to the squad's rounded cell within maxDistance, and
	 * 10000 covers the whole grid. The list is empty when the squad's own cell is impassable.
	 */
	public static LinkedList<Pos> reachOut(Tile[][] tiles, Squad squad, int maxDistance) {
		LinkedList<Pos> reachables = new LinkedList<Pos>();
		int x = squad.getPos().getRoundedX();
		int y = squad.getPos().getRoundedY();
			
		WorldFactory.checkTile(tiles, reachables, x, y, squad.getPos(), maxDistance);
		System.out.println("reachable tiles size: " + reachables.size());
		return reachables;
	}
	
	// Recursive flood fill over passable tiles within maxDistance of center
	private static void checkTile(Tile[][] tiles, LinkedList<Pos> reachables, int x, int y, Pos center, int maxDistance) {
		// The contains checks before each recursion use Pos equality over the whole list, so each
		// cell is added only once.
		distPos.set(x, y);
		if (tiles[x][y].isPassable() && distPos.hexDistance(center) < maxDistance) {
			reachables.add(new Pos(x, y));
			if (tiles[x+1][y].isPassable() && !reachables.contains(new Pos(x+1, y))) checkTile(tiles, reachables, x+1, y, center, maxDistance);
			if (tiles[x-1][y].isPassable() && !reachables.contains(new Pos(x-1, y))) checkTile(tiles, reachables, x-1, y, center, maxDistance);
			if (tiles[x][y+1].isPassable() && !reachables.contains(new Pos(x, y+1))) checkTile(tiles, reachables, x, y+1, center, maxDistance);
			if (tiles[x][y-1].isPassable() && !reachables.contains(new Pos(x, y-1))) checkTile(tiles, reachables, x, y-1, center, maxDistance);
			if (tiles[x-1][y+1].isPassable() && !reachables.contains(new Pos(x-1, y+1))) checkTile(tiles, reachables, x-1, y+1, center, maxDistance);
			if (tiles[x+1][y-1].isPassable() && !reachables.contains(new Pos(x+1, y-1))) checkTile(tiles, reachables, x+1, y-1, center, maxDistance);
		}
	}

	/**
	 * Cells are visited ring by ring from distance 3 to 99, so increasingPower grows outward. A
	 * cell gets a monster when dice(100) is below monsterChance, no squad stands on a hex
	 * neighbour, and the cell lies more than 10 from avoidPos.
	 */
	public static void putMonsters(World w, LinkedList<Pos> reachablePositions, Pos center, int avoidX, int avoidY, int monsterChance) {
		int increasingPower = 1;
		Pos avoidPos = new Pos(avoidX, avoidY);
		for (int dist = 3; dist < 100; dist++) {
			for (Pos pos : reachablePositions) {
				int distance = center.hexDistance(pos);
				if (distance == dist) {
					
					if (Helper.dice(100) < monsterChance) {
						if (!neighbourMonster(w, pos.getRoundedX(), pos.getRoundedY())) {
							if (pos.hexDistance(avoidPos) > 10) {
								// At difficulty 10 the first monster gets max(1, 1 - 5 + 1) = 1
								// and the tenth gets 6. The next line caps power at the level.
								int power = Math.max(1, increasingPower-5 + (WarMageGame.getDifficulty().getLevel()/2 - 4));
								power = Math.min(power, WarMageGame.getDifficulty().getLevel());
								Squad boss = new Squad(power, pos.getRoundedX(), pos.getRoundedY(), null, false);
								boss.getPos().set(pos.getRoundedX(), pos.getRoundedY());
								boss.setMoveTarget(new Pos(pos.getRoundedX(), pos.getRoundedY()));
								w.addSquad(boss);
								increasingPower++;
							}
						}
					}
				}
			}
		}	
	}
	
	private static boolean neighbourMonster(World w, int x, int y) {
		boolean neighbourMonster = false;
		if (w.getSquadAt(x+1, y) != null) neighbourMonster = true;
		if (w.getSquadAt(x, y+1) != null) neighbourMonster = true;
		if (w.getSquadAt(x, y-1) != null) neighbourMonster = true;
		if (w.getSquadAt(x-1, y) != null) neighbourMonster = true;
		if (w.getSquadAt(x-1, y+1) != null) neighbourMonster = true;
		if (w.getSquadAt(x+1, y-1) != null) neighbourMonster = true;
		return neighbourMonster;
	}

	/**
	 * Type 1 and type 3 cells without a squad have chance 5 against dice(100), and only cells more
	 * than 3 from the player receive an item. The first item placed is RARE and later ones are
	 * COMMON.
	 */
	public static void addTreasures(World w, Tile[][] tiles, LinkedList<Pos> reachablePositions, Squad playerSquad) {
		boolean first = true;
		for (Pos pos : reachablePositions) {
			int chance = 0;
			switch (tiles[pos.getRoundedX()][pos.getRoundedY()].getType()) {
			case 1:
				chance = 5;
				break;
			case 3:
				chance = 5;
				break;
			default:
				break;
			}
			if (w.getSquadAt(pos.getRoundedX(), pos.getRoundedY()) != null) {
				chance = 0;
			}
			if (Helper.dice(100) < chance) {
				int x = pos.getRoundedX();
				int y = pos.getRoundedY();
				if (pos.hexDistance(playerSquad.getPos()) > 3) {
					if (first) {
						first = false;
						w.addCollectible(x, y, TreasureFactory.getRandomItem(0, Rarity.RARE, true).getType());
					} else {					
						w.addCollectible(x, y, TreasureFactory.getRandomItem(0, Rarity.COMMON, true).getType());
					}
				}
			}
		}
		
	}

	/**
	 * Places at most one type 14 dungeon, on a type 1 cell exactly dice(4) + 3 from the player
	 * that also passes a dice(100) < 20 roll. It may place none.
	 */
	public static void placeDungeon(World w, LinkedList<Pos> reachablePositions, Squad playerSquad) {
		boolean done = false;
		int dungeonDistance = Helper.dice(4) + 3;
		for (Pos pos : reachablePositions) {
			if (Helper.dice(100) < 20 && !done) {
				int x = pos.getRoundedX();
				int y = pos.getRoundedY();
				if (w.getTiles()[x][y].getType() == 1) {
					if (pos.hexDistance(playerSquad.getPos()) == dungeonDistance) {
						Settlement dungeon = new Settlement(14, new Pos(x, y), Team.NONE);
						w.getTiles()[x][y] = dungeon;
						w.getSettlements().add(dungeon);
						done = true;
					}
				}
			}
		}
	}

	/**
	 * Overwrites (x, y), (x, y+1) and (x, y+2) with player settlements and two neighbours with
	 * type 16, then leaves 5 wood on (x, y+1). It runs after collectibles are cleared, so the wood
	 * survives.
	 */
	public static void buildBase(World w, Squad playerSquad) {
		Tile[][] tiles = w.getTiles();
		int x = playerSquad.getPos().getRoundedX();
		int y = playerSquad.getPos().getRoundedY();
		Settlement temple = new Settlement(36, new Pos(x, y+2), Team.PLAYER);
		tiles[x][y+2] = temple;
		w.getSettlements().add(temple);
		
		Settlement summoningTower = new Settlement(2, new Pos(x, y), Team.PLAYER);
		tiles[x][y] = summoningTower;
		w.getSettlements().add(summoningTower);
		
		Settlement tower = new Settlement(44, new Pos(x, y+1), Team.PLAYER);
		tiles[x][y+1] = tower;
		tiles[x+1][y] = new Tile(16);
		tiles[x-1][y+1] = new Tile(16);
		w.getSettlements().add(tower);
		Item wood = new Item(ItemType.WOOD, 5);
		wood.setPos(new Pos(x, y+1));
		w.addCollectible(x, y+1, wood);
	}

	public void randomizeMap(World w, Squad playerSquad, int centerX, int centerY, int sizeX, int sizeY, int monsterChance, int landAmount) {
		wipe(w);
		Tile[][] tiles = w.getTiles();

		int aiBaseX = centerX + sizeX/4;
		int aiBaseY = centerY;
		
		// The second island pass covers a half-size box centred at centerY - 5. Each smoothing
		// pass then spreads the second type, favouring type 1 cells beside it.
		smallIslands(tiles, centerX, centerY, sizeX, sizeY, landAmount);
		smallIslands(tiles, centerX, centerY-5, sizeX / 2, sizeY / 2, landAmount);
		smoothen(tiles, 1, 18);
		plantForest(tiles, centerX, centerY, sizeX, sizeY, landAmount);
		smoothen(tiles, 1, 3);
		raiseMountains(w, tiles, centerX, centerY, sizeX, sizeY, landAmount / 2);
		smoothen(tiles, 1, 8);
		smoothen(tiles, 1, 10);
		removeTouching(tiles, 8, 18);
		removeTouching(tiles, 10, 18);
		putTeleporters(550, 6);
		// The player always starts at (20, 50). The circles clear type 1 ground around it and
		// around the AI base, then overlay type 16 and type 24 within one step of each centre.
		playerSquad.getPos().set(20.0F, 50.0F);		
		playerSquad.setMoveTarget(new Pos(20, 50));
		filledCircle(tiles, 1, centerX-5, centerY-10, 3);
		filledCircle(tiles, 1, aiBaseX, aiBaseY, 3);
		filledCircle(tiles, 24, aiBaseX, aiBaseY, 2);
		filledCircle(tiles, 1, 20, 51, 3);
		filledCircle(tiles, 16, 20, 51, 2);
		
		// The hook runs before the flood fill, so any terrain it builds counts toward
		// reachability.
		postTerrain(centerX, centerY, sizeX, sizeY);
		
		w.refreshSquadMap();

		LinkedList<Pos> reachablePositions = WorldFactory.reachOut(tiles, playerSquad, 10000);

		// If the AI base is unreachable, a path is carved toward it and the flood fill is redone.
		if (!reachablePositions.contains(new Pos(aiBaseX, aiBaseY))) {
			connectLine(playerSquad.getPos(), aiBaseX, aiBaseY);
			reachablePositions = WorldFactory.reachOut(tiles, playerSquad, 10000);
		}
		AI.getInstance().setBase(new Pos(aiBaseX, aiBaseY));
		
		WorldFactory.putMonsters(w, reachablePositions, playerSquad.getPos(), aiBaseX, aiBaseY, 5);
		
		deployAI(aiBaseX, aiBaseY);
		Squad aiSquad = AI.getInstance().getMainSquad();
		
		LinkedList<Pos> aiBasePositions = WorldFactory.reachOut(tiles, aiSquad, 10);
		
		// Avoid coordinates of 10000 lie far off the grid, so only the range of 10 limits these
		// monsters.
		WorldFactory.putMonsters(w, aiBasePositions, aiSquad.getPos(), 10000, 10000, 5);
		
		w.getCollectibles().clear();
		
		// The dungeon goes first, and its cell is no longer type 1, so the mine cannot take it.
		WorldFactory.placeDungeon(w, reachablePositions, playerSquad);
		WorldFactory.placeMine(w, reachablePositions, playerSquad);
		WorldFactory.addTreasures(w, tiles, reachablePositions, playerSquad);
		WorldFactory.buildBase(w, playerSquad);
		
		natureNodes(tiles);
	}

	protected void postTerrain(int centerX, int centerY, int sizeX, int sizeY) {
	}

	/**
	 * A random walk that steps one cell on x or y according to a dice(100) < 50 roll and turns
	 * each impassable cell it enters into type 1. On an axis already at the target the step is -1,
	 * so the walk may overshoot and return.
	 */
	private void connectLine(Pos pos, int dstX, int dstY) {
		int srcX = pos.getRoundedX();
		int srcY = pos.getRoundedY();
		
		Pos current = new Pos(srcX, srcY);
		Pos dst = new Pos(dstX, dstY);
		
		while (!current.collide(dst)) {
			if (Helper.dice(100) < 50) {
				int i = current.x < dstX ? 1 : -1;
				current.set(current.x + i, current.y);
			} else {
				int i = current.y < dstY ? 1 : -1;
				current.set(current.x , current.y + i);
			}
			if (!World.getInstance().getTile(current).isPassable()) {
				World.getInstance().getTiles()[current.getRoundedX()][current.getRoundedY()] = new Tile(1);
			}
		}
	}

	/**
	 * restoreBase runs only after the base position and main squad are set on the AI, and the
	 * squad joins the world last.
	 */
	protected void deployAI(int x, int y) {
		Settlement dwelling = new Settlement(26, new Pos(x, y), Team.AI, 0);
		World.getInstance().getTiles()[x][y] = dwelling;
		World.getInstance().getSettlements().add(dwelling);
		
		Squad mainSquad = createAiSquad(997, x, y);
		mainSquad.setTeam(Team.AI);
		for (Unit unit : mainSquad.getUnitList()) {
			unit.levelUpToLevel(WarMageGame.getDifficulty().getLevel());
		}
		AI.getInstance().setBase(new Pos(x, y));
		AI.getInstance().setMainSquad(mainSquad);
		
		AI.getInstance().restoreBase();
		
		World.getInstance().addSquad(mainSquad);
	}

	protected Squad createAiSquad(int squadComposition, int x, int y) {
		Squad squad = new Squad(squadComposition, x, y, null, false);
		squad.setTeam(Team.AI);
		for (Unit unit : squad.getUnitList()) {
			unit.levelUpToLevel(WarMageGame.getDifficulty().getLevel());
		}
		AI.getInstance().setMainSquad(squad);
		return squad;
	}

	/**
	 * A cell becomes a type 45 node guarded by a squad of power level / 2 when four conditions
	 * hold. It and its neighbours at x±1 and y±1 must be forest, scanForTile with 5 must find
	 * neither type 45 nor type 44, and dice(100) must be below 70.
	 */
	private static void natureNodes(Tile[][] tiles) {
		for (int x = 1; x < 99; x++) {
			for (int y = 1; y < 99; y++) {
				if (tiles[x][y].isForest() && tiles[x+1][y].isForest() && tiles[x-1][y].isForest() && tiles[x][y+1].isForest() && tiles[x][y-1].isForest()) {
					Pos pos = scanner.scanForTile(new Pos(x, y), 45, 5, false, false);
					if (Helper.dice(100) < 70) {
						if (pos == null) {
							if (scanner.scanForTile(new Pos(x, y), 44, 5, false, false) == null) {
								tiles[x][y] = new Tile(45);
								
								int power = WarMageGame.getDifficulty().getLevel()/2;
								Squad boss = new Squad(power, x, y, null, false);
								boss.getPos().set(x, y);
								boss.setMoveTarget(new Pos(x, y));
								World.getInstance().addSquad(boss);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same rule as placeDungeon, with its own distance roll, to place a type 9 Mine.
	 */
	private static void placeMine(World w, LinkedList<Pos> reachablePositions, Squad playerSquad) {
		boolean done = false;
		int distance = Helper.dice(4) + 3;
		for (Pos pos : reachablePositions) {
			if (Helper.dice(100) < 20 && !done) {
				int x = pos.getRoundedX();
				int y = pos.getRoundedY();
				if (w.getTiles()[x][y].getType() == 1) {
					if (pos.hexDistance(playerSquad.getPos()) == distance) {
						Mine mine = new Mine(9, new Pos(x, y), Team.NONE);
						w.getTiles()[x][y] = mine;
						w.getSettlements().add(mine);
						done = true;
					}
				}
			}
		}
	}

	/**
	 * Makes cnt tries at dice(99) coordinates. A type 1 cell gets a teamless type 35 obelisk
	 * unless it lies closer than minRangeBetweenTwo to one already placed. Fresh Pos copies are
	 * stored because telePos is reused.
	 */
	private static void putTeleporters(int cnt, int minRangeBetweenTwo) {
		List<Pos> porters = new LinkedList<Pos>();
		Pos telePos = new Pos();
		for (int i = 0; i < cnt; i++) {
			int x = Helper.dice(99);
			int y = Helper.dice(99);
			if (World.getInstance().getTile(x, y).getType() == 1) {
				telePos.set(x, y);
				boolean tileOk = true;
				for (Pos pos : porters) {
					if (Helper.dist(pos, telePos) < minRangeBetweenTwo) {
						tileOk = false;
					}
				}
				if (tileOk) {
					Settlement obelisk = World.getInstance().createSettlementIfNecessary(35, new Pos(x, y));
					obelisk.setTeam(Team.NONE);
					porters.add(new Pos(x, y));
				}
			}
		}
	}

	public static void wipe(World w) {
		w.clearTiles();
		w.getTriggers().clear();
		w.getSettlements().clear();
		w.getSquads().clear();
		w.clearCollectibles();
	}
}
