/*
 * Five rarity tiers, each with a level from 10 up to 50.
 */
package com.galralix.game.adventure;

public enum Rarity {
	COMMON(10), UNCOMMON(20), RARE(30), EPIC(40), LEGENDARY(50);
	
	int level;
	
	Rarity(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
