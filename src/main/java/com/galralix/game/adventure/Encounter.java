/*
 * Base for multi-step encounters whose tellStory returns one Event per call, tracking progress
 * against size.
 */
package com.galralix.game.adventure;

import java.util.LinkedList;

public abstract class Encounter {

	protected int size;
	protected int progress;
	protected static int rarity;
	protected LinkedList<Event> normalEvents;

	protected abstract Event enter();
	protected abstract Event exit();
	public abstract Event tellStory();
}
