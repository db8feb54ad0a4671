/*
 * A search node: a position plus accumulated movement cost and a parent link that PathFinder
 * follows back to the start; PathFinder mutates these public fields directly.
 */
package com.galralix.game;

public class PathPos extends Pos {
	public int cost;
	public PathPos parent;
	private static final long serialVersionUID = 1L;

	public PathPos() {
		this.x = 0;
		this.y = 0;
	}

	/**
	 * Leaves cost 0 and parent null, marking a start node where the walk back ends.
	 */
	public PathPos(Pos from) {
		super(from);
	}

	public PathPos(float x, float y, PathPos parent, int cost) {
		super(x, y);
		this.cost = cost;
		this.parent = parent;
	}

	public void clear() {
		cost = 0;
		parent = null;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setParent(PathPos parent) {
		this.parent = parent;
	}

}
