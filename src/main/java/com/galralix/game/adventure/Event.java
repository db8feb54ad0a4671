/*
 * Carries one adventure log message with its rarity and optional effects. These are XP, gold and
 * scroll rewards, an item reward, an enemy, area and place entry, descent, HP, valuables and food.
 * Gold and scroll rewards are strings that Adventure turns into numbers through
 * StoryTeller.calcFixOrRandomValue. Adventure reads the rewards in makeNewEvent and prunes COMMON
 * events in deleteOldEntries.
 */
package com.galralix.game.adventure;

import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitType;

public class Event {

	/**
	 * Rarity rises from 0 to 4; only COMMON entries are pruned by Adventure.deleteOldEntries.
	 */
	public static final int COMMON = 0;
	public static final int UNCOMMON = 1;
	public static final int RARE = 2;
	public static final int EPIC = 3;
	public static final int LEGENDARY = 4;

	private int rarity = COMMON;
	private String message;

	/**
	 * null means no gold reward; Adventure skips it then.
	 */
	private String goldReward;
	private int xpReward;
	private String scrollReward;
	private UnitType enemyType;
	private int enemyLevel;
	private int enterArea;
	private int enterPlace;
	private int descendLevels;
	private int hpGain;
	private int valuablesReward;
	private int foodGain;

    private ItemType rewardItemType;
    private int rewardItemQuantity;

	/**
	 * Skips init, so enemyType stays null and enemyLevel 0 rather than NO_UNIT and 1.
	 */
	public Event() {
	}

	public Event(String message) {
		this.message = message;
		rarity = COMMON;
		init(this);
	}

	public Event(String message, int rarity) {
		this.message = message;
		this.rarity = rarity;
		init(this);
	}

	/**
	 * Sets no-effect defaults; rewardItemType and rewardItemQuantity keep null and 0, which
	 * Adventure reads as no item reward.
	 */
	private static void init(Event event) {
		event.goldReward = null;
		event.xpReward = 0;
		event.scrollReward = null;
		event.enemyType = UnitType.NO_UNIT;
		event.enemyLevel = 1;
		event.enterArea = 0;
		event.enterPlace = 0;
		event.descendLevels = 0;
		event.hpGain = 0;
		event.valuablesReward = 0;
		event.foodGain = 0;
	}

	public String getMessage() {
		return message;
	}

	public int getRarity() {
		return rarity;
	}

	public void setRarity(int rarity) {
		this.rarity = rarity;
	}

	public String getGoldReward() {
		return goldReward;
	}

	public void setGoldReward(String goldReward) {
		this.goldReward = goldReward;
	}

	public int getXpReward() {
		return xpReward;
	}

	public void setXpReward(int xpReward) {
		this.xpReward = xpReward;
	}

	public String getScrollReward() {
		return scrollReward;
	}

	public void setScrollReward(String scrollReward) {
		this.scrollReward = scrollReward;
	}

	public UnitType getEnemyType() {
		return enemyType;
	}

	public void setEnemyType(UnitType enemyType) {
		this.enemyType = enemyType;
	}

	public int getEnterArea() {
		return enterArea;
	}

	public void setEnterArea(int enterArea) {
		this.enterArea = enterArea;
	}

	public int getEnterPlace() {
		return enterPlace;
	}

	public void setEnterPlace(int enterPlace) {
		this.enterPlace = enterPlace;
	}

	public int getDescendLevels() {
		return descendLevels;
	}

	public void setDescendLevels(int descendLevels) {
		this.descendLevels = descendLevels;
	}

	public int getHpGain() {
		return hpGain;
	}

	public void setHpGain(int hpGain) {
		this.hpGain = hpGain;
	}

	public int getValuablesReward() {
		return valuablesReward;
	}

	public void setValuablesReward(int valuablesReward) {
		this.valuablesReward = valuablesReward;
	}

	public int getFoodGain() {
		return foodGain;
	}

	public void setFoodGain(int foodGain) {
		this.foodGain = foodGain;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getEnemyLevel() {
		return enemyLevel;
	}

	public void setEnemyLevel(int enemyLevel) {
		this.enemyLevel = enemyLevel;
	}

	/**
	 * Builds a new COMMON event with a single-space message on each call, for Adventure.safeGetLog
	 * to use in place of null.
	 */
	public static Event getNullEvent() {
		return new Event(" ");
	}

    public int getRewardItemQuantity() {
        return rewardItemQuantity;
    }

    public void setRewardItemQuantity(int rewardItemQuantity) {
        this.rewardItemQuantity = rewardItemQuantity;
    }

    public ItemType getRewardItemType() {
        return rewardItemType;
    }

    public void setRewardItemType(ItemType rewardItemType) {
        this.rewardItemType = rewardItemType;
    }
}
