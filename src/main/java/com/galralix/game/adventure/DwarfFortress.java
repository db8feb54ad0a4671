/*
 * Plays a dwarf fortress encounter, one Event per tellStory call. It opens with an entry event,
 * then visits rooms until progress passes size, then gives an exit event and clears the
 * adventure's encounter. A room turn continues a running treasury or storage quest, or starts one,
 * or springs a hammer trap. If that gives no event, one of six room descriptions is removed from
 * normalEvents. Only entry and those descriptions advance progress, so quest turns don't use up
 * the fortress size.
 */
package com.galralix.game.adventure;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.adventure.quest.DwarfFoodStorage;
import com.galralix.game.adventure.quest.DwarfTreasury;
import com.galralix.game.units.Unit;

import java.util.LinkedList;

public class DwarfFortress extends Encounter {

	/**
	 * Trap hits when dice(100) plus spot bonus is below this: a roll of 10 with bonus 3 gives 13
	 * and hits, a roll of 20 is avoided for 100 XP.
	 */
	private static final int HAMMER_TRAP_SPOT_CHANCE =15;
	/**
	 * On a room turn with no quest running, a dice(100) roll below this starts a quest or the
	 * trap.
	 */
	private static final int START_QUEST_CHANCE=35;

	private DwarfFoodStorage storageQuest;
	private DwarfTreasury treasuryQuest;

	public DwarfFortress() {
		this(null);
	}

	public DwarfFortress(StoryTeller storyTeller) {
		size = Helper.dice(3) + 2;
		rarity = Event.RARE;
		storageQuest = new DwarfFoodStorage(storyTeller, rarity);
		treasuryQuest = new DwarfTreasury(storyTeller, rarity);

		normalEvents = new LinkedList<Event>();
		normalEvents.add(new Event("This is the barracks. Some broken beds and tables are here. Nothing useful.", rarity));
		normalEvents.add(new Event("I am in the armory now. Everything seems to be rusty or broken.", rarity));
		normalEvents.add(new Event("Training halls. Some orc-shaped dolls are here. I will practice a bit.", rarity));
		normalEvents.add(new Event("The kitchen. Those dwarves were useing some really big pots.", rarity));
		normalEvents.add(new Event("The forge of the fortress. Really nice tools. But I am not a smith.", rarity));
		normalEvents.add(new Event("This was the dwarf toilet. Full of dwarf poo.", rarity));
	}

	@Override
	public Event enter() {
		return new Event("Found the gates of an abandoned dwarf fortress. Going in.", rarity);
	}

	@Override
	public Event exit() {
		return new Event("I finished searching the fortress. Leaving now.", rarity);
	}

	@Override
	public Event tellStory() {
		Event event=null;
		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();

		if (progress == 0) {	//Enter
			event = enter();
			progress++;
		} else {
			if (progress > size) {	//Leave
				event = exit();
				// Clearing the encounter is what ends it; progress itself is left as is.
				Player.getInstance().getAdventure().setEncounter(null);
			} else {	//Find something interesting
				if (treasuryQuest.isRunning()) {
					event = treasuryQuest.tellStory(adventurer);
				} else if(storageQuest.isRunning()) {
					event = storageQuest.tellStory(adventurer);
				} else if (Helper.dice(100) < START_QUEST_CHANCE){
					switch (Helper.dice(3)) {
						case 1:
							event = treasuryQuest.start(adventurer);
							break;

						case 2:
							event = storageQuest.start(adventurer);
							break;

						case 3:		//Hammer trap
							if (Helper.dice(100) + adventurer.getSpotBonus() < HAMMER_TRAP_SPOT_CHANCE) {
								int damage = Helper.dice(8) + Helper.dice(8);
								event = new Event("I just stepped into a hammer trap. Took " + damage + " hit points damage.", rarity);
								adventurer.hit(null, damage);
							} else {
								event = new Event("I spotted a pressure plate that would trigger a hammer trap. Managed to avoid it. (Gained 100 XP)", rarity);
								adventurer.gainXp(100);
							}
							break;

						default:
							break;
					}
				}
			}
			if (event == null) {
				// Used descriptions are removed, so each room text appears at most once per
				// fortress.
				event = normalEvents.remove(Helper.dice(normalEvents.size()-1));
				progress++;
			}
		}
		return event;
	}

}
