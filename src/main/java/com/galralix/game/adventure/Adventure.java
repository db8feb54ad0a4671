/*
 * Runs an adventurer's expedition. update turns step counts or elapsed ten-second ticks into calls
 * to makeNewEvent. makeNewEvent asks whatHappens for a fight, rest or travel Event, adds it to the
 * log and applies its XP, gold, scroll and item rewards. Rewards build up in goldCollected and a
 * private ItemBag until returnAndCollect moves them to the Player and calls reset. start must run
 * first, because update does nothing while started is false. start turns on the resumeAdventure
 * preference and the World callback's service, and returnAndCollect turns both off.
 */
package com.galralix.game.adventure;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.galralix.game.Config;
import com.galralix.game.FileUtil;
import com.galralix.game.Player;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Adventure {

	public static final int ENTRY_TIME_INTERVAL = 1;
	private Unit adventurer;
	private Unit currentEnemy;
	private Date lastUpdate;
	private Date startDate;
	private boolean started;
	private Encounter encounter;
	private LinkedList<Event> log;
	/**
	 * Lines queued by addGoldCollected and addScrollsCollected while one event runs; makeNewEvent
	 * clears them before the event and appends them to the log after it.
	 */
	private LinkedList<String> extraLines;

	private StoryTeller storyTeller;
	/**
	 * Last step count acted on, so repeated update calls with an unchanged count make no new step
	 * event.
	 */
	private int oldSteps = 0;
	int eventCount = 0;

	private int goldCollected;

    private ItemBag itemBag;

	public Adventure() {
		init();
	}

	private void init() {
		log = new LinkedList<Event>();
		extraLines = new LinkedList<String>();
		started = false;
		storyTeller = new StoryTeller();
		itemBag = new ItemBag();
		// Resumes the background service at construction when an adventure was running
		// (resumeAdventure is 1), except on desktop.
		if (World.getInstance().getCallback() != null && Config.getIntFromPrefs("resumeAdventure") == 1 && Gdx.app.getType() != Application.ApplicationType.Desktop) {
			World.getInstance().getCallback().startService();
		}
	}

	public Unit getAdventurer() {
		return adventurer;
	}

	public void setAdventurer(Unit adventurer) {
		this.adventurer = adventurer;
	}

	public void start() {
		startDate = new Date();
		Config.saveIntToPrefs("resumeAdventure", 1);
		started = true;
		goldCollected = 0;
		log.clear();
		currentEnemy = null;
		log.add(new Event("I am descending into the underground."));
		if (World.getInstance().getCallback() != null) {
			World.getInstance().getCallback().startService();
		}

		// Bypass to add potions
		if (Config.isDevMode()) {
            itemBag.add(new Item(ItemType.HEAL_POTION));
            itemBag.add(new Item(ItemType.HEAL_POTION));
            itemBag.add(new Item(ItemType.HEAL_POTION));
		}
	}

	public void continueIt() {
        if (World.getInstance().getCallback() != null) {
            World.getInstance().getCallback().startService();
        }
	}

	public List<Event> getLog() {
		return log;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Step events: on Android, desktop and WebGL, a changed stepCount makes one event only when
	 * stepCount % 5 == 2, so 7 and 12 do but 8 does not, and a count skipped between calls is
	 * never made up. Time events: on desktop and WebGL, one event is made per unit of
	 * elapsed10secs, so 3 gives three events. The player is saved only if at least one event was
	 * made; the lock is shared with deleteOldEntries.
	 */
	public synchronized void update(int stepCount, int elapsed10secs) {
		boolean eventAdded = false;
		if (started) {
			if (lastUpdate == null) {
				lastUpdate = new Date();
			}
			boolean exit = false;
			Config.getInstance();
			if ((Gdx.app.getType() == Application.ApplicationType.Android ||
					Gdx.app.getType() == Application.ApplicationType.Desktop ||
					Gdx.app.getType() == Application.ApplicationType.WebGL) && stepCount != oldSteps) {
				oldSteps = stepCount;
				if (stepCount % 5 == 2) {	// Make an event every 5 steps
					makeNewEvent();
					eventAdded = true;
				}
			}
			int elapsed = elapsed10secs;
			if ((Gdx.app.getType() == Application.ApplicationType.Desktop ||
					Gdx.app.getType() == Application.ApplicationType.WebGL) && elapsed != 0) {
				// makeNewEvent returns false on every path, so this loop runs once per unit of
				// elapsed.
				while (elapsed >=1 && !exit) {
					elapsed--;
					exit = makeNewEvent();
					eventAdded = true;
				}
			}
			if (eventAdded) {
				FileUtil.savePlayer();
			}
		}
	}

	/**
	 * Clearing extraLines first keeps only the lines queued during this event, and they go after
	 * it, so the log reads: event, XP line, extra lines.
	 */
	private boolean makeNewEvent() {
		boolean exit = false;
		if (adventurer != null) {
			extraLines.clear();
			Event event = whatHappens();
			eventCount++;
			if (event != null) {
				log.add(event);
				if (event.getXpReward() != 0) {
					adventurer.gainXp(event.getXpReward());
					Event xpGainedMessage = new Event("Gained "+ event.getXpReward() + " XP!", event.getRarity());
					log.add(xpGainedMessage);
					System.out.println("Event: " + xpGainedMessage.getMessage());
				}
				if (event.getGoldReward() != null) {
					// Gold goes straight into the total, so unlike addGoldCollected no log line is
					// queued.
					int gold = StoryTeller.calcFixOrRandomValue(event.getGoldReward());
					goldCollected += gold;
				}
				if(event.getScrollReward() != null) {
					int scrolls = StoryTeller.calcFixOrRandomValue(event.getScrollReward());
					if (scrolls != 0) {
						// Goes through addScrollsCollected, which queues a log line and puts the
						// scrolls in itemBag.
						addScrollsCollected(scrolls);
					}
				}

                // A nonzero quantity marks an item reward; the event's rewardItemType is used with
                // it.
                if (event.getRewardItemQuantity() != 0) {
                    Item reward = new Item(event.getRewardItemType());
                    reward.setQuantity(event.getRewardItemQuantity());
                    itemBag.add(reward);
                }
			}
			if (log.size() % 100 == 0) {
				System.out.println("Adventure log size: "+eventCount);
			}
			if (!extraLines.isEmpty()) {
				for (String line : extraLines) {
					log.add(new Event(line));
				}
			}
		}
		lastUpdate = new Date();
		return exit;
	}

	public void reset() {
		started = false;
		goldCollected = 0;
        itemBag.clear();
		adventurer = null;
		currentEnemy = null;
		encounter = null;
		started = false;
	}

	/**
	 * Needs a non-null adventurer, which makeNewEvent checks. An active enemy always means a
	 * fight. Otherwise the threshold is half of maxHp with integer division: with maxHp 15 the
	 * limit is 7, so hp 6 rests and heals 1, while hp 7 travels.
	 */
	private Event whatHappens() {
		Event res=null;
		if (currentEnemy != null) {
			res = storyTeller.fight(adventurer, currentEnemy);
		} else {
			if (adventurer.getHp() < adventurer.getMaxHp()/2) {
				res = new Event("I have to rest for a bit.");
				adventurer.heal(1);
			} else {
				res = storyTeller.travel(this);
			}
		}
		if (res !=null) {
			System.out.println ("Event: " + res.getMessage());
		}
		return res;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public int getGoldCollected() {
		return goldCollected;
	}

	public void addGoldCollected(int goldCollected) {
		extraLines.add("(Gained " + goldCollected + " gold piece(s).)");
		this.goldCollected += goldCollected;
	}

	public int getScrollsCollected() {
		// Scrolls exist only as SUMMONING_SCROLL items in itemBag, so the count is the bag's
		// quantity.
		return itemBag.getItemQuantity(ItemType.SUMMONING_SCROLL);
	}

	public void addScrollsCollected(int scrollsCollected) {
		extraLines.add("(Gained " + scrollsCollected + " summoning scroll(s).)");

        Item item = new Item(ItemType.SUMMONING_SCROLL);
        item.setQuantity(scrollsCollected);
        itemBag.add(item);
	}

	public Unit getCurrentEnemy() {
		return currentEnemy;
	}

	public void setCurrentEnemy(Unit currentEnemy) {
		this.currentEnemy = currentEnemy;
	}

	/**
	 * Removes COMMON (rarity 0) events in the window from size-100000 up to size-10000, keeping
	 * the newest 10000 entries and every rarer event. With 25000 entries the window is 0 to 15000.
	 * Each removal shifts later entries down one place, so end drops and current stays to check
	 * the shifted entry.
	 */
	public synchronized void deleteOldEntries() {
		int start = Math.max(0, log.size() -100000);
		int current = start;
		int end = Math.max(0, log.size() -10000);
		Event event;
		while (current < end) {
			event = log.get(current);
			if (event != null && event.getRarity() == 0) {
				log.remove(current);
				end--;
			} else {
				current++;
			}
		}
	}

	/**
	 * The summary reads goldCollected and the scroll count, and items go to the Player's bag,
	 * before reset zeroes the gold and clears this bag, so this order must hold.
	 */
	public void returnAndCollect() {
		Config.saveIntToPrefs("adventureStarted", 0);
		Config.saveIntToPrefs("resumeAdventure", 0);
		log.clear();
		log.add(new Event("Used my portal scroll to teleport back to camp!"));
		log.add(new Event("Added " + goldCollected + " gold to the treasury."));
		log.add(new Event("Added " + getScrollsCollected() + " summoning scrolls to the treasury."));
		Player.getInstance().addGold(goldCollected);
        for (Item item : itemBag) {
            Player.getInstance().getItemBag().add(item);
        }
		reset();
		if (World.getInstance().getCallback() != null) {
			World.getInstance().getCallback().stopService();
		}
	}

	public Encounter getEncounter() {
		return encounter;
	}

	public void setEncounter(Encounter place) {
		this.encounter = place;
	}

    public ItemBag getItemBag() {
        return itemBag;
    }

    public boolean isStarted() {
        return started;
    }

	/**
	 * Returns a blank event instead of null for an out-of-range index or a null entry.
	 */
	public Event safeGetLog(int i) {
		Event res;
		if (i >= 0 && i < log.size()) {
			res = log.get(i);
			if (res == null) {
				res = Event.getNullEvent();
			}
		} else {
			res = Event.getNullEvent();
		}

		return res;
	}
}
