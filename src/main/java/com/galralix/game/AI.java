/*
 * Runs the computer opponent on the world map as a single shared instance. It grows a territory of
 * fort tiles outward from a base, turns tiles next to caves into one of several farm tile types,
 * and spends build points and mana on expansion and spells. Each turn, think picks a target for
 * the main squad through a fixed list of priorities, and moveMainSquad follows the resulting path
 * one step at a time. Fights next to the squad are settled at once by simulateBattle. Its state is
 * saved and restored through the Json.Serializable write and read pair, and in co-op games every
 * change is sent over the network.
 */
package com.galralix.game;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.item.Item;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.screens.ScreenManager;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class AI implements Json.Serializable {

	public static final int BUILD_POINTS_MAX = 5;
	
	/**
	 * Shared instance, created lazily by getInstance and cleared by reload.
	 */
	private static AI instance = null;
	/**
	 * Kept as a formatted string rather than a Date so it can be written and read as plain JSON;
	 * getBuildPointsRestoredAt parses it on demand.
	 */
	private String buildPointsRestoredAtStr = null;
	private boolean active = false;
	private boolean expand = true;
	private boolean debug = false;
	/**
	 * Gained only by standing on a type 45 tile (capped at 100), and spent on teleports (10) and
	 * fireballs (20). read clamps a loaded value to at least 0.
	 */
	private int mana = 0;
	
	/**
	 * Start point of the fort flood fill in reachOut, and the place the squad returns to after it
	 * respawns or loses a battle.
	 */
	private Pos base = new Pos(50, 50); 
	private int buildPoints;
	private PathFinder pathFinder = new PathFinder();
	private Squad mainSquad;
	private Scanner scanner = new Scanner();
	private boolean baseDestroyed = false;
	
	AI() {
	}
	
	/**
	 * Tries the saved state through FileUtil.loadAI first and falls back to a fresh AI only when
	 * nothing loads, so callers always get a non-null instance.
	 */
	public static AI getInstance() {
		if (instance == null) {
			instance = FileUtil.loadAI();
			if (instance == null) {
				instance = new AI();
			}
		}
		return instance;
	}
	
	/**
	 * Works only while active, expand is set and build points remain. Every tile in the fort
	 * region connected to base gets one roll. Only rolls 1 to 6 pick one of the six neighbours;
	 * any other roll skips that tile. The loop stops as soon as assimilate has used up the points.
	 */
	public void spreadBuildings() {
		if (!active || !expand) {
			//dont
		} 
		else {
			if (buildPoints > 0) {
				HashSet<Pos> haveNewBuildings = new HashSet<Pos>();
				Tile[][] tiles = World.getInstance().getTiles();
				HashSet<Pos> tilesInReach = reachOut(tiles, base);
				
				for (Pos pos : tilesInReach) {
					if (buildPoints <= 0) {
						break;
					}
					int dice = Helper.dice(36);
					switch (dice) {
					case 1:
						if (!tiles[pos.getRoundedX() + 1][pos.getRoundedY()].isFort() && tiles[pos.getRoundedX() + 1][pos.getRoundedY()].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX() + 1, pos.getRoundedY());
						}
						break;
					case 2:
						if (!tiles[pos.getRoundedX() - 1][pos.getRoundedY()].isFort() && tiles[pos.getRoundedX() - 1][pos.getRoundedY()].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX() - 1, pos.getRoundedY());
						}
						break;
					case 3:
						if (!tiles[pos.getRoundedX()][pos.getRoundedY() + 1].isFort() && tiles[pos.getRoundedX()][pos.getRoundedY() + 1].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX(), pos.getRoundedY() + 1);
						}
						break;
					case 4:
						if (!tiles[pos.getRoundedX()][pos.getRoundedY() - 1].isFort() && tiles[pos.getRoundedX()][pos.getRoundedY() - 1].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX(), pos.getRoundedY() - 1);
						}
						break;
					case 5:
						if (!tiles[pos.getRoundedX() - 1][pos.getRoundedY() + 1].isFort() && tiles[pos.getRoundedX() - 1][pos.getRoundedY() + 1].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX() - 1, pos.getRoundedY() + 1);
						}
						break;
					case 6:
						if (!tiles[pos.getRoundedX() + 1][pos.getRoundedY() - 1].isFort() && tiles[pos.getRoundedX() + 1][pos.getRoundedY() - 1].enemyCanBuildOn()) {
							assimilate(pos.getRoundedX() + 1, pos.getRoundedY() - 1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Unlike spreadBuildings, this needs no build points. Every cave tile in the connected fort
	 * region offers its six neighbours to tryToMushroomize.
	 */
	public void spreadMushroom() {
		if (!active || !expand) {
			//dont
		} 
		else {
				HashSet<Pos> haveNewBuildings = new HashSet<Pos>();
				Tile[][] tiles = World.getInstance().getTiles();
				HashSet<Pos> tilesInReach = reachOut(tiles, base);
				
				for (Pos pos : tilesInReach) {
					Tile tile = tiles[pos.getRoundedX()][pos.getRoundedY()];
					if (tile.isCave()) {
						int x = pos.getRoundedX();
						int y = pos.getRoundedY();
						tryToMushroomize(x+1, y);
						tryToMushroomize(x-1, y);
						tryToMushroomize(x, y+1);
						tryToMushroomize(x, y-1);
						tryToMushroomize(x+1, y-1);
						tryToMushroomize(x-1, y+1);
					}
				}
			
		}
	}

	/**
	 * Only a type 24 tile is replaced, by one of types 30 to 34 chosen with a five-way roll. Any
	 * other tile is written back unchanged, and only a real replacement is sent to co-op peers.
	 */
	private void tryToMushroomize(int x, int y) {
		Tile[][] tiles = World.getInstance().getTiles();
		Tile tile = tiles[x][y];
		if (tile.getType() ==24) {
			switch (Helper.dice(5)) {
			case 1: tile = new Tile(30); break;
			case 2: tile = new Tile(31); break;
			case 3: tile = new Tile(32); break;
			case 4: tile = new Tile(33); break;
			case 5: tile = new Tile(34); break;					
			}
			
			if (WarMageGame.isCoopGame()) {
				WarMageGame.getInstance().getNetwork().sendBuild(new Pos(x, y), tile.getType(), Team.AI);
			}
		}
		tiles[x][y] = tile;
	}
	
	/**
	 * Skipped when any neighbour is owned or a player or neutral squad stands on the tile.
	 * Otherwise the tile becomes type 24 and costs one build point. When no neighbour is an AI
	 * building and nothing collectible lies there, a second roll can upgrade it: roll 1 makes a
	 * settlement that is also added to the world's list, rolls 2 to 6 pick other tile types, and
	 * any other roll leaves type 24. The final tile type is what co-op peers receive.
	 */
	private void assimilate(int x, int y) {
		if (neighbourCastle(x, y) == false && isEnemyThere(x, y) == false) {
			World.getInstance().getTiles()[x][y] = new Tile(24);
			spendBuildPoints(1);
			if (neighbourOrcFort(x, y) == false && World.getInstance().getCollectible(x, y) == null) {
				int dice = Helper.dice(20);
				switch (dice) {
				case 1: {
					Settlement dwelling = new Settlement(7, new Pos(x, y), Team.AI);
					World.getInstance().getTiles()[x][y] = dwelling;
					World.getInstance().getSettlements().add(dwelling);
					dwelling.setTeam(Team.AI);
					break;
				}
				case 2:
					World.getInstance().getTiles()[x][y] = new Tile(25);
					break;
				case 3:
					World.getInstance().getTiles()[x][y] = new Tile(27);
					break;
				case 4:
					World.getInstance().getTiles()[x][y] = new Tile(11);
					break;
				case 5:
					World.getInstance().getTiles()[x][y] = new Tile(28);
					break;
				case 6:
					World.getInstance().getTiles()[x][y] = new Tile(29);
					break;
				}
			}
			
			if (WarMageGame.isCoopGame()) {
				Tile tile = World.getInstance().getTiles()[x][y];
				WarMageGame.getInstance().getNetwork().sendBuild(new Pos(x, y), tile.getType(), Team.AI);
			} 
		}
	}

	/**
	 * Returns true only for squads on the PLAYER or NONE team. An empty tile, an AI squad or a
	 * squad with no team counts as no enemy.
	 */
	private boolean isEnemyThere(int x, int y) {
		Squad squad = World.getInstance().getSquadAt(x, y);
		boolean res = false;
		if (squad != null) {
			Team team = squad.getTeam();
			if (team != null && (team == Team.PLAYER || team == Team.NONE)) {
				res = true;
			}
			else {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Checks the same six offsets used throughout this class: the two axis pairs plus (-1,+1) and
	 * (+1,-1).
	 */
	private boolean neighbourCastle(int x, int y) {
		Tile[][] tiles = World.getInstance().getTiles();
		return tiles[x+1][y].isOwned() 
				|| tiles[x-1][y].isOwned() 
				|| tiles[x][y-1].isOwned() 
				|| tiles[x][y+1].isOwned()
				|| tiles[x-1][y+1].isOwned()
				|| tiles[x+1][y-1].isOwned();
	}
	
	private boolean neighbourOrcFort(int x, int y) {
		Tile[][] tiles = World.getInstance().getTiles();
		return tiles[x+1][y].isAIBuilding() 
				|| tiles[x-1][y].isAIBuilding() 
				|| tiles[x][y-1].isAIBuilding() 
				|| tiles[x][y+1].isAIBuilding()
				|| tiles[x-1][y+1].isAIBuilding()
				|| tiles[x+1][y-1].isAIBuilding();
	}

	/**
	 * Returns an empty set when the base tile is not a fort, which in turn makes spreadBuildings
	 * and spreadMushroom do nothing.
	 */
	public static HashSet<Pos> reachOut(Tile[][] tiles, Pos base) {
		HashSet<Pos> reachables = new HashSet<>();
		int x = base.getRoundedX();
		int y = base.getRoundedY();
		checkTile(tiles, reachables, x, y);
		return reachables;
	}
	
	/**
	 * Depth-first flood fill over fort tiles. A tile is added before its neighbours are visited,
	 * so the contains check stops the recursion from looping. Because that check uses a fresh Pos,
	 * it relies on Pos comparing by coordinates. Recursion depth grows with the size of the
	 * connected region.
	 */
	private static void checkTile(Tile[][] tiles, HashSet<Pos> reachables, int x, int y) {
		if (tiles != null 
		&& tiles[x][y] != null
		&& tiles[x][y].isFort()) {
			reachables.add(new Pos(x, y));
			if ( tiles[x+1][y].isFort() &&  reachables.contains(new Pos(x+1, y)) == false) checkTile(tiles, reachables, x+1, y);
			if ( tiles[x-1][y].isFort() &&  reachables.contains(new Pos(x-1, y)) == false) checkTile(tiles, reachables, x-1, y);
			if ( tiles[x][y+1].isFort() &&  reachables.contains(new Pos(x, y+1)) == false) checkTile(tiles, reachables, x, y+1);
			if ( tiles[x][y-1].isFort() &&  reachables.contains(new Pos(x, y-1)) == false) checkTile(tiles, reachables, x, y-1);
			if ( tiles[x-1][y+1].isFort() &&  reachables.contains(new Pos(x-1, y+1)) == false) checkTile(tiles, reachables, x-1, y+1);
			if ( tiles[x+1][y-1].isFort() &&  reachables.contains(new Pos(x+1, y-1)) == false) checkTile(tiles, reachables, x+1, y-1);
		}
	}

	public Squad getMainSquad() {
		return mainSquad;
	}

	public void setMainSquad(Squad mainSquad) {
		this.mainSquad = mainSquad;
	}
	
	/**
	 * Needs active, a squad and at least one move left. With no path, or with the squad's alpha
	 * not equal to 1, it re-plans through think instead of moving.
	 */
	public void moveMainSquad() {
		if (!active) {
			//don't 
		}
		else if (mainSquad == null || mainSquad.getMoves() <= 0) {
			//don't 
		}
		else if (pathFinder.getPath() == null || mainSquad.getAlpha() != 1) {
			think();
		}
		else {
			// The path is a set with no order, so the squad's own node is found by position, and
			// the next step is then the node whose parent is that node.
			PathPos current = null;
			for (PathPos p : pathFinder.getPath()) {
				if (mainSquad.getPos().collide(p)) {
					current = p;
					break;
				}
			}

			Pos nextStep = null;
			for (PathPos p : pathFinder.getPath()) {
				if (p != null) {
					if (p.parent != null) {
						if (current != null) {
							if (current.collide(p.parent)) {
								nextStep = p;
								break;
							}
						}
					}
				}
			}

			if (mainSquad.getMoves() > 0 && nextStep != null && nextStep.collide(mainSquad.getPos()) == false) {
				Squad squad = World.getInstance().getSquadAt(nextStep);
				
				// An occupied next step is handed to checkForBattle instead of being moved onto.
				// That only fights non-player squads standing next to the squad.
				if (squad != null) {
					checkForBattle(nextStep);
				}
				else {
					mainSquad.setMoveTarget(nextStep);
					mainSquad.startMovement(false, true);					
					mainSquad.startMovement(false, false);
				}
			}
			// Re-plans when the path has no further step or another squad blocks it.
			// mainSquad.move() still runs afterwards in both cases.
			if (nextStep == null) {
				think();
			}
			else if (World.getInstance().getSquadAt(nextStep) != null && World.getInstance().getSquadAt(nextStep) != mainSquad) {
				think();
			}
			
			mainSquad.move();
		}
	}

	/**
	 * A destroyed base kills the main squad before the guard is checked, so nothing further is
	 * planned. A dead squad respawns only when the player's squad is at least 3 hexes away and no
	 * dungeon battle is running. Otherwise, under 40 percent health it heals, else it chooses a
	 * target by priority, and a path is then requested toward that target, which may be null.
	 */
	public void think() {
		if (baseDestroyed) {
			World.getInstance().killSquad(mainSquad);
		}
		if (!active || baseDestroyed || mainSquad == null || World.getInstance() == null || mainSquad.getPos() == null) {
			//don't
		}
		else {
			Pos target = null;
			Tile tile = World.getInstance().getTile(mainSquad.getPos());
			int playerAISquadDist = mainSquad.getPos().hexDistance(Player.getInstance().getSquad().getPos());
			if (mainSquad.allDead()) {
				if (playerAISquadDist > 2 && !Dungeon.getInstance().isBattleOngoing()) {
					//respawn at base
					respawn();
				}
			} else {
				//get tougher
				if (mainSquad.isHealthBelow(40) ) {
					target = restAndHeal(playerAISquadDist, target, tile);
				}
				else {
					target = doOtherThings(playerAISquadDist, target, tile);
				}

				pathFinder.findPath(mainSquad.getPos(), target, Team.AI);
			}
		}
	}

	/**
	 * Each stage runs only while no earlier stage has found a target, so the order is the priority
	 * order: defend base, attack enemies or buildings within 4, treasure within 1, enemies within
	 * 4, treasure within 2, forest within 5, enemies within 10, then any player building.
	 */
	private Pos doOtherThings(int playerAISquadDist, Pos target, Tile tile) {

		if (target == null) {
			//defend base
			target = scanner.scanForTeamSquads(base, Team.PLAYER, 6);
			boolean didIt = checkForBattle(target);
			if (target != null) {
				// Teleports home when enemies threaten the base and the squad is more than 5 hexes
				// away. For example, with mana 25 and a distance of 7, the squad jumps to base and
				// mana drops to 15.
				if (mana >= 10 && mainSquad.getPos().hexDistance(base) > 5) {
					World.getInstance().teleportSquadTo(mainSquad, base);
					mana -= 10;
					addNotification("Magic activity detected!");
				}
			}
			
			if (target != null && debug) System.out.println("3 Defend base");
		}
		
		if (target == null) {
			//attack enemy
			target = scanner.scanForEnemyAndBuildings(mainSquad.getPos(), 4);
			boolean didIt = checkForBattle(target);
			// When no battle happened, an adjacent target tile that passes these checks is set on
			// fire instead.
			if (!didIt && target != null) {
				if (mainSquad.getPos().hexDistance(target) <= 1) {
					Tile tileToBurn = World.getInstance().getTile(target);
					if (!tileToBurn.isBurning() && tileToBurn.getType() != 1 && tileToBurn.isPassable()) {
						tileToBurn.burn();
					}
				}
			}
			
			if (target != null && debug) System.out.println("4 attack enemy");
		}

		if (target == null) {
			//collect treasure
			target = collectTreasures(target, 1);
		}

		if (target == null) {
			//attack enemy
			target = scanner.scanForEnemies(mainSquad.getPos(), mainSquad, 4);
			if (target != null && debug) System.out.println("6 attack enemy");
			checkForBattle(target);
		}

		if (target == null) {
			//collect treasure
			target = collectTreasures(target, 2);
		}

		if (target == null) {
			//burn forest
			target = scanner.scanForNonBurningForest(mainSquad.getPos(), 5);
			// The squad burns the forest it stands on, whether or not the scan found a target.
			if (tile.isForest()) {
				tile.burn();
			}

			Tile forest = World.getInstance().getTile(mainSquad.getPos());
			// Standing on type 45 fires a fireball at the squad's own position and raises mana by
			// 50, capped at 100. For example, 70 becomes 100.
			if (forest.getType() == 45) {
				World.getInstance().shootFireballAt(mainSquad.getPos(), true);
				mana = Math.min(100, mana + 50);
				forest.burn();
			}
		}

		if (target == null) {
			//attack enemy
			target = scanner.scanForEnemies(mainSquad.getPos(), mainSquad, 10);
			if (target != null && debug) System.out.println("9 attack enemy");
			checkForBattle(target);
		}

		
		if (target == null) {
			//attack player base
			target = scanner.scanForPlayerBuilding(mainSquad.getPos(), 9999);
			if (target != null) {
				System.out.println("10 attack enemy base");
			}
		}
		
		return target;
	}

	/**
	 * Because && binds tighter than ||, the health check reads as: below 40, or below 99 while
	 * standing on an AI building. Each call costs one move and heals 15 on the chosen AI building,
	 * or 5 anywhere else.
	 */
	private Pos restAndHeal(int playerAISquadDist, Pos target, Tile tile) {
		if ((mainSquad.isHealthBelow(40) || mainSquad.isHealthBelow(99) && tile.isAIBuilding()) 
				&& mainSquad.getMoves() > 0 && !baseDestroyed  && playerAISquadDist > 2 && !Dungeon.getInstance().isBattleOngoing()) {
			if (target == null) {
				target = scanner.scanForAIBuilding(mainSquad.getPos(), 999);
			}
			if (target != null && target.collide(mainSquad.getPos()) && mainSquad.getMoves() > 0) {
				mainSquad.spendMove(1);
				mainSquad.healAll(true, true, 15);
			}
			else {
				mainSquad.spendMove(1);
				mainSquad.healAll(true, true, 5);
			}
			if (WarMageGame.isCoopGame()) {
				WarMageGame.getInstance().getNetwork().updateSquad(mainSquad);
			}
		}
		return target;
	}

	/**
	 * Loot is granted only when the collectible found lies exactly on the squad's current move
	 * target. The target is returned either way, so think still paths toward a treasure that was
	 * not picked up.
	 */
	private Pos collectTreasures(Pos target, int range) {
		if (target == null) {
		target = scanner.scanForTreasures(mainSquad.getPos(), false, range);
			if (target != null) {
				Item closestTreasure = World.getInstance().getCollectible(target.getRoundedX(), target.getRoundedY());

				if (closestTreasure != null && closestTreasure.getPos().collide(mainSquad.getMoveTarget())) {
					System.out.println("5 collect treasure");
	
					Item container = TreasureFactory.getRandomContainer(); 
					List<Item> lootList = TreasureFactory.openContainer(container);
					for (Item loot : lootList) {
						mainSquad.giveItem(loot);
						loot.getSlotType();
						
					}
					int x = closestTreasure.getPos().getRoundedX();
					int y = closestTreasure.getPos().getRoundedY();
					World.getInstance().removeCollectible(x, y, true);
				}
			}
		}
		return target;
	}

	/**
	 * Fights only a squad that is not this one, not on the PLAYER team and exactly one hex away.
	 * Returns true whenever a battle was simulated, whatever the result.
	 */
	private boolean checkForBattle(Pos target) {
		boolean didIt = false;
		if (target != null) {
			Squad squad = World.getInstance().getSquadAt(target.getRoundedX(), target.getRoundedY());
			if (squad != null && squad != mainSquad && squad.getTeam() != Team.PLAYER
					&& mainSquad.getPos().hexDistance(target) == 1) {
				Squad winner = simulateBattle(mainSquad, squad);
				didIt = true;
				if (winner == mainSquad) {
					mainSquad.giveXpToSquad(squad.calculateXp(), false);
					Helper.info("AI", "AI wins");
				}
				else {
					// On a loss the squad is put back at base with its path cleared. In co-op
					// games the move is sent so peers show the squad at base too.
					pathFinder.clearPath();
					mainSquad.getPos().set(base.x, base.y);
					mainSquad.setMoveTarget(new Pos(base.x, base.y));
					Helper.info("AI", "AI loses");
					if (WarMageGame.isCoopGame()) {
						WarMageGame.getInstance().getNetwork().sendSquadMoves(mainSquad, Team.AI, base);
					}
				}
				if (WarMageGame.isCoopGame()) {
					WarMageGame.getInstance().getNetwork().updateSquad(squad);
					WarMageGame.getInstance().getNetwork().updateSquad(mainSquad);
				}
			}
		}
		return didIt;
	}

	/**
	 * Does nothing once the base is destroyed. Otherwise it costs one move, heals 5, clears
	 * movement and path, and moves the squad to base. refreshSquadMap then lets the world see the
	 * new position.
	 */
	public void respawn() {
		if (!baseDestroyed) {
			//AI is alive! We respawn
			for (Unit unit : getInstance().getMainSquad().getUnitList()) {
				System.out.println("Unit hp: " + unit.getHp() + " " + unit.getNiceName());
			}
			mainSquad.spendMove(1);
			mainSquad.healAll(true, true, 5);
			mainSquad.stopMovement();
			getInstance().clearPath();
			mainSquad.getPos().set(base.x, base.y);
			mainSquad.setMoveTarget(new Pos(base.x, base.y));
			World.getInstance().refreshSquadMap();
		}
	}

	/**
	 * Squad1 strikes first in every round. If both end all dead, both are killed and winner ends
	 * as squad1, since the second check runs last.
	 */
	private Squad simulateBattle(Squad squad1, Squad squad2) {
		Squad winner = null;
		while (!squad1.allDead() && !squad2.allDead()) {
			squad1.attack(squad2);
			squad2.attack(squad1);
		}
		if (squad1.allDead()) {
			World.getInstance().killSquad(squad1);
			winner = squad2;
		}
		if (squad2.allDead()) {
			World.getInstance().killSquad(squad2);
			winner = squad1;
		}
		return winner;
	}

	/**
	 * Drops the shared instance so the next getInstance loads it again from the saved state.
	 */
	public void reload() {
		instance = null;
		getInstance();		
	}
	
	public HashSet<PathPos> getPath() {
		return pathFinder.getPath();
	}

	public void clearPath() {
		pathFinder.clearPath();
	}

	/**
	 * Never goes below 0. Reaching 0 stamps the restore time, and so does every later spend at 0.
	 * For example, 1 point minus 3 gives 0 with a new timestamp.
	 */
	public void spendBuildPoints(int amount) {
		buildPoints = buildPoints - amount;
		buildPoints = Math.max(buildPoints, 0);
		if (buildPoints == 0) {
			buildPointsRestoredAtStr = Helper.formatDate(Helper.getFutureDate(0,10,0));
		}
	}

	public void restoreBuildPoints(int max) {
		buildPoints = max;
	}

	public int getBuildPoints() {
		return buildPoints;
	}

	/**
	 * Returns null while no restore time has been set, and also for an empty string.
	 */
	public Date getBuildPointsRestoredAt() {
		return this.buildPointsRestoredAtStr != null && !buildPointsRestoredAtStr.isEmpty()
				? Helper.parseDate(this.buildPointsRestoredAtStr)
				: null;
	}

	public void setBuildPointsRestoredAt(String buildPointsRestoredAtStr) {
		this.buildPointsRestoredAtStr = buildPointsRestoredAtStr;
	}

	public boolean isBaseDestroyed() {
		return baseDestroyed ;
	}
	
	public void destroyBase() {
		baseDestroyed = true;
	}

	
	public void restoreBase() {
		baseDestroyed = false;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		System.out.println("AI activate = "+active);
		if (active) {
			System.out.println(".");
		}
		this.active = active;
	}

	public Pos getBase() {
		return base;
	}

	/**
	 * The settlement lookup uses the new position. The main squad is teleported before the new
	 * base is stored.
	 */
	public void setBase(Pos base) {
		//move settlement as well
		//find settlement
		Settlement hq = World.getSettlementAt(base);
		if (hq != null) {
			hq.getPos().set(base.getX(), base.getY());
		}
		
		if (mainSquad != null) {
			mainSquad.teleportTo(base);
		}

		this.base = base;
	}

	public void clearScanner() {
		scanner.setSearcher(null);
	}

	/**
	 * Keys are written with embedded quote characters, and read must use exactly the same keys.
	 * Base and squad are stored as nested JSON strings made by a separate Json.
	 */
	@Override
	public void write(Json json) {
		Json jsonChild = new Json();
		String baseJson = jsonChild.toJson(base);
		json.writeValue("\"base\"", baseJson);
		json.writeValue("\"baseDestroyed\"", baseDestroyed);		
		json.writeValue("\"buildPoints\"", buildPoints);		
		json.writeValue("\"buildPointsRestoredAtStr\"", buildPointsRestoredAtStr);		
		json.writeValue("\"active\"", active);		
		json.writeValue("\"expand\"", expand);		
		json.writeValue("\"mana\"", mana);		
		String squadJson = jsonChild.toJson(mainSquad);
		json.writeValue("\"squad\"", squadJson);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		String baseStr = Helper.getString(jsonData, "\"base\"");
		Json jsonChild = new Json();
		base = jsonChild.fromJson(Pos.class, baseStr);
		baseDestroyed = Helper.getBoolean(jsonData, "\"baseDestroyed\"");
		buildPoints = Helper.getInt(jsonData, "\"buildPoints\"");
		buildPointsRestoredAtStr = Helper.getString(jsonData, "\"buildPointsRestoredAtStr\"");
		active = Helper.getBoolean(jsonData, "\"active\"");
		expand = Helper.getBoolean(jsonData, "\"expand\"");
		mana = Helper.getInt(jsonData, "\"mana\"");
		// Keeps a saved negative mana from disabling spells and teleports.
		mana = Math.max(mana, 0);
		String squadStr = Helper.getString(jsonData, "\"squad\"");
		Squad squad = new Squad();
		JsonValue value = new JsonReader().parse(squadStr);
		// A game saved before any map gave the AI a squad (a quick battle) stores "null".
		if (value.isNull()) return;
		squad.read(new Json(), value);
		setMainSquad(squad);
	}

	/**
	 * Food equals the number of farm tiles on the 100 by 100 grid and drops by one per unit fed.
	 * For example, 3 farms and 5 units give 3, 2, 1, 0 and -1.
	 */
	public void eat() {
		if (!active || WarMageGame.getInstance().getType() == GameType.EVENT_NOGARD) {
			//don't
		}
		else {
			int food = 0;
			for (int x=0; x<100; x++) {
				for (int y=0; y<100; y++) {
					if (World.getInstance().getTile(x,y) != null && World.getInstance().getTile(x,y).isMushroomFarm()) food++;
				}
			}
			
			if (mainSquad != null) {
				for (Unit unit : mainSquad.getUnitList()) {
					unit.eat(food);
					food--;
				}
			}
		}
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * Needs mana above 30, so a fireball costing 20 leaves at least 11. It tries up to 1000 random
	 * tiles from 0 to 99 on each axis and fires at the first owned one; later iterations do
	 * nothing once didIt is set.
	 */
	public void shootSpells() {
		boolean didIt = false;
		if (!active || baseDestroyed || mana <= 30) {
			//dont
		}
		else {
			for (int i=0; i<1000; i++) {
				if (!didIt) {
					Pos target = new Pos(Helper.dice(100) - 1, Helper.dice(100) - 1);
					if (World.getInstance().getTile(target).isOwned()) {
						World.getInstance().shootFireballAt(target, false);
						mana -= 20;
						addNotification("Magic activity detected!");
						didIt = true;
					}
				}
			}
		}
	}

	/**
	 * Does nothing when no screen manager or world screen exists.
	 */
	private void addNotification(String string) {
		ScreenManager manager = WarMageGame.getInstance().getScreenManager();
		if (manager != null && manager.getWorldScreen() != null) {
			manager.getWorldScreen().addNotification(string);
		}
	}

	public void setMana(int value) {
		mana = value;
	}

}
