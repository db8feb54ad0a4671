/*
 * A settlement that holds one item in progress and measures its crafting power from the units
 * assigned to it. The item is saved as a nested JSON string beside the settlement's fields.
 * Reading restores it, or falls back to a NO_ITEM item.
 */
package com.galralix.game.world;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Unit;

public class AlchemistLab extends Settlement {
	// item currently being crafted, only one item can be crafted at a time
	private Item craftedItem;
	
	public AlchemistLab() {
		super();
	}
	
	public AlchemistLab(int level, Pos pos, Team team) {
		this(level, pos, team, 0);
	}
	
	public AlchemistLab(int level, Pos pos, Team team, int guardComposition) {
		super(level, pos, team, guardComposition);
	}
	
	public Item getCraftedItem() {
		return craftedItem;
	}
	
	public void setCraftedItem(Item craftedItem) {
		// The argument must not be null, since getName() is called on it before it is stored.
		System.out.println(craftedItem + "craftedItem " + craftedItem.getName());
		this.craftedItem = craftedItem;
	}

	// craftingPower adds
	// +1 for a unit
	// +the unit's INTELLIGENCE and DEXTERITY bonus
	public int getCraftingPower() {
		// Example: one worker with INTELLIGENCE bonus 2 and DEXTERITY bonus 1, plus one with both
		// bonuses 0, gives (1+3)+(1+0) = 5.
		int power = 0;
		for (Unit worker : getAssignedUnits()) {
			power++;
			power += worker.getBonus(AbilityType.INTELLIGENCE) + worker.getBonus(AbilityType.DEXTERITY);
		}
		return power;
	}
	
	public void write(Json json) {
		super.write(json);
		
		Json jsonChild = new Json();
		// The item is serialised by a separate Json into a string, so the saved value is text that
		// read parses a second time.
		String craftedItemJson = jsonChild.toJson(craftedItem);
		json.writeValue("\"craftedItem\"", craftedItemJson);
	}
	
	public void read(Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		
		Json jsonChild = new Json();
		String craftedItemJson = Helper.getString(jsonData, "\"craftedItem\"");
		// important to check for null String compare
		if (craftedItemJson != null && "null".compareTo(craftedItemJson) != 0) {
			craftedItem = jsonChild.fromJson(Item.class, craftedItemJson);
		} else craftedItem = new Item(ItemType.NO_ITEM);
	}
}
