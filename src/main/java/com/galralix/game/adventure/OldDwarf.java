/*
 * Plays a short meeting with an old dwarf, one step per tellStory call: greeting, talk, a charisma
 * check that decides whether a chest key is handed over, farewell, and then the encounter detaches
 * itself.
 */
package com.galralix.game.adventure;

import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;

public class OldDwarf extends Encounter {
	private static final int TALKING = 1;
	private static final int GIVES_KEY = 2;
	private static final int DOES_NOT_GIVE_KEY = 3;
	private static final int BYE = 4;
	private static final int FINISHED = 5;
	
	
	public OldDwarf() {
		this(null);
	}
	public OldDwarf(StoryTeller storyTeller) {
		super();
		size = Helper.dice(3) + 2; // 3, 4 or 5 events
		rarity = 2;
	}

	
	@Override
	public Event enter() {
		return new Event("I met an old dwarf. His clothing is very decent but a bit worn.", rarity);
	}

	@Override
	public Event exit() {
		return new Event("I said goodbye to the old dwarf.", rarity);
	}

	@Override
	public Event tellStory() {
		Event e = null;
		
		Unit adventurer = Player.getInstance().getAdventure().getAdventurer();
		
		if(progress == 0){
			e = this.enter();
			progress++;
		} else {
			switch(progress){
			case TALKING:
				e = new Event("We started talking. He has some interesting stories.", rarity);
				// The charisma result only picks the next step; the talk message is the same
				// either way.
				if(adventurer.charismaCheck(0)){
					progress = GIVES_KEY;
				} else {
					progress = DOES_NOT_GIVE_KEY;
				}
				break;
			case GIVES_KEY:
				e = new Event("The dwarf likes me. He gave me a key that he says will open a treasury not far from here.", rarity);
				// The key and its 100 XP are given only when the bag reports no equal key already,
				// so a second meeting adds neither a duplicate key nor more XP.
				if(!Player.getInstance().getAdventure().getItemBag().contains(new Item(ItemType.DWARF_FORTRESS_CHEST_KEY))){
					Player.getInstance().getAdventure().getItemBag().add(new Item(ItemType.DWARF_FORTRESS_CHEST_KEY));
					adventurer.gainXp(100d);
				}
				progress = BYE;
				break;
			case DOES_NOT_GIVE_KEY:
				e = new Event("We talked a lot with this dwarf. But he did not say anything that could be useful.", rarity);
				progress = BYE;
				break;
			case BYE:
				e = exit();
				progress = FINISHED;
				break;
			case FINISHED:
				// Progress stays at FINISHED, so any later call also clears the encounter and
				// returns null.
				Player.getInstance().getAdventure().setEncounter(null);
				e = null;
				break;
			default:
				break;
			}
		}
		
		return e;
	}
	
}
