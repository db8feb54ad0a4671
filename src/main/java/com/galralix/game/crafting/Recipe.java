package com.galralix.game.crafting;

import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;

import java.util.LinkedList;
import java.util.List;

/**
 * A Recipe has a list of Item's used as an ingredients for crafting as well as an Item result after the crafting is done
 */
public class Recipe {
	//Recipe has a list of the types of items needed to craft and an item it produces
	private List<Item> ingredients = new LinkedList<Item>();
	private ItemType craftingStation = ItemType.NO_ITEM;
	private Item result;
	
	
	/**
	 * Construct a Recipe based on the resulting Item produced after crafting it
	 * @param type The enum of the ItemType the crafting result is expecting
	 */
	public Recipe(ItemType type) {
		// The result is built before the switch because some cases set its quantity.
		result = new Item(type);
		switch (type) {
		case SILVER_SWORD: 
			addIngredients(ItemType.BLADE, ItemType.SILVER_BAR, ItemType.WOLF_FUR);
			craftingStation = ItemType.ANVIL;
			break;
		case SILVER_BOW:  
			addIngredients(ItemType.STICK, ItemType.SILVER_BAR, ItemType.EYE);
			break;
		case IRON_FLAIL:  
			addIngredients(ItemType.WOOD_STAFF, ItemType.IRON_BALL);
			break;
		case SILVER_SPEAR:  
			addIngredients(ItemType.SILVER_BAR, ItemType.SCORPION_CLAW);
			break;
		case WOOD_SHIELD: 
			addIngredients(ItemType.STICK, ItemType.STICK, ItemType.STICK);
			break;
		case WOOD_STAFF: 
			addIngredients(ItemType.STICK, ItemType.STICK);
			break;
		case COPPER_NECKLACE: 
			addIngredients(ItemType.JADE, ItemType.LEAF);
			break;
		case STINGER:  
			addIngredients(ItemType.STICK, ItemType.GOLD_BAR, ItemType.SCORPION_CLAW);
			break;
		case SILVER_MACE:
			addIngredients(ItemType.SILVER_BAR, ItemType.IRON_BALL);
			break;
		case METAL_SHIELD:
			addIngredients(ItemType.SILVER_BAR, ItemType.MIRROR, ItemType.HAMMER);
			craftingStation = ItemType.ANVIL;
			break;
		case SILVER_NECKLACE: 
			addIngredients(ItemType.JADE, ItemType.FANG);
			break;
		case FIRE_STAFF: 
			addIngredients(ItemType.WOOD_STAFF, ItemType.BONE);
			break;
		case FROST_STAFF: 
			addIngredients(ItemType.WOOD_STAFF, ItemType.SAPPHIRE);
			break;	
		case GOLDEN_AXE: 
			addIngredients(ItemType.GOLD_BAR, ItemType.FANG);
			craftingStation = ItemType.ANVIL;
			break;
		case GOLDEN_BOW: 
			addIngredients(ItemType.STICK, ItemType.GOLD_BAR, ItemType.EYE);
			break;
		case GOLD_SHIELD: 
			addIngredients(ItemType.GOLD_BAR, ItemType.SOLID_SHELL, ItemType.HAMMER);
			craftingStation = ItemType.ANVIL;
			break;
		case GOLD_NECKLACE: 
			addIngredients(ItemType.JADE, ItemType.EYE);
			break;
		case RING_OF_PROTECTION: 
			addIngredients(ItemType.SILVER_BAR, ItemType.SOLID_SHELL);
			break;
		case ANVIL:
			addIngredients(ItemType.BRONZE_BAR, ItemType.BRONZE_BAR, ItemType.HAMMER);
			break;
		case BLADE:
			addIngredients(ItemType.BRONZE_BAR, ItemType.HAMMER);
			craftingStation = ItemType.ANVIL;
			break;
		case HAMMER:
			addIngredients(ItemType.STICK, ItemType.BRONZE_BAR);
			break;
		case SUMMONING_SCROLL:
			addIngredients(ItemType.STICK, ItemType.EYE);
			craftingStation = ItemType.ANVIL;
			break;
		case POTION_OF_POWER:
			addIngredients(ItemType.HEAL_POTION, ItemType.JADE);
			result.setQuantity(1);
			break;
		case HEAL_POTION:
			addIngredients(ItemType.LEAF, ItemType.WHEAT);
			// HEAL_POTION is the only potion that gives more than one: 5 per craft from one LEAF
			// and one WHEAT.
			result.setQuantity(5);
			break;
		case POTION_OF_ENDURANCE:
			addIngredients(ItemType.LEAF, ItemType.CORN);
			result.setQuantity(1);
			break;
		case POTION_OF_OGRE_STRENGTH:
			addIngredients(ItemType.LEAF, ItemType.PEPPER);
			result.setQuantity(1);
			break;
		case POTION_OF_MIND:
			addIngredients(ItemType.LEAF, ItemType.CUCCUMBER);
			result.setQuantity(1);
			break;
		case POTION_OF_ENLIGHTENMENT:
			addIngredients(ItemType.LEAF, ItemType.TOMATO);
			result.setQuantity(1);
			break;
		case POTION_OF_AWARENESS:
			addIngredients(ItemType.PEPPER, ItemType.POTATO);
			result.setQuantity(1);
			break;
		case POTION_OF_CHARM:
			addIngredients(ItemType.CUCCUMBER, ItemType.TOMATO);
			result.setQuantity(1);
			break;
		case POTION_OF_AGILITY:
			addIngredients(ItemType.LEAF, ItemType.POTATO);
			result.setQuantity(1);
			break;
		case FOOD:
			addIngredients(ItemType.WHEAT);
			// One FOOD craft takes 10 WHEAT and gives 10 FOOD, so the ratio is one to one.
			ingredients.get(0).setQuantity(10);
			result.setQuantity(10);
			break;
		default: 
			// The result keeps the requested type, so isCraftable() returning false is how callers
			// tell that no recipe exists.
			addIngredients(ItemType.NO_ITEM, ItemType.NO_ITEM, ItemType.NO_ITEM); break;
		}
	}
	
	//Private method for adding ingredients to a list with at most 3 ingredients
	private void addIngredients(ItemType item1) {
		addIngredients(item1, ItemType.NO_ITEM, ItemType.NO_ITEM);
	}
	private void addIngredients(ItemType item1, ItemType item2) {
		addIngredients(item1, item2, ItemType.NO_ITEM);
	}
	/**
	 * Always adds exactly three entries, padding the unused slots with NO_ITEM, so every built-in
	 * recipe has a three-entry list.
	 */
	private void addIngredients(ItemType item1, ItemType item2, ItemType item3) {
		ingredients.add(new Item(item1));
		ingredients.add(new Item(item2));
		ingredients.add(new Item(item3));
	}
	
	
	/**
	 * Check whether a given ItemBag contains the required ingredients found in the Recipe
	 * @param bag The ItemBag which should be checked
	 * @return true if the Recipe has all the ingredients to craft correctly
	 */
	public boolean checkBagForIngredients(ItemBag bag) {
		boolean result = true;
		boolean ingredientFound = false;
		
		// A repeated type, as in WOOD_SHIELD's three STICK entries, is checked against the bag's
		// full count for that type using the sum of all its entries.
		for (Item item : ingredients) {
			// The bag is queried for NO_ITEM slots too, but that count is only used for real
			// ingredients.
			int quantity = bag.getItemQuantity(item.getType());
			if (item.getType() != ItemType.NO_ITEM){
				ingredientFound = true;
				int needed = 0;
				for (Item other : ingredients) {
					if (other.getType() == item.getType()) {
						needed += other.getQuantity();
					}
				}
				if (quantity < needed) {
					result = false; //if not enough ingredients exist
				}
			}
		}
		
		// A recipe made at a crafting station, such as the anvil, also needs that station in the
		// bag. The station is not an ingredient and is not used up.
		if (craftingStation != ItemType.NO_ITEM && bag.getItemQuantity(craftingStation) == 0) {
			result = false;
		}
		
		// A recipe whose entries are all NO_ITEM, like the default case, is never reported as
		// available, even though no single check failed.
		return result && ingredientFound; //Make sure there are some ingredients
	}
	
	
	/**
	 * Check whether the Recipe contains any ingredients
	 * @return true if the Recipe has at least 1 ingredient
	 */
	public boolean isCraftable() {
		boolean result = false;
		
		for (Item item : ingredients) {
			if (item.getType() != ItemType.NO_ITEM) {
				result = true;
			}
		}
		
		return result;
	}
	
	
	
	public List<Item> getIngredients() {
		// This is the recipe's own list, so changes to it change what the recipe requires.
		return ingredients;
	}
	public void setIngredients(List<Item> ingredients) {
		this.ingredients = ingredients;
	}
	public Item getResult() {
		return result;
	}
	public void setResult(Item result) {
		this.result = result;
	}
	
	
	/**
	 * Method to get the list of all possible Recipe's in the game. Does not determine whether or not one is obtainable
	 * @return a List of Recipe's in the game
	 */
	public static List<Recipe> getAllRecipes() {
		List<Recipe> recipes = new LinkedList<Recipe>();
		for (ItemType type : ItemType.values()) {
			Recipe recipe = new Recipe(type);
			// Only a NO_ITEM result is dropped here. Types without their own case still get added,
			// with an all-NO_ITEM ingredient list that never matches a bag.
			if (recipe.getResult().getType() != ItemType.NO_ITEM) { //Only if this is a usable type
				recipes.add(recipe);
			}
		}
		return recipes;
	}
	
	
	/**
	 * Method to get the list of Recipe's that the currently available items in the given Bag provide.
	 * @param allRecipes The Recipe's to check
	 * @param bag The ItemBag whose items are checked
	 * @return a List of the Recipe's whose ingredients are in the bag
	 */
	public static List<Recipe> getAvailableRecipes(List<Recipe> allRecipes, ItemBag bag) {
		List<Recipe> resultList = new LinkedList<Recipe>();
		for (Recipe recipe : allRecipes) {
			if (recipe.checkBagForIngredients(bag)) {
				resultList.add(recipe);
			}
		}
		return resultList;
	}
	
	
	/**
	 * Gets a suggested/prescribed amount of time needed to complete the Recipe
	 * @return The whole number amount of time needed
	 */
	public int getMakingTime() {
		int res = 0;
		
		switch(this.result.getType()) {
		// FOOD takes no time; every other result takes 30.
		case FOOD:
			res = 0;
			break;
		default:
			res = 30;
			break;
		
		}
		return res;
	}

}
