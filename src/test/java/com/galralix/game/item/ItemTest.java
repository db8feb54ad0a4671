/*
 * Checks ItemBag stacking: entries of the same type merge, removal clamps at zero and can empty
 * the bag, and two chest keys stay separate entries.
 */
package com.galralix.game.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {

	@Test
	public void quantitiesStackAndNeverGoBelowZero() {
		ItemBag bag = new ItemBag();
		bag.add(new Item(ItemType.HEAL_POTION, 2));
		bag.add(new Item(ItemType.HEAL_POTION, 3));
		assertEquals(1, bag.size());
		assertEquals(5, bag.getItemQuantity(ItemType.HEAL_POTION));
		// decQuantity returns what is left, floored at zero, so 2 − 5 gives 0.
		assertEquals(0, new Item(ItemType.STONE, 2).decQuantity(5));
		bag.decQuantity(ItemType.HEAL_POTION, 5);
		assertTrue(bag.isEmpty());

		bag.add(new Item(ItemType.DWARF_FORTRESS_CHEST_KEY));
		bag.add(new Item(ItemType.DWARF_FORTRESS_CHEST_KEY));
		assertEquals(2, bag.size());
		assertTrue(bag.contains(new Item(ItemType.DWARF_FORTRESS_CHEST_KEY)));
	}
}
