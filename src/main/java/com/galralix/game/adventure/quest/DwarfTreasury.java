/*
 * Runs a treasury quest where start places the adventurer in the corridor and each tellStory call
 * resolves one step. A percentile spot roll decides whether a secret door is found. A key in
 * either the adventure's bag or the player's item bag decides whether the door opens. An opened
 * door pays XP, 3000 gold and a random item before the quest reaches FINISHED. The not-found,
 * not-opened and finished states have no case, so the next call returns null.
 */
package com.galralix.game.adventure.quest;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.adventure.Event;
import com.galralix.game.adventure.Rarity;
import com.galralix.game.adventure.StoryTeller;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.units.Unit;

public class DwarfTreasury extends Quest {

	private static final int CORRIDOR = 1;
	private static final int SECRET_DOOR_FOUND = 2;
	private static final int SECRET_DOOR_OPENED = 3;
	private static final int SECRET_DOOR_NOT_FOUND = 4;
	private static final int SECRET_DOOR_NOT_OPENED = 5;
	
	private static final int SECRET_DOOR_SPOT_CHANCE = 30;
	
	public DwarfTreasury() {
	}
	public DwarfTreasury(StoryTeller storyTeller, int rarity) {
		super(storyTeller, rarity);
	}

	@Override
	public Event tellStory(Unit adventurer) {
		Event event = null;
		switch (progress) {
		case CORRIDOR:
			// The spot chance is the adventurer's bonus plus 30, tested against a d100 roll; with
			// a bonus of 10, any roll below 40 finds the door.
			if (Helper.dice(100) < adventurer.getSpotBonus() + SECRET_DOOR_SPOT_CHANCE) {
				progress = SECRET_DOOR_FOUND;
				event = new Event("I spotted a well-hidden secret door! I will try to open it. (Gained 100 XP)", rarity);
				adventurer.gainXp(100);
			} else {
				progress = SECRET_DOOR_NOT_FOUND;
				event = new Event("There is nothing special in these corridors. Lots of dwarven bearded statues.", rarity);				
			}
			break;
		case SECRET_DOOR_FOUND:
			// The key counts whether it is in the current adventure's bag or in the player's own
			// bag.
			if (Player.getInstance().getAdventure().getItemBag().contains(ItemType.DWARF_FORTRESS_CHEST_KEY) ||
					Player.getInstance().getItemBag().contains(ItemType.DWARF_FORTRESS_CHEST_KEY)) {
				event = new Event("The secret door is locked but I opened it with the key I got from the old dwarf! (Gained 200 XP)", rarity);
				progress = SECRET_DOOR_OPENED;
				adventurer.gainXp(200);
			} else {			
				event = new Event("The secret door is locked and I am unable to open it.", rarity);
				progress = SECRET_DOOR_NOT_OPENED;
			}
			break;
		case SECRET_DOOR_OPENED:
			adventurer.gainXp(10000);
			Player.getInstance().getAdventure().addGoldCollected(3000);
			Item reward = TreasureFactory.getRandomItem(0, Rarity.COMMON, true);
			event = new Event("I am in the treasury! I found a " + reward.getName() + " item and 3000 gold! (Gained 10000 XP)", rarity);
			// The reward goes into the adventure's bag, not the player's.
			Player.getInstance().getAdventure().getItemBag().add(reward);
			progress = FINISHED;
			break;
		}
		return event;
	}

	@Override
	public Event start(Unit adventurer) {
		progress = CORRIDOR;
		return new Event("This is the main corridor of the fortress.", rarity);
	}

}
