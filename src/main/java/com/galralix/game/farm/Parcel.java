package com.galralix.game.farm;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One square of a farm. State 0 means nothing grows there: never sown, or reaped. Sowing sets the
 * plant's first state, and each grow() moves it one state on until it is ripe.
 */
public class Parcel {

	private static final int EMPTY = 0;
	private static final int CELL = 32;

	private PlantType type = PlantType.LEAF;
	private int state = EMPTY;

	public void plant(PlantType type) {
		this.type = type;
		state = type.getFirstState();
	}

	public void grow() {
		if (state != EMPTY && state < type.getRipeState()) {
			state++;
		}
	}

	public boolean isRipe() {
		return state == type.getRipeState();
	}

	/**
	 * Reaping leaves the plant type, so the parcel shows which crop it bore.
	 */
	public void reap() {
		state = EMPTY;
	}

	public boolean isReaped() {
		return state == EMPTY;
	}

	public boolean isEmpty() {
		return state == EMPTY;
	}

	/**
	 * Grown wheat stands two cells tall. Its column in the tile set joins it to the grown wheat on
	 * its left and right: 0 is a field's left edge, 1 its middle, 2 its right edge.
	 */
	public TextureRegion getMeltedTextureTop(TextureRegion tileSet, Parcel[][] parcels, int x, int y) {
		return new TextureRegion(tileSet, getMeltedColumn(parcels, x, y) * CELL, 0, CELL, CELL);
	}

	public TextureRegion getMeltedTextureBottom(TextureRegion tileSet, Parcel[][] parcels, int x, int y) {
		return new TextureRegion(tileSet, getMeltedColumn(parcels, x, y) * CELL, CELL, CELL, CELL);
	}

	private int getMeltedColumn(Parcel[][] parcels, int x, int y) {
		boolean left = x > 0 && parcels[x - 1][y].isGrownLike(this);
		boolean right = x < parcels.length - 1 && parcels[x + 1][y].isGrownLike(this);
		return left ? (right ? 1 : 2) : 0;
	}

	private boolean isGrownLike(Parcel other) {
		return type == other.type && state > type.getFirstState() + 2;
	}

	public PlantType getType() {
		return type;
	}

	public void setType(PlantType type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
