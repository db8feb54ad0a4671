package com.galralix.game.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.item.ItemType;
import com.galralix.game.world.Farm;

import org.junit.Test;

public class ParcelTest {

	@Test
	public void plantedParcelGrowsRipeAndIsReaped() {
		Farm farm = new Farm();
		Parcel parcel = farm.getParcel(2, 3);
		assertTrue(parcel.isEmpty());
		farm.growPlants();
		assertTrue(parcel.isEmpty());

		parcel.plant(PlantType.TOMATO);
		assertEquals(ItemType.TOMATO_SEED, parcel.getType().getSeedType());
		for (int i = 0; i < 3; i++) {
			assertFalse(parcel.isRipe());
			farm.growPlants();
		}
		assertTrue(parcel.isRipe());
		farm.growPlants();
		assertTrue(parcel.isRipe());
		assertEquals(ItemType.TOMATO, parcel.getType().getFruitType());

		parcel.reap();
		assertTrue(parcel.isReaped());
		assertFalse(parcel.isRipe());
	}
}
