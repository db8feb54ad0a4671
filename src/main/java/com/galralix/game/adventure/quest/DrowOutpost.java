/*
 * Tells a cave-outpost infiltration story one event per tellStory call, with progress as a step
 * index that most cases advance by one and some branches set directly to jump elsewhere. Ability
 * checks on the adventurer choose the path. One path sneaks to a chained lizardman, who joins the
 * player's units at level 10 if a strength check passes. Another escapes under arrow fire that
 * deals dice damage, and a third leads to a fight with a drow guard. Events are built without a
 * rarity and given the encounter's rarity just before return, and any progress past 22 clears the
 * adventure's encounter and returns null.
 */
package com.galralix.game.adventure.quest;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.adventure.Encounter;
import com.galralix.game.adventure.Event;
import com.galralix.game.adventure.StoryTeller;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

public class DrowOutpost extends Encounter {
	StoryTeller storyTeller;
	
	//Units
	Unit drow = null; //This will be a drow elf.
					
	/**
	 * These are jump targets. ESCAPE_RUN skips the arrow dodge at 14, INSIDE_THE_OUTPOST is where
	 * a won guard fight resumes, and FIGHT_DROW_GUARD opens the guard fight.
	 */
	private static final int ESCAPE_RUN = 15;
	private static final int INSIDE_THE_OUTPOST = 5;
	private static final int FIGHT_DROW_GUARD = 19;
	
	/**
	 * This leaves storyTeller null, so the fight step at 20 needs the other constructor.
	 */
	public DrowOutpost() {	
	}
	public DrowOutpost(StoryTeller storyTeller) {
		this.storyTeller = storyTeller;
		rarity = 2;
	}

	@Override
	public Event tellStory() {
		Event event = null;

		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();
		switch (progress) {
		case 0:
			event = enter();
			progress++;
			break;			
		case 1:
			//Check if the adventurer notices that the torch gives him away
			if(adventurer.intelligenceCheck(2)) {
				event = new Event("My torch gives too much light I will have to conceal it with my robe.");
				progress++;
			} else {
				event = new Event("A drow elf guard is here and he spotted me.");
				progress = FIGHT_DROW_GUARD;
			}
			break;
		case 2:
			event = new Event("I spotted a dark elf. He seems to be on guard. I will try to sneak past him.");
			progress++;
			break;
		case 3:
			//Check if the adventurer can sneak past the guard
			if(adventurer.dexterityCheck(1)) {
				event = new Event("He did not spot me. There is a wall here made of stone. I will try to climb it.");
				progress++;
			} else {
				event = new Event("He spotted me.");
				progress = FIGHT_DROW_GUARD;
			}
			break;
		case 4:
			//Climbing the wall; a failed check still gets the adventurer over it, but hurt
			if(adventurer.dexterityCheck(2)) {
				event = new Event("I climbed over it. It was not that hard.");
			} else {
				event = new Event("Awww this hurts. I fell from the wall. At least I am on the other side. ");
				// Fall damage is three d6 rolls summed; for example, 2 + 5 + 4 gives 11.
				int damage = Helper.dice(6) + Helper.dice(6) + Helper.dice(6);
				adventurer.hit(null, damage);
			}
			// Both outcomes advance, so a failed climb only costs health.
			progress++;
			break;
		case 5:
			event = new Event("I am inside this dark elf encampment. I see a lot of dark elves here. Have to be careful.");
			progress++;
			break;
		case 6:
			event = new Event("A group of them are training with swords and some of them are meditating.");
			progress++;
			break;
		case 7:
			event = new Event("I see there a building that I think I can approach without being spotted.");		
			progress++;
			break;
		case 8:
			//Check if the adventurer can reach the building unseen.
			if(adventurer.dexterityCheck(0)) {
				event = new Event("Okay I reached the building.");		
				progress++;
			} else {				
				event = new Event("They spotted me! I have to run!");
				progress = 20;
			}
			break;
		case 9:
			event = new Event("Inside there is a lizardman tied to a column with a chain. He looks like an experienced warrior.");
			progress++;
			break;
		case 10:
			event = new Event("He speaks my language. I did not expect this. He says he is from the Razor Scales tribe.");
			progress++;
			break;
		case 11:
			event = new Event("He will help me and join us if I free him. He takes an oath. Not sure if I can trust him.");
			progress++;
			break;
		case 12:
			event = new Event("I will try to free him. Let's break those chains. There is a hammer here so I will use that.");
			progress++;
			break;
		case 13:
			//Check if the adventurer can break the chains
			if(adventurer.strengthCheck(-2)) {
				event = new Event("I broke the chains. He is free. He bows deeply and says he follows me.");
				Unit lizardMan = UnitFactory.getInstance().buildLizardman(0, 0, Team.PLAYER);
				lizardMan.levelUpToLevel(10);
				Player.getInstance().getUnits().add(lizardMan);
				progress++;
			} else {
				event = new Event("I am unable to break the chains. Too bad. I hear footsteps. I have to leave now.");
				progress = ESCAPE_RUN;
			}
			break;
		case 14:
			//Check if the adventurer can dodge the arrows
			if(adventurer.dexterityCheck(-2)) {
				event = new Event("The arrows are very close!");
			} else {
				event = new Event("Argh, they hit me!");
				// Arrow damage is three d4 rolls summed; for example, 1 + 3 + 4 gives 8.
				int damage = Helper.dice(4) + Helper.dice(4) + Helper.dice(4);
				adventurer.hit(null, damage);
			}
			progress++;
			break;
		case 15:
			event = new Event("If I can reach that tunnel I could be safe there.");
			progress++;	
			break;
		case 16:
			event = new Event("They are shooting again!");
			progress++;	
			break;
		case 17:
			//Check if the adventurer can dodge the arrows
			if(adventurer.dexterityCheck(-2)) {
				event = new Event("I reached the tunnel. They cannot shoot me but I still hear the footsteps.");
			} else {
				event = new Event("I am hit!");
				int damage = Helper.dice(4) + Helper.dice(4) + Helper.dice(4);
				adventurer.hit(null, damage);
			}
			progress++;	
			break;
		case 18:
			event = new Event("I think they lost me. The shooting stopped.");
			// This jumps over the guard steps 19 to 21 straight to the exit line at 22.
			progress = 22;
			break;
		case FIGHT_DROW_GUARD:
			event = new Event("The elf draws a short blade and smiles. I have to fight.");
			progress++;
			break;
		case 20:
			// The drow is built once per fight and kept until it dies, so every call of one fight uses the same unit.
			if (drow == null) {
				drow = UnitFactory.getInstance().buildDrow(0, 0, Team.LEFT);
			}
			// The local reference keeps the unit, so the fight call below still gets it after the
			// field is cleared.
			Unit opponent = drow;
			// While the drow lives, progress stays at 20 and each call plays another fight event.
			// Once it is dead, the story resumes at INSIDE_THE_OUTPOST and the field is reset, so
			// a later fight builds a fresh drow.
			if (!drow.isAlive()) {
				progress = INSIDE_THE_OUTPOST;
				drow = null;
			}
			event = storyTeller.fight(adventurer, opponent);
			break;
		case 21:
			//When the dark elf spots the adventurer
			event = new Event("The dark elf guard spotted me. He draws a short blade and smiles. I have to fight.");
			progress++;
			break;
			
		case 22:
			event = new Event("I left the drow elf outpost.");
			progress++;
			break;
		// This returns before setRarity because event is still null here.
		default:
			Player.getInstance().getAdventure().setEncounter(null);
			return event;
		}
		event.setRarity(rarity);
		return event;
	}

	@Override
	public Event enter() {
		return new Event("I am entering a very large cave. There are some magical spheres here giving light.", rarity);
	}

	@Override
	protected Event exit() {
		return new Event("I left the drow elf outpost.", rarity);
	}
}
