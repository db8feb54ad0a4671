/*
 * Produces the adventure's narration. At construction it reads six JSON string lists through
 * libGDX into Event lists, parsing reward and enemy markers out of each string. travel picks the
 * Event for each step, either by handing over to the active Encounter or by a roll over rare,
 * uncommon and shuffled travel events, and builds any enemy the event names. Encounters call back
 * into fight, which plays one combat round per call using the same text lists and clears the
 * adventure's enemy once the fight ends.
 */
package com.galralix.game.adventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.adventure.quest.DrowOutpost;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

import java.util.ArrayList;

public class StoryTeller {

	/**
	 * Used as a shuffled deck: events are removed from the front, and the list is reloaded and
	 * reshuffled once it is empty.
	 */
	private ArrayList<Event> travelEvents;
	/**
	 * Sampled with replacement, so the same Event object can be returned and re-marked many times.
	 */
	private ArrayList<Event> uncommonEvents;
	private ArrayList<Event> rareEvents;

	private static final int ENCOUNTERS_SIZE = 6;

	/**
	 * Attack templates with |ENEMY| and |DAMAGE| placeholders; fighterEvents covers most enemies
	 * striking, monsterEvents covers bats, gryphons and wolves, and adventurerFighterEvents covers
	 * the adventurer striking.
	 */
	private ArrayList<Event> fighterEvents;
	private ArrayList<Event> monsterEvents;
	private ArrayList<Event> adventurerFighterEvents;

	public StoryTeller() {
		init();
	}

	private void init() {
		travelEvents = loadEvents("data/adventure/travel.txt");
		Helper.shuffle(travelEvents);

		uncommonEvents = loadEvents("data/adventure/uncommon.txt");
		rareEvents = loadEvents("data/adventure/rare.txt");

		fighterEvents = loadEvents("data/adventure/fighter.txt");
		monsterEvents = loadEvents("data/adventure/monster.txt");
		adventurerFighterEvents = loadEvents("data/adventure/adventurer_fighter.txt");

	}

	/**
	 * Each file holds a JSON array of strings; a string is split on double bars, the first piece
	 * becomes the message and the rest are markers, so a string without bars yields an Event with
	 * text only.
	 */
	private ArrayList<Event> loadEvents(String filePath) {
		ArrayList<Event> result = new ArrayList<Event>();

		FileHandle file = Gdx.files.internal(filePath);
		Json json = new Json();

		@SuppressWarnings("unchecked")
		ArrayList<String> messages = json.fromJson(ArrayList.class, file.readString());

		for (String tmpString : messages) {
			String[] textPieces = tmpString.split("\\|\\|");

			Event event = new Event(textPieces[0]);

			if (textPieces.length > 1) {
				processTextPieces(event, textPieces);
			}
			result.add(event);
		}

		return result;
	}

	private void processTextPieces(Event event, String[] textPieces) {
		boolean firstSkipped = false;
		for (String text : textPieces) {
			// Each marker is matched by its two-letter prefix, and a piece with no known prefix is
			// ignored.
			if (firstSkipped) { // Skip Event Text

				// Gold
				if (text.startsWith("G_")) {
					event.setGoldReward(text);
				}

				// Scroll
				if (text.startsWith("S_")) {
					event.setScrollReward(text);
				}

				// Enemy
				if (text.startsWith("E_")) {
					// Enemy markers are underscore-separated, e.g. E_3_WOLF gives level 3 and type
					// WOLF; a fourth part is joined back with an underscore for two-word names,
					// and any further parts are dropped.
					int enemyLevel = Integer.parseInt(text.split("_")[1]);
					event.setEnemyLevel(enemyLevel);

					String enemyName = text.split("_")[2];

					if (text.split("_").length > 3) {
						enemyName += "_" + text.split("_")[3];
					}

					UnitType enemy = UnitType.valueOf(enemyName);
					event.setEnemyType(enemy);
				}

				// Item Reward
				if (text.startsWith("I_")) {
					// Item markers put a single bar between quantity and type, e.g. I_F2, a bar,
					// then an ItemType name gives quantity 2 of that type; valueOf throws on an
					// unknown name.
					String quantityStr = text.split("\\|")[0];
					int quantity = calcFixOrRandomValue(quantityStr);
					event.setRewardItemQuantity(quantity);

					ItemType type = ItemType.valueOf(text.split("\\|")[1]);
					event.setRewardItemType(type);
				}
				
				// XP
				if(text.startsWith("X_")){
					event.setXpReward(calcFixOrRandomValue(text));
				}

			} else {
				firstSkipped = true;
			}
		}

	}

	public Event travel(Adventure adventure) {
		Event e;

		if (adventure.getEncounter() != null) {
			e = adventure.getEncounter().tellStory();
		} else {
			// A roll of 30 or lower gives a rare outcome, split by a second roll below 50 between
			// starting an encounter and a rare event; 31 to 200 gives an uncommon event; anything
			// higher gives the next travel event.
			int dice = Helper.dice(10000);

			if (dice <= 30) {
				if (Helper.dice(100) < 50) {
					e = startEncounter(adventure);
				} else {
					e = createRareEvent();
				}
				if(e == null) System.out.println("Ribbit");
				if(e != null) e.setRarity(2);
			} else if (dice <= 200) {
				int num = Helper.dice(uncommonEvents.size()) - 1;
				e = uncommonEvents.get(num);
				// The rarity is written onto the list's own Event object, which is shared by every
				// later draw of it.
				e.setRarity(1);
			} else {
				e = popEvent(travelEvents);
			}

			// An event that names an enemy gets it built on the right team and levelled to the
			// marker's level; storing it as the current enemy sets up the fight that follows.
			if (e.getEnemyType() != UnitType.NO_UNIT) {
				Unit enemy = UnitFactory.getInstance().build(e.getEnemyType(), 0f, 0f, Team.RIGHT);
				if (enemy == null) {
					e = new Event("Big problem.", 2);
				} else{
					enemy.levelUpToLevel(e.getEnemyLevel());
					adventure.setCurrentEnemy(enemy);
				}
				
			}

		}

		return e;
	}

	private Event startEncounter(Adventure adventure) {
		Event e;

		// Picks one of the six encounter classes; each is stored on the adventure first, so its
		// first tellStory call returns the opening event and later travel calls keep delegating to
		// it.
		int num = Helper.dice(ENCOUNTERS_SIZE) - 1;

		switch (num) {
		
		case 0:			
			adventure.setEncounter(new OldDwarf(this));
			e = adventure.getEncounter().tellStory();
			break;
		case 1:
			adventure.setEncounter(new DwarfFortress(this));
			e = adventure.getEncounter().tellStory();
			break;
		
		case 2:
			adventure.setEncounter(new Thundershield(this));
			e = adventure.getEncounter().tellStory();
			break;
			
		case 3:
			adventure.setEncounter(new LizardGuard(this));
			e = adventure.getEncounter().tellStory();
			break;
			
		case 4:
			adventure.setEncounter(new GoblinMushroom(this));
			e = adventure.getEncounter().tellStory();
			break;
			
		case 5:
			adventure.setEncounter(new DrowOutpost(this));
			e = adventure.getEncounter().tellStory();
			break;
		default:
			e = rareEvents.get(num - ENCOUNTERS_SIZE);
			break;
		}

		return e;
	}

	private Event createRareEvent() {

		int num = Helper.dice(rareEvents.size()) - 1;
		return rareEvents.get(num);
	}

	private Event popEvent(ArrayList<Event> events) {
		Event result;
		if (travelEvents.size() > 0) {
			result = travelEvents.remove(0);
		} else {
			// Reloading the file builds fresh Event objects, so travel events do not repeat until
			// all of them have been drawn.
			travelEvents = loadEvents("data/adventure/travel.txt");
			Helper.shuffle(travelEvents);
			result = travelEvents.remove(0);
		}
		return result;
	}

	/**
	 * Reads the character after the two-letter prefix: F means fixed, anything else means random,
	 * e.g. X_F50 gives 50 and X_R50 gives Helper.dice(50).
	 */
	public static int calcFixOrRandomValue(String s) {
		int gold;

		if (s.substring(2, 3).equals("F")) {
			gold = Integer.parseInt(s.substring(3));
		} else {
			gold = Helper.dice(Integer.parseInt(s.substring(3)));
		}
		return gold;
	}

	public Event fight(Unit adventurer, Unit enemy) {
		Event event = new Event();
		
		// Below 5 HP the adventurer flees, which ends both the fight and any encounter; this check
		// comes first, so it applies even when the enemy is already dead.
		if(adventurer.getHp() < 5){
			event = new Event("I have to flee.");
			Player.getInstance().getAdventure().setCurrentEnemy(null);
			Player.getInstance().getAdventure().setEncounter(null);
		} else if (enemy.isAlive()) {
			
			// A coin flip decides who strikes each round; the chosen template is filled with the
			// enemy's name and a damage roll capped at the striker's close-combat damage.
			if (Helper.dice(2) == 1) { // adventurer strikes
				Event ev = adventurerFighterEvents.get(Helper.dice(adventurerFighterEvents.size()) - 1);
				String newMessage = ev.getMessage();
				newMessage = newMessage.replace("|ENEMY|", enemy.getNiceName());
				Integer damage = Helper.dice(adventurer.getCloseCombatDamage());
				newMessage = newMessage.replace("|DAMAGE|", damage.toString());
				
				event.setMessage(newMessage);
				enemy.hit(adventurer, damage);
			} else {
				Event ev;
				switch(enemy.getType()){
				case BAT:
				case GRYPHON:
				case WOLF:
					ev = monsterEvents.get(Helper.dice(monsterEvents.size()) - 1);
					break;
				default:
					ev = fighterEvents.get(Helper.dice(fighterEvents.size()) - 1);
					break;
				}
				
				ev.getMessage();
				String newMessage = ev.getMessage().replace("|ENEMY|", enemy.getNiceName());
				Integer damage = Helper.dice(enemy.getCloseCombatDamage());
				newMessage = newMessage.replace("|DAMAGE|", damage.toString());
				
				event.setMessage(newMessage);
				adventurer.hit(enemy, damage);
				
			
				if(!adventurer.isAlive()){
					adventurer.heal(1);
				}
				
			}

		} else {
			// Calling fight once the enemy is dead pays out instead: up to 1000 gold, added at
			// once, and one common item recorded on the returned event as quantity 1 of its type,
			// after which the current enemy is cleared.
			int gold = Helper.dice(1000);
			Item reward = TreasureFactory.getRandomItem(0, Rarity.COMMON,true);
			
			event = new Event("I killed the " + enemy.getNiceName() + 
					". Found " + gold + " gold and a(n) " + reward.getName() + ".");
			Player.getInstance().getAdventure().addGoldCollected(gold);
			
			
			event.setRewardItemQuantity(1);
			event.setRewardItemType(reward.getType());
			
			Player.getInstance().getAdventure().setCurrentEnemy(null);
		}

		return event;
	}
}
