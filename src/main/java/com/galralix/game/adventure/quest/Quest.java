package com.galralix.game.adventure.quest;

import com.galralix.game.adventure.Event;
import com.galralix.game.adventure.StoryTeller;
import com.galralix.game.units.Unit;

/**
 * progress is NOT_STARTED_YET until start runs and FINISHED once the story ends. Subclass stage
 * numbers must avoid 0 and 99999, or isRunning misreports.
 */
public abstract class Quest {
	public static final int NOT_STARTED_YET = 0;
	public static final int FINISHED = 99999;
	
	protected int progress = NOT_STARTED_YET;
	protected StoryTeller storyTeller;
	protected int rarity;
	
	public Quest() {
		// Leaves storyTeller null and rarity 0.
		this(null, 0);
	}
	
	public Quest(StoryTeller storyTeller, int rarity) {
		this.storyTeller = storyTeller;
		this.rarity = rarity;
	}
	
	public int getProgress() {
		return progress;
	}
	
	/**
	 * Any subclass stage value counts as running, including stages that no longer advance.
	 */
	public boolean isRunning() {
		return progress != FINISHED && progress != NOT_STARTED_YET;
	}
	
	/**
	 * Starts this quest.
	 * @param adventurer Adventurer which is taking part in this quest.
	 * @return Returns the introduction event which describes the quest.
	 */
	public abstract Event start(Unit adventurer);
	
	/**
	 * This method is called repeatedly to tell the story for this quest.
	 * @param adventurer adventurer that is going through this quest
	 * @return Returns the event object that describes the next part of this quest.
	 * Returns null if all story parts are told.
	 */
	public abstract Event tellStory(Unit adventurer);
}
