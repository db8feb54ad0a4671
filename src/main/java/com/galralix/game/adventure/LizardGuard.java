/*
 * Runs a water-tunnel encounter as a step machine: each tellStory call returns one Event and moves
 * the inherited progress counter to the next step. After the opening step, a lizardman adventurer
 * takes a peaceful meeting branch that grants XP. Any other type faces a spot check, then an
 * intelligence check. Passing both lets them turn back, while failing either leads to an ambush by
 * a level 5 lizardman, fought round by round through the StoryTeller until it dies. Steps 1 to 7
 * hold the water path, 8 to 13 the meeting, and 14 is the shared end.
 */
package com.galralix.game.adventure;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

public class LizardGuard extends Encounter {
		
	private static final int LIZARDMAN_TOO = 1; // second step
	private static final int BUBBLES = 2;
	private static final int THINKING = 3;
	private static final int TURN_AROUND = 4;
	private static final int LIZARD_ATTACKS = 5;
	private static final int FIGHT_LIZARD = 6;
	private static final int LIZARD_KILLED = 7;

	private static final int OUT_OF_HIDING = 8;
	private static final int ON_PATROL = 9;
	private static final int DEEP_TROLLS = 10;
	private static final int ADVICE_TROLLS = 11;
	private static final int ADVICE_PLACES = 12;
	private static final int BYE = 13;
	
	private static final int FINISHED = 14; // last step

	
	/**
	 * Fight rounds are handed to this teller; the no-argument constructor leaves it null.
	 */
	private StoryTeller storyTeller;
	/**
	 * Created at the ambush step and kept across calls so every fight round hits the same unit.
	 */
	private Unit lizard;
	
	public LizardGuard() {
		this(null);
	}
	public LizardGuard(StoryTeller storyTeller) {
		super();
		this.storyTeller = storyTeller;
		this.size = 999;
		this.rarity = 2;
	}
	

	@Override
	public Event enter() {
		return new Event("This tunnel has water in it and it goes deeper as I advance.", rarity);
	}

	@Override
	public Event exit() {
		return null;
	}

	@Override
	public Event tellStory() {
		Event result;
		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();
		
		if(progress == 0){
			result = this.enter();
			progress++;
		} else {
			switch(progress){
			case LIZARDMAN_TOO: // second
				if(adventurer.getType() == UnitType.LIZARDMAN){
					result = new Event("This must be a fellow lizardman guard hiding here.", rarity);
					// Jumps past all the water steps straight to the meeting branch.
					progress = OUT_OF_HIDING;
				} else {
					result = new Event("I hope my toches will not get soaked.", rarity);
					progress++;
				}
				break;
			case BUBBLES:
				if(adventurer.spotCheck(0)){
					result = new Event("I noticed some bubbles In the water ahead.", rarity);
					progress++;
				} else {
					result = new Event("The water is very cold.", rarity);
					// A failed spot check skips the warning and thinking steps and goes straight
					// to the ambush.
					progress = LIZARD_ATTACKS;
				}
				break;
			case THINKING:
				if(adventurer.intelligenceCheck(0)){
					result = new Event("I think the bubbles mean that some monster is hiding in the water.", rarity);
					progress++;
				} else {
					result = new Event("Bubbles, bubbles, I will pop you all!", rarity);
					progress = LIZARD_ATTACKS;
				}
				break;
			case TURN_AROUND:
				result = new Event("I am turning around. I do not want to fight in water.", rarity);
				// Skips both the fight and the meeting and goes to the end step.
				progress = FINISHED;
				break;
			case LIZARD_ATTACKS: // lizard attacks
				lizard = UnitFactory.getInstance().buildLizardman(0f, 0f, Team.RIGHT);
				lizard.levelUpToLevel(5);
				result = new Event("A lizardman jumped out of the water and it attacked me! I have to defend myself!", rarity);
				progress ++;
				break;
			case FIGHT_LIZARD:
				result = storyTeller.fight(adventurer, lizard);
				// Progress stays on this step while the lizard lives, so each call plays one more
				// round; the teller may also detach the encounter itself if the adventurer flees
				// below 5 HP.
				if(!lizard.isAlive()) progress ++;
				break;
			case LIZARD_KILLED:
				// The reward is 100 times a dice roll, e.g. a roll of 7 gives 700 gold.
				int goldPiece = 100 * Helper.dice(10);
				result = new Event("I managed to kill the lizardman. He had " + goldPiece + " gold pieces.", rarity);
				Player.getInstance().getAdventure().addGoldCollected(goldPiece);
				// This branch detaches the encounter itself, while the meeting branch ends through
				// FINISHED and then the default case.
				Player.getInstance().getAdventure().setEncounter(null);
				progress = FINISHED;
				break;
			case OUT_OF_HIDING:
				result = new Event("A lizardman has risen from the water. He is from the Falling Fang tribe.", rarity);
				progress++;
				break;
			case ON_PATROL:
				result = new Event("He says he is on patrol here because they saw some orc bands on these roads recently.", rarity);
				progress ++;
				break;
			case DEEP_TROLLS:
				result = new Event("And they also spotted some deep trolls among the orcs.", rarity);
				progress++;
				break;
			case ADVICE_TROLLS:
				result = new Event("He told me that those monsters have such thick skin that normal weapons cannot hurt them. (Gained 100 XP)", rarity);
				adventurer.gainXp(100d);
				progress++;
				break;
			case ADVICE_PLACES:
				result = new Event("He knows a lot of places around here. He told me about some treasure sites around. (Gained 100 XP)", rarity);
				adventurer.gainXp(100d);
				progress++;
				break;
			case BYE:
				result = new Event("Off we go. I wished him the best. Pershaps one day we meet again.", rarity);
				progress ++;
				break;
			// Returns null once and moves progress to 15, which falls into the default case on the
			// next call.
			case FINISHED:
				result = null;
				progress ++;
				break;
			default:
				result = null;
				// With the encounter detached, the teller's travel method stops delegating here
				// and rolls new events again.
				Player.getInstance().getAdventure().setEncounter(null);
				break;
			}
		}
		
			
		

		return result;
	}



}
