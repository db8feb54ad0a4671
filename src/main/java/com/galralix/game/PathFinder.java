/*
 * Runs a best-first A*-style search over a hex grid. findPath resets shared state and seeds the
 * open set with the start. Each recursive findNextStep closes one node, builds six neighbours
 * through getFromCache, filters them in checkAndAdd, and moves to the open node with the lowest
 * cost plus hex distance to the target. The path is rebuilt by following parent links from the
 * closed node at the target. The result is an unordered HashSet, and the same set object is reused
 * across calls.
 */
package com.galralix.game;

import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class PathFinder {

	private static final int PATH_SIZE_LIMIT_DEFAULT = 2000;
	/**
	 * Caps the closed set at 2000 nodes. Each findNextStep call closes one node and recurses at
	 * most once, so this also bounds recursion depth.
	 */
	private static final int pathSizeLimit = PATH_SIZE_LIMIT_DEFAULT;
	Pos from;
	HashSet<PathPos> path = new HashSet<PathPos>();
	List<Team> avoidTeams = new LinkedList<Team>();
	boolean preferRoads = false;
	boolean optimist = false;

	/**
	 * Nodes persist across searches and are reused. Cost and parent are overwritten whenever a
	 * node is handed out again.
	 */
	private HashMap<PathPos, PathPos> tilesCache = new HashMap<PathPos, PathPos>();
	private HashSet<PathPos> openList = new HashSet<PathPos>();
	private HashSet<PathPos> closedList = new HashSet<PathPos>();
	/**
	 * Reusable probe set to a neighbour's coordinates for the contains checks in getFromCache,
	 * avoiding an allocation per lookup.
	 */
	PathPos temp = new PathPos();

	/**
	 * Wraps a single team in a new list, replacing the avoidTeams field, and searches without
	 * optimist mode.
	 */
	public HashSet<PathPos> findPath(Pos from, Pos to, Team avoidTeam) {
		avoidTeams = new LinkedList<Team>();
		avoidTeams.add(avoidTeam);
		return findPath(from, to, avoidTeams, false, false);
	}

	/**
	 * 
	 * @param to
	 *            Rounded position of end of path
	 */
	public HashSet<PathPos> findPath(Pos from, Pos to,
			List<Team> avoidTeams, boolean onlyRoads, boolean optimist) {
		// Setup globals
		path.clear();
		this.avoidTeams = avoidTeams;
		this.preferRoads = onlyRoads;
		this.optimist = optimist;
		this.from = from;
		
		if (from != null && to != null) {
			openList.clear();
			PathPos start = new PathPos(from);
			start.cost = 0;
			openList.add(start);

			closedList.clear();

			// If the start already collides with the target, no search runs. The closed set stays
			// empty, so the returned set holds only null.
			if (!to.collide(start)) {
				findNextStep(openList, closedList, to, start);
			}

			if (openList.size() > 20) {
			}
			
			// If the target was never closed, because the limit was hit or no route exists, this
			// is null and the set again holds only null.
			PathPos current = getLastStep(closedList, to);
			path.add(current);
			
			if (current != null) {
				// Walks parent links until a node at from is reached; the start node's null parent
				// ends the walk otherwise.
				while (!from.collide(current)) {
					if (current.parent != null) {
						current = current.parent;
						path.add(current);
					} else {
						break;
					}
				}
			}
		}
		
		return path;

	}

	private void findNextStep(HashSet<PathPos> openList,
			HashSet<PathPos> closedList, Pos to, PathPos cur) {
		boolean noPath = false;
		boolean foundIt = false;
		closedList.add(cur);
		openList.remove(cur);

		// Reaching the target still expands its neighbours once; recursion then stops at the check
		// below.
		if (cur.collide(to)) {
			foundIt = true;
		}

		// List all neighbors
		PathPos n = getFromCache(cur.x, cur.y + 1, cur, cur.cost + getCost(cur.x, cur.y + 1));
		PathPos ne = getFromCache(cur.x + 1, cur.y, cur, cur.cost + getCost(cur.x + 1, cur.y));
		PathPos se = getFromCache(cur.x + 1, cur.y - 1, cur, cur.cost + getCost(cur.x + 1, cur.y - 1));
		PathPos s = getFromCache(cur.x, cur.y - 1, cur, cur.cost + getCost(cur.x, cur.y - 1));
		PathPos sw = getFromCache(cur.x - 1, cur.y, cur, cur.cost + getCost(cur.x - 1, cur.y));
		PathPos nw = getFromCache(cur.x - 1, cur.y + 1, cur, cur.cost + getCost(cur.x - 1, cur.y + 1));

		checkAndAdd(openList, closedList, to, n);
		checkAndAdd(openList, closedList, to, ne);
		checkAndAdd(openList, closedList, to, se);
		checkAndAdd(openList, closedList, to, s);
		checkAndAdd(openList, closedList, to, sw);
		checkAndAdd(openList, closedList, to, nw);

		if (openList.size() == 0) {
			noPath = true;
		}

		// Get smallest # (best path)
		PathPos best = null;
		// Ranks by cost plus hex distance: cost 3 at distance 2 scores 5 and beats cost 1 at
		// distance 5, which scores 6. Ties keep whichever node HashSet iteration reaches first.
		int smallestCostDist = 999999;
		for (PathPos p : openList) {
			int dist = to.hexDistance(p);
			if (p.cost + dist < smallestCostDist) {
				best = p;
				smallestCostDist = p.cost + dist;
			}
		}

		if (best == null) {
			noPath = true;
		}

		// Recursion ends when the target is reached, no open node remains, or the closed set
		// reaches the limit.
		if (!noPath && !foundIt && closedList.size() < pathSizeLimit) {
			findNextStep(openList, closedList, to, best);
		}
	}

	/**
	 * Returns null for coordinates already open or closed, so checkAndAdd ignores them. Otherwise
	 * it hands back the cached node with fresh cost and parent, or creates and caches one.
	 */
	private PathPos getFromCache(float x, float y, PathPos parent, int cost) {
		PathPos newPos;
		temp.set(x, y);
		if (openList.contains(temp) || closedList.contains(temp)) {
			newPos = null;
		} else {
			if (tilesCache.containsKey(temp)) {
				newPos = tilesCache.get(temp);
				newPos.setCost(cost);
				newPos.setParent(parent);
			} else {
				newPos = new PathPos(x, y, parent, cost);
				tilesCache.put(newPos, newPos);
			}
		}
		return newPos;
	}

	/**
	 * Tiles outside the world cost 1. Coordinates are truncated by the int cast.
	 */
	private int getCost(float x, float y) {
		return World.getInstance().getTile((int) x, (int) y) != null ? World
				.getInstance().getTile((int) x, (int) y).getMoveCost() : 1;
	}

	private void checkAndAdd(HashSet<PathPos> openList,
			HashSet<PathPos> closedList, Pos to, PathPos p) {
		if (p != null) {
			Squad s = World.getInstance().getSquadAt(p);
			boolean blocked = false;
			// A squad of an avoided team blocks its tile. In optimist mode it blocks only when
			// within one hex of the start, so an enemy two hexes away is treated as passable.
			if (s != null && avoidTeams.contains(s.getTeam())
					&& (!optimist || s.getPos().hexDistance(from) <= 1)) {
				blocked = true;
			}
			if (s == null || !blocked) {
				Tile tile = World.getInstance().getTile(p.getRoundedX(), p
						.getRoundedY());
				if (tile != null && tile.isPassable() && !openList.contains(p)
						&& !closedList.contains(p)) {
					// Search the adjacent open cells for the one with
					// the lowest cost from the start and, if it is
					// cheaper than the current parent, use it as parent.
					int parentCost = p.parent.cost;
					for (PathPos neighbour : openList) {
						if (neighbour.isHexDistanceOne(p)
								&& (neighbour.cost < parentCost)) {
							p.parent = neighbour;
							p.cost = neighbour.cost + getCost(p.x, p.y);
							parentCost = p.parent.cost;
						}
					}
					openList.add(p);
				}
			}
		}
	}

	/**
	 * Returns the last node colliding with pos in iteration order, or null when none does.
	 */
	private PathPos getLastStep(HashSet<PathPos> path, Pos pos) {
		PathPos res = null;
		for (PathPos p : path) {
			if (p.collide(pos)) {
				res = p;
			}
		}
		return res;
	}

	/**
	 * Returns the live set, which the next findPath call clears and refills.
	 */
	public HashSet<PathPos> getPath() {
		return path;
	}

	public void clearPath() {
		path.clear();
	}

	public static int getPathsizelimit() {
		return pathSizeLimit;
	}

}
