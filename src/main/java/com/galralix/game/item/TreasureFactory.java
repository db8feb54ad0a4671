/*
 * Builds random loot for the game by picking item types from fixed tables, weighted by dice rolls.
 * openContainer picks a roll bonus, an item count, guaranteed rares and an interdimensional-chest
 * ban from the container type, then calls getRandomItem once per item. getRandomItem rolls a
 * rarity band and draws from one of the private table helpers, upgrading the result when a
 * guaranteed rarity ranks higher. getRandomContainer and generateMinerals are separate rolls that
 * share only the Helper dice.
 */
package com.galralix.game.item;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.adventure.Rarity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TreasureFactory {
	
	/**
	 * getRandomCommonMaterial draws from this list, and it is the outcome for most rolls in
	 * getRandomItem. The draw helpers roll against size(), so adding an entry here changes the
	 * odds with no other edit.
	 */
	public static final ArrayList<ItemType> COMMON_MATERIALS= new ArrayList<ItemType>(Arrays.asList(
			ItemType.BONE,
			ItemType.LEAF,
			ItemType.MIRROR,
			ItemType.WOLF_FUR,
			ItemType.IRON_BALL,
			ItemType.ANVIL,
			ItemType.WOOD,
			ItemType.BLADE,
			ItemType.HAMMER,
			ItemType.CARROT_SEED,
			ItemType.LEAF_SEED,
			ItemType.WHEAT,
			ItemType.CARROT,
			ItemType.TOMATO,
			ItemType.POTATO,
			ItemType.CUCCUMBER,
			ItemType.CORN,
			ItemType.PEPPER,
			ItemType.STICK
	));
	/**
	 * getRandomUncommon pools these four with the seven uncommon item types, so each of the 11
	 * entries has a 1 in 11 chance.
	 */
	public static final ArrayList<ItemType> UNCOMMON_MATERIALS= new ArrayList<ItemType>(Arrays.asList(
			ItemType.SOLID_SHELL,
			ItemType.FANG,
			ItemType.SCORPION_CLAW,
			ItemType.EYE
	));
	public static final ArrayList<ItemType> COMMON_ITEM_TYPES= new ArrayList<ItemType>(Arrays.asList(
			ItemType.HAND_AXE,
			ItemType.SILVER_SWORD,
			ItemType.SILVER_BOW,
			ItemType.IRON_FLAIL,
			ItemType.SILVER_SPEAR,
			ItemType.HEAL_POTION,
			ItemType.WOOD_SHIELD,
			ItemType.WOOD_STAFF,
			ItemType.COPPER_NECKLACE,
			ItemType.SUMMONING_SCROLL,
			ItemType.POTION_OF_POWER
	));
	public static final ArrayList<ItemType> UNCOMMON_ITEM_TYPES= new ArrayList<ItemType>(Arrays.asList(
			ItemType.BATTLE_AXE,
			ItemType.STINGER,
			ItemType.SILVER_MACE,
			ItemType.BLOOD_SPEAR,
			ItemType.METAL_SHIELD,
			ItemType.FROST_STAFF,
			ItemType.SILVER_NECKLACE
	));
	public static final ArrayList<ItemType> RARE_ITEM_TYPES= new ArrayList<ItemType>(Arrays.asList(
			ItemType.GOLDEN_BOW,
			ItemType.GOLDEN_MACE,
			ItemType.GOLDEN_SPEAR,
			ItemType.GOLD_SHIELD,
			ItemType.FIRE_STAFF,
			ItemType.GOLD_NECKLACE,
			ItemType.FLAME_SWORD,
			ItemType.RING_OF_PROTECTION,
			ItemType.RING_OF_AGILITY
	));
	public static final ArrayList<ItemType> LEGENDARY_ITEM_TYPES= new ArrayList<ItemType>(Arrays.asList(
			ItemType.DARK_SWORD,
			ItemType.SKILL_BOOK_FIREBALL,
			ItemType.SKILL_BOOK_HEAL,
			ItemType.SKILL_BOOK_BLOB,
			ItemType.GOLDEN_AXE
	));

	/**
	 * A higher bonus pushes the roll into the better bands. guaranteedRarity is a floor that
	 * replaces the result with a fresh draw from that tier. noInterdimensionals is passed through
	 * only to the common table.
	 */
	public static Item getRandomItem(int bonus, Rarity guaranteedRarity, boolean noInterdimensionals){
		Item item;

		int dice = Helper.dice(100);

		// With bonus 0 and a roll of 1 to 100, roll 1 gives rare, 2 to 4 uncommon, 5 to 9 common
		// and 10 to 100 a material. With bonus 5, rolls 1 to 6 give rare, because every threshold
		// shifts up by the bonus.
		if(dice - bonus < 2){
			item = new Item(getRandomRare());
		}
		else if(dice - bonus < 5){
			item = new Item(getRandomUncommon());
		}
		else if(dice - bonus < 10){
			item = new Item(getRandomCommon(noInterdimensionals));
		}
		else{
			item = new Item(getRandomCommonMaterial());
		}
		//Modify by guarantee if relevant
		if(guaranteedRarity.getLevel() > item.getRarity().getLevel()){
			switch(guaranteedRarity){
				case UNCOMMON:
					item = new Item(getRandomUncommon());
					break;
				case RARE:
					item = new Item(getRandomRare());
					break;
				case LEGENDARY:
					item = new Item(getRandomLegendary());
					break;
				default:
					break;
			}
		}
		return item;
	}

	/**
	 * Opens the passed in container and returns the items it contained
	 */
	public static List<Item> openContainer(Item container){
		LinkedList<Item> lootList = new LinkedList<>();

		//Setup general variables
		int bonus = 0;
		int numberOfItems = 1;
		int guaranteedRare = 0;
		boolean noInterdimensionals = false;

		//Set item specific modifiers
		switch(container.getType()){
		case BARREL:
		case BACKPACK:
			bonus = 0;
			break;
		case BOX:
		case WOOD_CHEST:
		// Rolled loot can contain an interdimensional chest, so chests of this kind must keep the
		// flag set or opening one could keep producing more.
		case INTERDIMENSIONAL_CHEST:
			bonus = 5;
			numberOfItems = 2;
			noInterdimensionals = true; //Make Sure interdimensionals don't open up interdimensionals (infinite recursion)
			break;
		case GOLD_CHEST:
		case COFFIN:
			bonus = 15;
			numberOfItems = 3;
			break;
		case GOLD_CHEST_OPENABLE:
			bonus = 15;
			numberOfItems = 2;
			guaranteedRare = 1;
			noInterdimensionals = true;
			break;
		case REFUGEE_CAMP_CHEST:
			// The count comes from the container's own quantity, so a quantity of 0 or less gives
			// an empty list.
			numberOfItems = container.getQuantity();
			break;
		default:
			break;
		}

		// On desktop the ban applies to every container type, overriding the switch above.
		if(Gdx.app.getType() == ApplicationType.Desktop){
			noInterdimensionals = true;
		}

		for(int i = 0; i < numberOfItems; i++){
			Item item = getRandomItem(bonus, Rarity.COMMON, noInterdimensionals);
			lootList.add(item);
		}

		// Guaranteed rolls come after the normal ones, so GOLD_CHEST_OPENABLE yields two normal
		// items followed by one item of at least RARE.
		for(int i = 0; i < guaranteedRare; i++){
			Item item = getRandomItem(bonus, Rarity.RARE, noInterdimensionals);
			lootList.add(item);
		}

		return lootList;
	}

	/**
	 * Returns a random container as an item
	 */
	public static Item getRandomContainer(){
		Item item;

		// Out of 15 rolls, BOX covers 3 and the default case covers rolls 7 to 13. That gives
		// BARREL 8 in 15, and 1 in 15 each to BACKPACK, WOOD_CHEST, COFFIN and GOLD_CHEST.
		switch(Helper.dice(15)){
		case 1: 	item = new Item(ItemType.BARREL);
			break;
		case 2: 	item = new Item(ItemType.BACKPACK);
			break;
		case 3:
		case 4:
		case 5:		item = new Item(ItemType.BOX);
			break;
		case 6: 	item = new Item(ItemType.WOOD_CHEST);
			break;
		case 14:	item = new Item(ItemType.COFFIN);
			break;
		case 15:	item = new Item(ItemType.GOLD_CHEST);
			break;
		default: 	item = new Item(ItemType.BARREL);
			break;
		}

		return item;
	}

	/**
	 * Random common table; interdimensional chests occupy the rolls above 25
	 * and are excluded when noInterdimensionals is set.
	 */
	private static ItemType getRandomCommon(boolean noInterdimensionals){
		ItemType type = null;
		// With the ban off, 7 of the 32 rolls, 26 to 32, give INTERDIMENSIONAL_CHEST. With it on,
		// max is 25, so those cases cannot be reached.
		int max = (noInterdimensionals ? 0 : 7) + 25;
		switch(Helper.dice(max)){
		
		case 1: type = ItemType.HAND_AXE; break;
		case 2: type = ItemType.SILVER_SWORD; break;
		case 3: type = ItemType.SILVER_BOW; break;
		case 4: type = ItemType.IRON_FLAIL; break;
		case 5: type = ItemType.SILVER_SPEAR; break;
		case 6: type = ItemType.WOOD_SHIELD; break;
		case 7: type = ItemType.WOOD_STAFF; break;
		case 8: type = ItemType.COPPER_NECKLACE; break;
		case 9: type = ItemType.LEAF_SEED; break;
		case 10: type = ItemType.HAMMER; break;
		case 11: type = ItemType.HEAL_POTION; break;
		case 12: type = ItemType.SAPPHIRE;; break;
		case 13: type = ItemType.CARROT_SEED; break;
		case 14: type = ItemType.CORN; break;
		case 15: type = ItemType.CUCCUMBER_SEED; break;
		case 16: type = ItemType.POTATO; break;
		case 17: type = ItemType.TOMATO_SEED; break;
		case 18: type = ItemType.PEPPER_SEED; break;
		case 19: type = ItemType.EYE; break;
		case 20: case 21: case 22: type = ItemType.SUMMONING_SCROLL; break;
		case 23: case 24: case 25: type = ItemType.MANA_CRYSTAL; break;
		case 26: case 27: case 28: case 29: case 30: case 31: case 32: type = ItemType.INTERDIMENSIONAL_CHEST; //Must modify max to change likelihood
		}
		// If the roll matches no case, MANA_CRYSTAL is returned instead of null.
		return type != null ? type : ItemType.MANA_CRYSTAL;
	}

	private static ItemType getRandomCommonMaterial() {
		ItemType type;
		// The roll is treated as running from 1 to size, so dice - 1 is a valid zero-based index.
		int dice = Helper.dice(COMMON_MATERIALS.size());
		type = COMMON_MATERIALS.get(dice - 1);
		return type;
	}

	private static ItemType getRandomUncommon() {
		ItemType type = null;
		List<ItemType> possibilities = new LinkedList<ItemType>();
		possibilities.addAll(UNCOMMON_ITEM_TYPES);
		possibilities.addAll(UNCOMMON_MATERIALS);
		int dice = Helper.dice(possibilities.size());
		type = possibilities.get(dice - 1);
		return type;
	}

	private static ItemType getRandomRare() {
		ItemType type = null;
		
		int dice = Helper.dice(RARE_ITEM_TYPES.size());
		type = RARE_ITEM_TYPES.get(dice - 1);
		
		return type;
	}

	private static ItemType getRandomLegendary() {
		ItemType type = null;
		
		int dice = Helper.dice(LEGENDARY_ITEM_TYPES.size());
		type = LEGENDARY_ITEM_TYPES.get(dice - 1);
		
		return type;
	}

	/**
	 * Generates minerals; efficiency scales the chance of finding them
	 * @return a list of the minerals found
	 */
	public static LinkedList<Item> generateMinerals(int efficiency){
		LinkedList<Item> foundItems = new LinkedList<Item>();
		Item resource;
		int bonus;
		
		// WebGL builds and dev mode multiply the bar chance by five. Efficiency 10 gives a 50%
		// chance there and 10% elsewhere.
		if(Gdx.app.getType() == ApplicationType.WebGL || Config.isDevMode()){
			bonus = 5;
		}
		else{
			bonus = 1;
		}

		if(Helper.dice(100) <= efficiency * bonus){
			resource = null;

			// Each bar type has a 1 in 3 chance. The amount rolls up to 3 for bronze, up to 2 for
			// silver, and is always 1 for gold.
			switch(Helper.dice(3)){
			case 1:	resource = new Item(ItemType.BRONZE_BAR, Helper.dice(3)); break;
			case 2:	resource = new Item(ItemType.SILVER_BAR, Helper.dice(2)); break;
			case 3:	resource = new Item(ItemType.GOLD_BAR, Helper.dice(1)); break;
			}

			foundItems.add(resource);
		}
		

		//Gems
		if(Helper.dice(500) <= efficiency){
			resource = null;

			switch(Helper.dice(3)){
			case 1:	resource = new Item(ItemType.SAPPHIRE, Helper.dice(3)); break;
			case 2:	resource = new Item(ItemType.JADE, Helper.dice(2)); break;
			case 3:	resource = new Item(ItemType.AMETHYST, Helper.dice(1)); break;
			}

			foundItems.add(resource);
		}
		return foundItems;
	}
}
