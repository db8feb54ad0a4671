package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.crafting.Recipe;
import com.galralix.game.gui.CraftingFrame;
import com.galralix.game.gui.ItemButton;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.AlchemistLab;
import com.galralix.game.world.World;

import org.junit.Test;

public class AlchemistTest {

	private static void drag(WarMageGame game, AlchemistScreen screen, int x0, int y0, int x1, int y1) {
		screen.dragStarted(x0, y0);
		screen.dragging = true;
		GdxTestSupport.click(game, x1, y1);
	}

	private static ItemType result(AlchemistScreen screen) {
		return ((ItemButton) GdxTestSupport.field(screen.craftingFrame, CraftingFrame.class, "ibResult")).getItem().getType();
	}

	/** An alchemist lab beside the squad's start, opened through its View button. */
	private static AlchemistLab openLabBesideTheBase(WarMageGame game) {
		Pos base = Player.getInstance().getSquad().getPos();
		Pos pos = new Pos(base.getRoundedX() + 1, base.getRoundedY());
		AlchemistLab lab = (AlchemistLab) World.getInstance().createSettlementIfNecessary(37, pos);
		GdxTestSupport.view(game, pos);
		return lab;
	}

	@Test
	public void workersIngredientsRecipesAndCrafting() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		AlchemistLab lab = openLabBesideTheBase(game);
		AlchemistScreen screen = (AlchemistScreen) game.getScreen();

		GdxTestSupport.click(game, 665, 275);
		assertEquals("No workers selected!", GdxTestSupport.messages(screen.getDialog()).get(0));
		GdxTestSupport.click(game, 400, 280);
		drag(game, screen, 115, 65, 150, 260);
		assertEquals(1, lab.getAssignedUnits().size());

		// Inventory open: leaf and wheat into the first two slots make a healing potion.
		GdxTestSupport.click(game, 340, 440);
		drag(game, screen, 115, 145, 440, 275);
		drag(game, screen, 190, 145, 515, 275);
		assertEquals(ItemType.HEAL_POTION, result(screen));
		// The up arrow goes on to the next recipe the bag allows: food from ten wheat.
		GdxTestSupport.click(game, 660, 210);
		assertEquals(ItemType.FOOD, result(screen));
		GdxTestSupport.click(game, 665, 275);
		game.getScreen().render(0.1f);
		assertEquals("Crafted 10 Food", GdxTestSupport.messages(screen.getDialog()).get(0));
		assertEquals(10, Player.getInstance().getItemBag().getItemQuantity(ItemType.WHEAT));
		// Once that craft is done the lab is free again: the same recipe crafts once more.
		GdxTestSupport.click(game, 665, 275);
		assertEquals("Crafted 10 Food", GdxTestSupport.messages(screen.getDialog()).get(0));
		assertEquals(0, Player.getInstance().getItemBag().getItemQuantity(ItemType.WHEAT));

		GdxTestSupport.click(game, 400, 280);
		GdxTestSupport.click(game, 470, 440);
		GdxTestSupport.click(game, 665, 275);
		assertEquals("Some ingredients are missing!", GdxTestSupport.messages(screen.getDialog()).get(0));
	}

	@Test
	public void busyLabAndRepeatedIngredients() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		AlchemistLab lab = openLabBesideTheBase(game);
		AlchemistScreen screen = (AlchemistScreen) game.getScreen();
		ItemBag bag = Player.getInstance().getItemBag();
		drag(game, screen, 115, 65, 150, 260);
		GdxTestSupport.click(game, 340, 440);
		drag(game, screen, 115, 145, 440, 275);
		drag(game, screen, 190, 145, 515, 275);
		int leaves = bag.getItemQuantity(ItemType.LEAF);

		// A second click while the potion is still being made is refused and takes nothing more.
		GdxTestSupport.click(game, 665, 275);
		GdxTestSupport.click(game, 665, 275);
		assertEquals(leaves - 1, bag.getItemQuantity(ItemType.LEAF));
		assertEquals("An item is already being crafted!", GdxTestSupport.messages(screen.getDialog()).get(0));
		assertEquals(ItemType.HEAL_POTION, lab.getCraftedItem().getType());

		// The wood shield lists STICK three times, so one stick in the bag is not enough.
		bag.add(new Item(ItemType.STICK, 1));
		assertFalse(new Recipe(ItemType.WOOD_SHIELD).checkBagForIngredients(bag));
		bag.add(new Item(ItemType.STICK, 2));
		assertTrue(new Recipe(ItemType.WOOD_SHIELD).checkBagForIngredients(bag));

		// The silver sword is made at an anvil, which the bag must hold too.
		bag.add(new Item(ItemType.BLADE));
		bag.add(new Item(ItemType.SILVER_BAR));
		bag.add(new Item(ItemType.WOLF_FUR));
		assertFalse(new Recipe(ItemType.SILVER_SWORD).checkBagForIngredients(bag));
		bag.add(new Item(ItemType.ANVIL));
		assertTrue(new Recipe(ItemType.SILVER_SWORD).checkBagForIngredients(bag));
	}
}
