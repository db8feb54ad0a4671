/*
 * Runs a scripted goblin encounter as a state machine. Each tellStory call returns one Event for
 * the current progress value and moves progress on, with spot, intelligence and constitution
 * checks choosing branches. A GOBLIN_FIGHTER adventurer jumps to the friendly tribe path, which
 * can grant 100 and then 10000 XP. Others may turn back, get sick, or fight a level 5 goblin for
 * gold. From FINISHED, one call returns null and the next, in the default case, clears the
 * adventure's encounter; the kill path clears it at once.
 */
package com.galralix.game.adventure;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

public class GoblinMushroom extends Encounter {

	//Progressions
	private static final int GOBLIN_TOO = 1;
	/**
	 * State values in story order; progress holds one and jumps between them as branches choose.
	 */
	private static final int GOBLIN_RISES = 2;
	private static final int MOCK_OR_INVITE = 3;
	private static final int GETTING_SICK = 4;
	private static final int GOBLIN_ATTACK = 5;
	private static final int FIGHT_GOBLIN = 6;
	private static final int GOBLIN_KILLED = 7;
	private static final int MUSHROOM_TRIBE = 8;
	private static final int INVITATION = 9;
	private static final int CUP_OF_BILE = 10;
	private static final int DANCE = 11;
	private static final int MUSHROOM_SPIRIT = 12;
	private static final int BYE = 13;
	private static final int FINISHED = 14;

	private Unit goblin;
	private StoryTeller storyTeller;

	public GoblinMushroom() {
		this(null);
	}

	public GoblinMushroom(StoryTeller storyTeller) {
		this.storyTeller = storyTeller;
		size = 999;
		rarity = Event.RARE;
	}

	@Override
	public Event enter() {
		return new Event("Strange smells drift from the darkness ahead.", rarity);
	}

	@Override
	public Event exit() {
		return null;
	}

	@Override
	public Event tellStory() {
		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();
		Event event;

		if (progress == 0) {	//Enter
			event = enter();
			progress++;

		} else {
			switch (progress) {
				case GOBLIN_TOO:
					// Goblin adventurers skip ahead to MUSHROOM_TRIBE.
					if (adventurer.getType() == UnitType.GOBLIN_FIGHTER) {
						event = new Event("Snickers and giggles from the caverns around resemble some weird tongue.", rarity);
						progress = MUSHROOM_TRIBE;
					} else {
						event = new Event("The voices taunt and lead me somewhere...", rarity);
						progress++;
					}

					break;

				case GOBLIN_RISES:
					// Passing the spot check continues the story; failing it turns back to
					// FINISHED.
					if (adventurer.spotCheck(0)) {
						event = new Event("A grinning, flat head with pointy ears and yellow eyes rises from the dark.", rarity);
						progress++;
					} else {
						event =new Event("This goblin is hiding a knife in his clothes. I do not like this. I am turning back.", rarity);
						progress = FINISHED;
					}
					break;

				case MOCK_OR_INVITE:
					// Passing moves on to GETTING_SICK and then FINISHED; failing skips to
					// GOBLIN_ATTACK.
					if (adventurer.intelligenceCheck(0)) {
						event = new Event("The grinning goblin mocks me or perhaps invites me to a stinking cavern even deeper.", rarity);
						progress++;
					} else {
						event = new Event("Okay I will follow the little guy.", rarity);
						progress = GOBLIN_ATTACK;
					}
					break;

				case GETTING_SICK:
					event = new Event("My stomach rumbles and I'm getting sick. I turn around while I still can.", rarity);
					progress = FINISHED;
					break;

				case GOBLIN_ATTACK:
					// The goblin is kept in a field so FIGHT_GOBLIN can carry the fight across
					// calls.
					goblin = UnitFactory.getInstance().buildGoblin(0, 0, Team.RIGHT);
					goblin.levelUpToLevel(5);
					event = new Event("A goblin jumped out of the mire and lunged at me! I have to defend myself!", rarity);
					progress++;
					break;

				case FIGHT_GOBLIN:
					// Stays in this state, one fight round per call, until the goblin dies; this
					// needs a non-null storyTeller.
					event = storyTeller.fight(adventurer, goblin);
					if (!goblin.isAlive()) {
						progress++;
					}
					break;

				case GOBLIN_KILLED:
					// Gold is a dice roll times 100, so a roll of 4 gives 400; addGoldCollected
					// also logs a gain line.
					int gold = Helper.dice(10)*100;
					event = new Event("I managed to kill the goblin. He had " + gold + " gold pieces.", rarity);
					Player.getInstance().getAdventure().addGoldCollected(gold);
					Player.getInstance().getAdventure().setEncounter(null);
					progress = FINISHED;
					break;

				case MUSHROOM_TRIBE:
					event = new Event("A goblin has risen from the dark. He is from the Screaming Mushroom tribe.", rarity);
					progress++;
					break;

				case INVITATION:
					event = new Event("The goblin stumbles by me and with a wave of a clawed paw, invites me to sit by a cauldron.", rarity);
					progress++;
					break;

				case CUP_OF_BILE:
					event = new Event("Other goblins cackle and whistle madly around. One of them shoves a cup of bile in my face.", rarity);
					progress++;
					break;

				case DANCE:
					// Passing grants 100 XP and leads to the 10000 XP spirit; failing skips to
					// BYE.
					if (adventurer.constitutionCheck(0)) {
						event = new Event("All I can see is a circle of grinning, yellow jaws in the dark while I fight to drink it all up. (Gained 100 XP)", rarity);
						adventurer.gainXp(100);
						progress++;
					} else {
						event = new Event("No matter how I try, I can't keep it down. ", rarity);
						progress = BYE;
					}
					break;


				case MUSHROOM_SPIRIT:
					event = new Event("Drifting away from the stinking darkness, I see a giant, radiant mushroom divinity. It speaks! (Gained 10000 XP)", rarity);
					adventurer.gainXp(10000);
					progress++;
					break;

				case BYE:
					event = new Event("A long time later I leave the cavern on all fours. ", rarity);
					progress++;
					break;

				// Returns null once and moves past FINISHED so the next call reaches default.
				case FINISHED:
					event = null;
					progress++;
					break;

				default:
					Player.getInstance().getAdventure().setEncounter(null);
					event = null;
			}
		}
		return event;
	}

}
