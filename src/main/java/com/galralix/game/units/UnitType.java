/*
 * Enumerates every unit kind and classifies each one by combat role (archer, caster, or melee by
 * elimination), by body shape and by whether it explodes. Static helpers turn a constant's name
 * into a display label. Other static helpers pick random enemy types by rolling Helper.dice and
 * mapping the roll through fixed tables.
 */
package com.galralix.game.units;

import com.galralix.game.Helper;

public enum UnitType {
	NO_UNIT,
	DWARF_FIGHTER,
	DWARF_PALADIN,
	ORC,
	ORC_ARCHER,
	ELF_ARCHER,
	ELF_CONJURER,
	BAT_SUMMONER,
	BAT,
	FIRE_MAGE,
	SORCERER,
	GRYPHON,
	WOLF,
	HUNTSMAN,
	DRAKE_ASSASSIN,
	HORSEMAN,
	DUMMY,
	LIZARDMAN,
	GOBLIN_FIGHTER,
	BARRICADE,
	RANGER,
	DRACONIAN_KING,
	LONGBOAT,
	DROW,
	RAT,
	MINER,
	PEASANT,
	BLOB,
	LIZARDMAN_SHAMAN,
	CARRIER,
	WOODCUTTER,
	BUILDER,
	FIRE_DRAGON,
	REFUGEE,
	REFUGEE_FEMALE,
	BARD;
	
	/**
	 * Example: DWARF_PALADIN becomes "dwarf paladin", then "Dwarf Paladin".
	 */
	public static String getNiceName(UnitType unitType) {
		return toTitleCase(unitType.toString().toLowerCase().replaceAll("_", " "));
	}
	
	/**
	 * Capitalises the first letter of each space-separated word and rejoins the words with single
	 * spaces. Every word must be non-empty because charAt(0) is read, so an empty string or
	 * doubled spaces make it throw.
	 */
	public static String toTitleCase(String givenString) {
	    String[] arr = givenString.split(" ");
	    StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < arr.length; i++) {
	        sb.append(Character.toUpperCase(arr[i].charAt(0)))
	            .append(arr[i].substring(1)).append(" ");
	    }          
	    return sb.toString().trim();
	}
	
	public boolean isArcher() {
		switch (this) {
		case ELF_ARCHER:
		case HUNTSMAN:
		case ORC_ARCHER:
		case RANGER:
		case FIRE_DRAGON:
			return true;
		default: return false;
		}
	}
	
	/**
	 * Melee is whatever is neither an archer nor a caster, so NO_UNIT, BARRICADE and DUMMY also
	 * count as melee.
	 */
	public boolean isMelee() {
		return !isArcher() && !isCaster();
	}
	
	public boolean isCaster() {
		switch(this) {
		case BAT_SUMMONER:
		case ELF_CONJURER:
		case FIRE_MAGE:
		case LIZARDMAN_SHAMAN:
		case SORCERER:
			return true;
		default: return false;
		}
	}
	
	public boolean isHumanoid() {
		switch (this) {
		case BARRICADE:
		case BAT:
		case DUMMY:
		case GRYPHON:
		case LONGBOAT:
		case WOLF:
			return false;
		default: return true;
		}
	}
	
	public static UnitType randomEnemy(boolean isInner, boolean dangerous, boolean runNice) {
		// A roll of 1 picks a front-line unit; any other result picks a support unit with
		// mustShoot set.
		int r = Helper.dice(2);
		if (r == 1) return UnitType.getFrontLine(runNice);
		else return UnitType.getSupportLine(true, runNice);
	}
	
	public static UnitType getFrontLine(boolean runNice) {
		int r = Helper.dice(9, runNice);
		switch (r) {
		case 1: return UnitType.BAT;
		case 2: return UnitType.GRYPHON;
		case 3: return UnitType.DWARF_FIGHTER;
		case 4: return UnitType.DWARF_PALADIN;
		case 5: return UnitType.HORSEMAN;
		case 6: return UnitType.LIZARDMAN;
		case 7: return UnitType.RANGER;
		case 8: return UnitType.DRACONIAN_KING;
		case 9: return UnitType.BLOB;
		// A roll outside 1 to 9 yields null, so the caller gets no unit.
		default: return null;
		}		
	}
	
	public static UnitType getSupportLine(boolean mustShoot, boolean runNice) {
		int range = 10;
		// mustShoot widens the roll from 10 to 12 results, adding LIZARDMAN and DRACONIAN_KING as
		// outcomes.
		if (mustShoot) range += 2;
		int r = Helper.dice(range, runNice);
		switch (r) {
		case 1: return UnitType.ORC_ARCHER;
		case 2: return UnitType.ELF_ARCHER;
		case 3: return UnitType.ELF_CONJURER;
		case 4: return UnitType.BAT_SUMMONER;
		case 5: return UnitType.FIRE_MAGE;
		case 6: return UnitType.SORCERER;
		case 7: return UnitType.HUNTSMAN;
		// RANGER sits on both 8 and 10, so it takes two of the 10 or 12 possible results.
		case 8: return UnitType.RANGER;
		case 9: return UnitType.LIZARDMAN_SHAMAN;
		case 10: return UnitType.RANGER;
		case 11: return UnitType.LIZARDMAN;
		case 12: return UnitType.DRACONIAN_KING;
		default: return null;
		}		
	}

	// blob explodes
	// drake assassin explodes
	// draconian king explodes
	public boolean isExploding() {
		return (this == BLOB || this == DRAKE_ASSASSIN || this == DRACONIAN_KING);
	}
}
