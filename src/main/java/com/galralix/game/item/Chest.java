package com.galralix.game.item;

/**
 * A reward chest: type 1 copper, 2 silver, 3 gold.
 */
public class Chest {

	private int type;
	private boolean opened = false;

	public Chest(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isOpened() {
		return opened;
	}
}
