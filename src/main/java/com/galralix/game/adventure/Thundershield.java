/*
 * Runs a dwarf encounter as a state machine that moves one step per tellStory call, with the
 * inherited progress counter choosing the next story piece. The adventurer's unit type picks the
 * branch. Orcs, orc archers and fire mages fight a level-10 dwarf knight, which is kept in paladin
 * across calls until it dies, and then loot gold. Every other type goes through a talk where ale
 * and training checks can grant XP. Both branches clear the adventure's current encounter when
 * they end, and later calls return null.
 */
package com.galralix.game.adventure;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

public class Thundershield extends Encounter {
	private StoryTeller storyTeller;
	private Unit paladin;
	
	private static final int GREETINGS = 1;
	private static final int FIGHTING_PALADIN = 2;
	private static final int KILLED = 3;
	private static final int INTRODUCTION = 4;
	private static final int KNIGHTS_MISSION = 5;
	private static final int ALE_OFFER = 6;
	private static final int ALE_DRANK = 7;
	private static final int TRAINING_OFFER = 8;
	private static final int DOING_TRAINING = 9;
	private static final int BYE = 10;
	private static final int FINISHED = 11;
	
	public Thundershield() {
		this(null);
	}

	public Thundershield(StoryTeller storyTeller) {
		this.storyTeller = storyTeller;
		size = 999;
		rarity = 2;
	}

	@Override
	public Event enter() {
		return new Event("I spotted a dwarf ahead. He is wearing heavy armor and looks very tough.", rarity);
	}

	@Override
	public Event exit() {
		return null;
	}

	@Override
	public Event tellStory() { 
		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();
		Event event;
		//FIRST, CHECK THE PROGRESS STATUS AND PROCESS A GIVEN STORY PIECE
		if (progress == 0) {
			event = enter();
			
			//After storytelling end, we need to notify the progress
			progress++;
		} else {
			//Do the story for each stage (step by step, you can also jump several steps if you want).
			switch (progress) {
			//when it finished, we need to notify the next stage by making the progress forward.
			case GREETINGS:
				// The knight is built and levelled only here, once, so the FIGHTING_PALADIN step
				// can reuse the same unit over several calls.
				if(adventurer.getType() == UnitType.ORC || adventurer.getType() == UnitType.ORC_ARCHER || adventurer.getType() == UnitType.FIRE_MAGE) {
					event = new Event("He shouted a battle cry and is charging at me!", rarity);
					paladin = UnitFactory.getInstance().buildDwarfKnight(0, 0, Team.RIGHT);
					paladin.levelUpToLevel(10);
					progress++;
				}
				else {
					event = new Event("I yelled a greetings to him and he responded with a salute. Now he is coming closer.", rarity);
					// Friendly types jump straight to INTRODUCTION, which skips FIGHTING_PALADIN
					// and KILLED.
					progress = INTRODUCTION;
				}
				break;
			case FIGHTING_PALADIN:
				// Progress only advances once the knight is dead, so each call plays one more
				// fight event until then.
				event = storyTeller.fight(adventurer, paladin);
				if (!paladin.isAlive()) {
					progress++;
				}
				break;
			case KILLED:
				// The dice roll is scaled to hundreds, so a roll of 7 gives 700 gold.
				int gold = Helper.dice(10) * 100;
				event = new Event("I managed to kill the dwarf. He had " + gold + " gold pieces.", rarity);
				Player.getInstance().getAdventure().addGoldCollected(gold);
				Player.getInstance().getAdventure().setEncounter(null);
				// Jumping to FINISHED skips the whole talk branch; the next call lands in default
				// and returns null.
				progress = FINISHED;
				
				
				break;
			case INTRODUCTION:
				event = new Event("This dwarf seems like a nice guy. He says he is a paladin of the order of Thundershields.", rarity);
				progress++;
				break;
			case KNIGHTS_MISSION:
				event = new Event("He is on a mission looking for a nearby orc encampment.", rarity);
				progress++;
				break;
			case ALE_OFFER:
				event = new Event("He offered me some dwarven ale.", rarity);
				progress++;
				break;
			case ALE_DRANK:
				// Failing this check skips TRAINING_OFFER and DOING_TRAINING and goes straight to
				// BYE.
				if(adventurer.constitutionCheck(0)) {
					event = new Event("This ale is really good stuff. (Gained 100 XP)", rarity);
					adventurer.gainXp(100);
					progress++;
				} else {
					event = new Event("This ale is too strong. I vomited and now the dwarf is laughing.", rarity);
					progress = BYE;
				}
				break;
			case TRAINING_OFFER:
				event = new Event("The dwarf says he can teach me some battle techniques if I want.", rarity);
				progress++;
				break;
			case DOING_TRAINING:
				
				// Both outcomes advance to BYE; only a passed check awards the XP.
				if(adventurer.intelligenceCheck(0)) {
					event = new Event("I accepted. We sparred a bit. He really knows some good moves. (Gained 125000 XP)", rarity);
					adventurer.gainXp(125000);
				} else {
					event = new Event("I refused. My techniques are better anyways.", rarity);
				}
				progress++;
				break;
			case BYE:
				event = new Event("We parted ways. I wished him the best.", rarity);
				Player.getInstance().getAdventure().setEncounter(null);
				progress++;
				break;
			// This is reached for FINISHED and any value above it, so repeated calls keep clearing
			// the encounter and returning null.
			default:
				//End of story
				Player.getInstance().getAdventure().setEncounter(null);
				event = null;
				break;
			}
		}
		return event;
	}

}
