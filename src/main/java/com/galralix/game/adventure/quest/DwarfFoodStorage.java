/*
 * Runs a food-storage quest. start sets progress to RAT_ATTACKS and returns the intro. Each
 * tellStory call then plays one step: it builds a rat, fights it until it dies, awards 100 XP, and
 * finally adds a random bag of gold and marks the quest FINISHED.
 */
package com.galralix.game.adventure.quest;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.adventure.Event;
import com.galralix.game.adventure.StoryTeller;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

public class DwarfFoodStorage extends Quest {

	private static final int RAT_ATTACKS = 1;
	private static final int FIGHTING_RAT = 2;
	private static final int KILLED_RAT = 3;
	private static final int FIND_BAG = 4;
	
	private Unit rat;
	
	public DwarfFoodStorage() {
	}
	
	public DwarfFoodStorage(StoryTeller storyTeller, int rarity) {
		super(storyTeller, rarity);
	}

	@Override
	public Event tellStory(Unit adventurer) {
		Event event = null;
		switch(progress) {
		case RAT_ATTACKS:
			progress = FIGHTING_RAT;
			event = new Event("A giant rat runs towards me! Time to fight!", rarity);
			rat = UnitFactory.getInstance().buildRat(0, 0, Team.RIGHT);
			break;
		case FIGHTING_RAT:
			// Progress holds at FIGHTING_RAT while the rat lives, so the fight repeats over
			// several calls.
			event = storyTeller.fight(adventurer, rat);
			if (!rat.isAlive()) {
				progress = KILLED_RAT;
			}
			break;
		case KILLED_RAT:
			progress = FIND_BAG;
			event = new Event("I managed to kill the rat. Now I will search this area. (Gained 100 XP)", rarity);
			adventurer.gainXp(100);
			break;
		case FIND_BAG:
			progress = FINISHED;
			// Three 2000-sided rolls are summed; for example, 1500 + 20 + 700 gives 2220 gold.
			int gold = Helper.dice(2000) + Helper.dice(2000) + Helper.dice(2000);
			event = new Event("I found a bag with " + gold + " gold in it. I am finished searching the food storage.", rarity);
			Player.getInstance().getAdventure().addGoldCollected(gold);
			break;
		}
		// Progress values with no case, such as FINISHED or NOT_STARTED_YET before start, return
		// null, which tells the caller that all parts are told.
		return event;
	}

	@Override
	public Event start(Unit adventurer) {
		progress = RAT_ATTACKS;
		return new Event("Found the food storage. Most bags still have some old wheat in them.", rarity);
	}

}
