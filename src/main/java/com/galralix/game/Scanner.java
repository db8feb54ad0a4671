/*
 * Finds the nearest map tile around a start position that passes one configured search (wanted
 * tile types, collectible item types, squads or unfinished build sites), or returns null when none
 * turns up within range. Each public scanFor method first calls initFilters, then sets only the
 * filters and maxRange it needs before calling scan, so earlier searches do not change the result.
 * fillSearch tests the start tile, checkNeighbourTiles walks outward six neighbours at a time by
 * expanding the cheapest open position, and scanTile decides each match. Filters, the open and
 * closed sets and the position cache all live on the instance, so one scan must finish before
 * another is configured.
 */
package com.galralix.game;

import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Scanner {
	/**
	 * Search limit compared against the step cost in checkNeighbourTiles; even with 0, the start
	 * tile and its six neighbours are still tested.
	 */
	int maxRange;
	private boolean searchForTreasure;
	private boolean nonBurningOnly;
	private boolean searchForEnemies;
	private Squad searcher;
	private boolean avoidSettlements;
	private Team wantedTeam;

	private boolean avoidSquads;
	private boolean avoidCollectibles;
	private boolean findBuildSite;
	private boolean matchTileAndItem;
	private boolean findBuildSitesWithResources;

	/**
	 * Tile type codes and item types to look for; an empty list switches that test off in
	 * scanTile.
	 */
	private List<Integer> wantedTiles = new LinkedList<Integer>();
	private List<ItemType> wantedItems = new LinkedList<ItemType>();
	/**
	 * Open holds passable positions waiting to be expanded and closed holds positions already
	 * expanded; both are cleared at the start of every scan.
	 */
	private HashSet<PathPos> openList = new HashSet<PathPos>();
	private HashSet<PathPos> closedList = new HashSet<PathPos>();
	/**
	 * Keeps one PathPos per coordinate across scans; each entry uses the same object as key and
	 * value.
	 */
	private HashMap<PathPos, PathPos> tilesCache = new HashMap<PathPos, PathPos>();
	private boolean withMissingWood;
	private boolean withMissingStone;
	/**
	 * Scratch key for cache lookups, rewritten on every getFromCache call.
	 */
	PathPos temp = new PathPos();

	/**
	 * Resets every filter except maxRange and the two missing-resource flags, which are set by the
	 * scan methods that read them.
	 */
	private void initFilters() {
		wantedTiles.clear();
		wantedItems.clear();
		searcher = null;
		this.searchForTreasure = false;
		this.nonBurningOnly = false;
		this.searchForEnemies = false;
		this.avoidSettlements = false;
		this.wantedTeam = null;

		this.avoidSquads = false;
		this.avoidCollectibles = false;
		findBuildSite = false;
		matchTileAndItem = false;
		findBuildSitesWithResources = false;
	}

	/**
	 * Matches an unfinished settlement whose build site lacks neither wood nor stone.
	 */
	public Pos scanForBuildSitesWithResources(Pos center, int range) {
		initFilters();
		findBuildSitesWithResources = true;
		this.maxRange = range;
		return scan(center);
	}

	/**
	 * Matches an unfinished settlement; if withMissingWood is true it must still lack wood,
	 * otherwise if withMissingStone is true it must lack stone.
	 */
	public Pos scanForBuildSites(Pos center, int range, boolean withMissingWood, boolean withMissingStone) {
		initFilters();
		findBuildSite = true;
		this.maxRange = range;
		this.withMissingWood = withMissingWood;
		this.withMissingStone = withMissingStone;
		return scan(center);
	}


	/**
	 * Matches any tile whose squad the searcher treats as an enemy; searcher must be non-null,
	 * since scanTile calls it whenever a squad is found.
	 */
	public Pos scanForEnemies(Pos center, Squad searcher, int range) {
		initFilters();
		searchForEnemies = true;
		this.searcher = searcher;
		this.maxRange = range;
		return scan(center);
	}


	public Pos scanForTreasures(Pos center, boolean avoidSquads, int range) {
		initFilters();
		searchForTreasure = true;
		this.maxRange = range;
		return scan(center);
	}


	public Pos scanForItemType(Pos center, boolean avoidSquads, ItemType wantedItem, int range) {
		return scanForItemType(center, avoidSquads, false, wantedItem, range);
	}

	/**
	 * Matches a tile whose collectible has the wanted type; with avoidSettlements, tiles holding a
	 * settlement are rejected even when the item matches.
	 */
	public Pos scanForItemType(Pos center, boolean avoidSquads, boolean avoidSettlements, ItemType wantedItem, int maxRange) {
		initFilters();
		wantedItems.add(wantedItem);
		this.maxRange = maxRange;
		this.avoidSettlements = avoidSettlements;
		return scan(center);
	}

	/**
	 * Requires the tile type and the collectible type to match on the same tile, whereas the other
	 * item scans accept either.
	 */
	public Pos scanForItemTypeAtTile(Pos center, boolean avoidSquads, Integer wantedTile, ItemType wantedItem, int maxRange) {
		initFilters();
		wantedTiles.add(wantedTile);
		wantedItems.add(wantedItem);
		this.maxRange = maxRange;
		this.matchTileAndItem = true;
		return scan(center);
	}



	public Pos scanForItemTypes(Pos center, boolean avoidSquads, List<ItemType> wantedItems, int range) {
		initFilters();
		this.wantedItems.addAll(wantedItems);
		this.maxRange = range;
		return scan(center);
	}



	/**
	 * Matches any tile holding a squad of the given team.
	 */
	public Pos scanForTeamSquads(Pos center, Team team, int range) {
		initFilters();
		this.wantedTeam = team;
		this.maxRange  = range;
		return scan(center);
	}

	
	/**
	 * Matches a non-burning player-owned or neutral building tile, or any tile holding a PLAYER
	 * squad.
	 */
	public Pos scanForEnemyAndBuildings(Pos center, int range) {
		initFilters();
		wantedTiles.addAll(Tile.getPlayerOwnedTileTypes());
		wantedTiles.addAll(Tile.getNeutralBuildingTileTypes());
		this.maxRange = range;
		this.nonBurningOnly = true;
		this.wantedTeam = Team.PLAYER;
		return scan(center);

	}

	public Pos scanForAIBuilding(Pos center, int range) {
		initFilters();
		wantedTiles.addAll(Tile.getAIBuildings());
		this.maxRange = range;

		return scan(center);

	}

	public Pos scanForPlayerBuilding(Pos center, int range) {
		initFilters();
		wantedTiles.addAll(Tile.getPlayerOwnedTileTypes());
		this.maxRange = range;
		return scan(center);
	}

	public Pos scanForBuilding(int tile, Pos center, int range) {
		initFilters();
		wantedTiles.add(tile);
		maxRange = range;

		return scan(center);
	}


	/**
	 * Matches either of two tile type codes when not burning, free of squads and free of
	 * collectibles other than NO_ITEM.
	 */
	public Pos scanForNonBurningForest(Pos center, int range) {
		initFilters();
		wantedTiles.add(3);
		wantedTiles.add(45);
		this.maxRange = range;
		this.nonBurningOnly = true;
		this.avoidSquads = true;
		this.avoidCollectibles = true;
		return scan(center);

	}

	public Pos scanForTile(Pos center, int tileType, int range, boolean avoidCollectibles, boolean avoidSquads) {
		initFilters();
		wantedTiles.add(tileType);
		this.maxRange = range;
		this.nonBurningOnly = true;
		this.avoidSquads = avoidSquads;
		this.avoidCollectibles = avoidCollectibles;
		return scan(center);

	}

	public Pos scanForTiles(Pos center, LinkedList<Integer> tiles, int range, boolean avoidCollectibles) {
		initFilters();
		wantedTiles.addAll(tiles);
		this.maxRange = range;
		this.nonBurningOnly = true;
		this.avoidSquads = true;
		this.avoidCollectibles = avoidCollectibles;
		return scan(center);

	}




	/**
	 * Returns the start position itself when it matches, otherwise the first match found by the
	 * outward search, or null.
	 */
	public Pos scan(Pos pos) {
		return fillSearch(new PathPos(pos));
	}



	/**
	 * Only the open and closed sets are cleared here; the tile cache keeps its entries from
	 * earlier scans.
	 */
	private PathPos fillSearch(PathPos pos) {
		Tile[][] tiles = World.getInstance().getTiles();
		Tile tile = tiles[pos.getRoundedX()][pos.getRoundedY()];
		openList.clear();
		closedList.clear();

		if  (!scanTile(pos)) {
			PathPos res = checkNeighbourTiles(tiles, pos, openList, closedList, 1);
			closedList.size();
			pos = res;
		}

		return pos;
	}


	/**
	 * Neighbours are tested in the fixed order n, ne, se, s, sw, nw, and the first match is
	 * returned, so ties at equal distance follow that order. A tested neighbour need not be
	 * passable; only passable ones are queued for later expansion. Each recursive call moves to
	 * the cheapest open position, so the call stack grows by one frame per expanded tile.
	 */
	private PathPos checkNeighbourTiles(Tile[][] tiles, PathPos current, HashSet<PathPos> openTiles, 
			HashSet<PathPos> closedTiles, int cost) {

		int x = current.getRoundedX();
		int y = current.getRoundedY();

		// Closing current before neighbours are queued keeps addToOpenList from adding it back.
		closedTiles.add(current);

		openTiles.remove(current);

		// Cached positions are shared objects, so fetching one also overwrites the cost of that
		// same object if it already sits in the open set.
		PathPos n = getFromCache(tilesCache, x, y+1, cost);
		PathPos ne = getFromCache(tilesCache, x+1, y, cost);
		PathPos se = getFromCache(tilesCache, x+1, y-1, cost);
		PathPos s = getFromCache(tilesCache, x, y-1, cost);
		PathPos sw = getFromCache(tilesCache, x-1, y, cost);
		PathPos nw = getFromCache(tilesCache, x-1, y+1, cost);

		if  (!scanTile(n)) {
			if  (scanTile(ne)) 
				n = ne;
			else if  (scanTile(se)) 
				n = se;
			else if  (scanTile(s)) 
				n = s;
			else if  (scanTile(sw)) 
				n = sw;
			else if  (scanTile(nw)) 
				n = nw;
			else {
				addToOpenList(openTiles, closedTiles,  n);
				addToOpenList(openTiles, closedTiles,  ne);
				addToOpenList(openTiles, closedTiles,  se);
				addToOpenList(openTiles, closedTiles,  s);
				addToOpenList(openTiles, closedTiles,  sw);
				addToOpenList(openTiles, closedTiles,  nw);
				// find lowest cost tile
				int lowestCost = 999999;
				PathPos best = null;
				// Among equal costs, the first one met in HashSet iteration wins, and that order
				// is not defined.
				for (PathPos pos: openTiles) {
					if (pos.cost < lowestCost) {
						lowestCost = pos.cost;
						best = pos;
					}
				}
				// The range check uses this call's cost after its neighbours were already tested:
				// with maxRange 0, the call with cost 1 tests the six neighbours of the start and
				// then returns null.
				if (best!=null && cost <= maxRange)
					n = checkNeighbourTiles(tiles, best, openTiles, closedTiles, lowestCost+1);
				else
					return null;
			}
		}
		return n;
	}


	/**
	 * A hit returns the stored object after clear() and the new cost; a miss creates a PathPos
	 * with the given cost and stores it as its own key.
	 */
	private PathPos getFromCache(HashMap<PathPos, PathPos> cache, int xx, int yy, int cost) {
		temp.set(xx, yy);
		PathPos newPos;
		if (tilesCache.containsKey(temp)) {
			newPos = tilesCache.get(temp);
			newPos.clear();
			newPos.setCost(cost);
		} else {
			newPos = new PathPos(xx, yy, null, cost);
			tilesCache.put(newPos, newPos);
		}
		return newPos;
	}


	/**
	 * Order matters: the tile and item tests set the first result, the treasure, enemy and team
	 * tests can only turn it true, the avoid filters can only turn it false, and the build-site
	 * tests run last so the avoid filters cannot undo them.
	 */
	private boolean scanTile(PathPos pos) {
		int x = pos.getRoundedX();
		int y = pos.getRoundedY();
		boolean res = false;
		boolean tileMatch = false;
		boolean itemMatch = false;
		if (x==18 && y==52) {
			wantedItems.contains(ItemType.WOOD);
		}
		if (wantedItems!=null && wantedItems.size() > 0) {
			Item item = World.getInstance().getCollectible(x, y);
			if  (item != null && wantedItems.contains(item.getType())) {
				itemMatch = true;
			}
		}
		if (wantedTiles.size() > 0) {
			Tile tile = World.getInstance().getTiles()[x][y];
			int type = tile.getType();

			// nonBurningOnly affects only the tile test; a burning tile can still match through
			// its item or its squad.
			if  (wantedTiles.contains(tile.getType()) && !(nonBurningOnly && tile.isBurning())) {
				tileMatch = true;
			}
		}
		if (this.matchTileAndItem) {
			if (tileMatch && itemMatch)
				res = true;
		}
		else if (tileMatch || itemMatch)
			res = true;
		if  (searchForTreasure) {
			Item item = World.getInstance().getCollectible(x, y);
			if  (item != null)
				res = true;
		}

		if  (searchForEnemies) {
			Squad s = World.getInstance().getSquadAt(x, y);
			if  (s!=null && searcher.isEnemyToSquad(s)) 
				res = true;

		}

		if  (wantedTeam != null) {
			Squad s = World.getInstance().getSquadAt(x, y);
			if  (s!=null && s.getTeam() == wantedTeam) 
				res = true;

		}

		if  (avoidSettlements) {
			if  (World.getInstance().getSettlementAt(x, y) != null) {
				res = false;
			}
		}

		
		if  (avoidSquads) {
			Squad s = World.getInstance().getSquadAt(x, y);
			if  (s!=null) 
				res = false;

		}
		// A collectible of type NO_ITEM counts as no collectible here, while the treasure test
		// above accepts any non-null item.
		if  (avoidCollectibles) {
			Item item = World.getInstance().getCollectible(x, y);
			if  (item!=null && item.getType() != ItemType.NO_ITEM) 
				res = false;
		}
		
		if (findBuildSite) {
			Settlement settlement = World.getInstance().getSettlementAt(pos);
			if (settlement != null) {
				if (settlement.getBuildProgress() < 100) {
					// withMissingWood takes precedence: when both flags are true, only missing
					// wood is checked.
					if (withMissingWood) {
						if  (World.getInstance().getWoodMissingAtBuildSite(settlement.getPos()) > 0) {
							res = true;
						} else 
							res = false;
					} else if (withMissingStone) {
						if  (World.getInstance().getStoneMissingAtBuildSite(settlement.getPos()) > 0) {
							res = true;
						} else 
							res = false;
					} else res = true;
				}
			}
		}
		if (findBuildSitesWithResources) {
			Settlement settlement = World.getInstance().getSettlementAt(pos);
			if (settlement != null) {
				if (settlement.getBuildProgress() < 100) {
					if (World.getInstance().getWoodMissingAtBuildSite(pos)==0 && World.getInstance().getStoneMissingAtBuildSite(pos)==0) {
						res = true;
					}
				}
			}
		}
		return res;
	}


	/**
	 * Spreads the search only over unvisited positions that World reports as empty, passable
	 * ground.
	 */
	private void addToOpenList(HashSet<PathPos> openTiles, HashSet<PathPos> closedTiles, PathPos pos) {
		if  (!closedTiles.contains(pos)) {
			if (World.getInstance().isGroundEmptyAndPassable(pos, null)) {
				openTiles.add(pos);
			}
		}
	}

	public Squad getSearcher() {
		return searcher;
	}

	public void setSearcher(Squad searcher) {
		this.searcher = searcher;
	}

}
