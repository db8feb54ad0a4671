package com.galralix.game.farm;

import com.galralix.game.item.ItemType;

/**
 * A crop of the farm: the seed it is planted from, the fruit it gives and the parcel states it
 * grows through, from firstState (just sown) to ripeState. For every plant but wheat a state is
 * also the Loader id of its picture.
 */
public enum PlantType {
	LEAF(ItemType.LEAF_SEED, ItemType.LEAF, 302),
	WHEAT(ItemType.WHEAT, ItemType.WHEAT, 100, 104),
	POTATO(ItemType.POTATO, ItemType.POTATO, 306),
	TOMATO(ItemType.TOMATO_SEED, ItemType.TOMATO, 310),
	CUCCUMBER(ItemType.CUCCUMBER_SEED, ItemType.CUCCUMBER, 314),
	PEPPER(ItemType.PEPPER_SEED, ItemType.PEPPER, 318),
	CORN(ItemType.CORN, ItemType.CORN, 322),
	CARROT(ItemType.CARROT_SEED, ItemType.CARROT, 326);

	private ItemType seedType;
	private ItemType fruitType;
	private int firstState;
	private int ripeState;

	/**
	 * Four states: sown, sprout, growing, ripe.
	 */
	PlantType(ItemType seedType, ItemType fruitType, int firstState) {
		this(seedType, fruitType, firstState, firstState + 3);
	}

	PlantType(ItemType seedType, ItemType fruitType, int firstState, int ripeState) {
		this.seedType = seedType;
		this.fruitType = fruitType;
		this.firstState = firstState;
		this.ripeState = ripeState;
	}

	public ItemType getSeedType() {
		return seedType;
	}

	public ItemType getFruitType() {
		return fruitType;
	}

	int getFirstState() {
		return firstState;
	}

	int getRipeState() {
		return ripeState;
	}
}
