/*
 * Creates configured Unit objects, either for a requested UnitType or by a random summon that also
 * sets a store price. build maps a type to one of the per-type builders. Each builder constructs a
 * Unit at the given position for the given team, then sets its hit points and damage, skills,
 * action points and similar stats. summonUnit rolls a rarity tier, then calls summonCommon,
 * summonUncommon or summonRare, which build a unit at 0,0 on Team.LEFT. One shared factory is
 * created lazily by getInstance, and a static Loader is held through setLoader and getLoader.
 */
package com.galralix.game.units;

import com.badlogic.gdx.Gdx;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Stats;
import com.galralix.game.Team;

import java.util.LinkedList;

public class UnitFactory {
	
	/**
	 * Shared factory, null until the first getInstance call.
	 */
	private static UnitFactory instance;
	/**
	 * Static, so the value passed to setLoader is shared no matter which factory instance exists.
	 */
	private static Loader loader;
	
	/**
	 * Synchronized, so two threads making the first call cannot each create a factory; only the
	 * call that creates it writes the log line.
	 */
	public static synchronized UnitFactory getInstance(){
		if (instance == null){
			instance = new UnitFactory();
			Gdx.app.log("UnitFactory", "New UnitFactory created.");
		}
		return instance;
	}
	
	/**
	 * Any type without a case here falls to default and yields null. That includes RAT and DROW,
	 * whose builders exist below, so callers must be ready for a null result.
	 */
	public Unit build(UnitType type, float x, float y, Team team){
		Unit unit = null;
		switch (type){
			case DWARF_FIGHTER: unit = buildDwarf(x, y, team); break; 
			case DWARF_PALADIN: unit = buildDwarfKnight(x, y, team); break;
			case ORC: unit = buildOrc(x, y, team); break;
			case ORC_ARCHER: unit = buildOrcArcher(x, y, team); break;
			case ELF_ARCHER: unit = buildArcher(x, y, team); break;
			case ELF_CONJURER: unit = buildMage(x, y, team); break;
			case BAT_SUMMONER: unit = buildSummoner(x, y, team); break;
			case BAT: unit = buildBat(x, y, team); break;
			case FIRE_MAGE: unit = buildOrcMage(x, y, team); break;
			case SORCERER: unit = buildArchmage(x, y, team); break;
			case GRYPHON: unit = buildGryphon(x, y, team); break;
			case WOLF: unit = buildWolf(x, y, team); break;
			case HUNTSMAN: unit = buildHuntsman(x, y, team); break;
			case DRAKE_ASSASSIN: unit = buildDrake(x, y, team); break;
			case HORSEMAN: unit = buildHorseman(x, y, team); break;
			case DUMMY: unit = buildDummy(x, y, team); break;
			case LIZARDMAN: unit = buildLizardman(x, y, team); break;
			case GOBLIN_FIGHTER: unit = buildGoblin(x, y, team); break;
			case BARRICADE: unit = buildBarricade(x, y, team); break;
			case RANGER: unit = buildRanger(x, y, team); break;
			case DRACONIAN_KING: unit = buildDraconianKing(x, y, team); break;
			case LONGBOAT: unit = buildLongboat(x, y, team); break;
			case MINER: unit = buildMiner(x, y, team); break;
			case PEASANT: unit = buildPeasant(x, y, team); break;
			case BLOB: unit = buildBlob(x, y, team); break;
			case LIZARDMAN_SHAMAN: unit = buildLizardmanShaman(x, y, team); break;
			case CARRIER: unit = buildCarrier(x, y, team); break;
			case WOODCUTTER: unit = buildWoodcutter(x, y, team); break;
			case BUILDER: unit = buildBuilder(x, y, team); break;
			case FIRE_DRAGON: unit = buildFireDragon(x, y, team); break;
			case REFUGEE: unit = buildRefugee(x, y, team); break;
			case REFUGEE_FEMALE: unit = buildRefugeeFemale(x, y, team); break;
			case BARD: unit = buildBard(x, y, team); break;
			default: break;
		}
		return unit;
	}
	
	/**
	 * Every builder follows the same pattern: it constructs the Unit at x, y for the team, applies
	 * stats, and returns the new object.
	 */
	public Unit buildBard(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(23);
		unit.setType(UnitType.BARD);
		return unit;
	}
	
	public Unit buildLizardmanShaman(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(16);
		unit.addSkill(12);
		unit.setType(UnitType.LIZARDMAN_SHAMAN);
		return unit;
	}
	
	public Unit buildFireDragon(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(20, 15);
		unit.addSkill(21);
		unit.setType(UnitType.FIRE_DRAGON);
		return unit;
	}
	
	public Unit buildRefugee(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(10, 1);
		unit.setType(UnitType.REFUGEE);
		return unit;
	}
	
	public Unit buildRefugeeFemale(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(10, 1);
		unit.setType(UnitType.REFUGEE_FEMALE);
		return unit;
	}
	
	/**
	 * LONGBOAT, CARRIER, WOODCUTTER, BUILDER and DUMMY all get setHpDamage(10000, 0).
	 */
	public Unit buildLongboat(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.LONGBOAT);
		unit.setHpDamage(10000, 0);
		return unit;
	}
	
	public Unit buildCarrier(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.CARRIER);
		unit.setHpDamage(10000, 0);
		return unit;
	}
	
	public Unit buildWoodcutter(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.WOODCUTTER);
		unit.setHpDamage(10000, 0);
		// Woodcutter, builder and miner are the only builders that call setStateTime, each with 2.
		unit.setStateTime(2);
		return unit;
	}
	
	public Unit buildBuilder(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.BUILDER);
		unit.setHpDamage(10000, 0);
		unit.setStateTime(2);
		return unit;
	}
	
	public Unit buildBlob(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.BLOB);
		unit.addSkill(15);
		// Blob is the only builder here that also sets a mana regen rate and a color.
		unit.setHpDamage(1, 8);
		unit.setManaRegenRate(2);
		unit.setColor(Stats.BLOB_COLOR);
		return unit;
	}
	
	public Unit buildMiner(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.MINER);
		unit.setHpDamage(30, 0);
		unit.addSkill(13);
		unit.setStateTime(2f);
		return unit;
	}
	
	public Unit buildPeasant(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.PEASANT);
		unit.setHpDamage(30, 0);
		unit.addSkill(14);
		return unit;
	}
	
	public Unit buildDummy(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.DUMMY);
		unit.setHpDamage(10000, 0);
		return unit;
	}
	
	public Unit buildDwarfKnight(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.DWARF_PALADIN);
		// Armor is set only for this type.
		unit.setArmor(3);
		unit.setHpDamage(15, 8);
		return unit;
	}
	
	public Unit buildDwarf(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.DWARF_FIGHTER);
		unit.setHpDamage(30, 20);
		return unit;
	}
	
	public Unit buildBat(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.BAT);
		unit.setHpDamage(15, 5);
		return unit;
	}
	
	public Unit buildRat(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.RAT);
		unit.setHpDamage(40, 30);
		return unit;
	}
	
	public Unit buildWolf(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.WOLF);
		unit.setHpDamage(40, 12);
		unit.addSkill(10);
		return unit;
	}
	
	public Unit buildOrc(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.ORC);
		unit.addSkill(10);
		unit.setHpDamage(30, 15);
		return unit;
	}
	
	public Unit buildOrcArcher(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.ORC_ARCHER);
		unit.setHpDamage(10, 5);
		unit.addSkill(6);
		unit.addSkill(1);
		return unit;
	}
	
	public Unit buildArcher(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.addSkill(1);
		unit.setHpDamage(15, 5);
		unit.setType(UnitType.ELF_ARCHER);
		return unit;
	}
	
	public Unit buildHuntsman(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.addSkill(7);
		unit.setHpDamage(15, 5);
		unit.setType(UnitType.HUNTSMAN);
		return unit;
	}
	
	public Unit buildDrake(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.addSkill(8);
		unit.setHpDamage(25, 15);
		unit.setType(UnitType.DRAKE_ASSASSIN);
		return unit;
	}
	
	public Unit buildArchmage(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(5);
		unit.addSkill(12);
		unit.setType(UnitType.SORCERER);
		return unit;
	}
	
	public Unit buildMage(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(3);
		unit.addSkill(12);
		unit.setType(UnitType.ELF_CONJURER);
		return unit;
	}
	
	public Unit buildSummoner(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(4);
		unit.addSkill(12);
		unit.setType(UnitType.BAT_SUMMONER);
		return unit;
	}
	
	public Unit buildOrcMage(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setHpDamage(15, 5);
		unit.addSkill(2);
		unit.addSkill(12);
		unit.setType(UnitType.FIRE_MAGE);
		return unit;
	}
	
	public Unit buildGryphon(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.GRYPHON);
		unit.setHpDamage(25, 6);
		// setMaxAp values used across the builders are 3, 2, 1 and 0.
		unit.setMaxAp(3);
		return unit;
	}
	
	public Unit buildHorseman(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.HORSEMAN);
		unit.setHpDamage(25, 10);
		unit.setMaxAp(2);
		return unit;
	}
	
	public Unit buildLizardman(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.LIZARDMAN);
		unit.setHpDamage(10, 30);
		// Uses the two-argument addSkill overload with 1 as the second argument, as buildRanger
		// does for both of its skills.
		unit.addSkill(9, 1);
		unit.setMaxAp(1);
		return unit;
	}
	
	public Unit buildGoblin(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.GOBLIN_FIGHTER);
		unit.setHpDamage(20, 10);
		unit.setMaxAp(1);
		return unit;
	}
	
	public Unit buildBarricade(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.BARRICADE);
		unit.setHpDamage(12, 10);
		unit.setMaxAp(0);
		return unit;
	}
	
	public Unit buildRanger(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.RANGER);
		unit.addSkill(1, 1);
		unit.addSkill(11, 1);
		unit.setHpDamage(10, 5);
		unit.setMaxAp(1);
		return unit;
	}
	
	public Unit buildDraconianKing(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.DRACONIAN_KING);
		unit.setHpDamage(25, 15);
		unit.setMaxAp(2);
		unit.addSkill(20);
		return unit;
	}
	
	public Unit buildDrow(float x, float y, Team team){
		Unit unit = new Unit(x, y, team);
		unit.setType(UnitType.DROW);
		unit.setHpDamage(15, 5);
		return unit;
	}
	
	/**
	 * Same as summonUnit(0), so the rolled tier is never raised.
	 */
	public Unit summonUnit(){
		return summonUnit(0);
	}
	
	/**
	 * minRarity lifts the rolled tier through Math.max. For example, minRarity 1 turns a common
	 * roll into uncommon. Any value of 2 or more always gives rare, because every tier above 1
	 * takes the final else branch.
	 */
	public Unit summonUnit(int minRarity){
		Unit summonedUnit;
		int roll = Helper.dice(100);
		int rarity;
		int commonChance = 75;
		int uncommonChance = 20;
		// If dice(100) yields 1 to 100, rolls 1–74 give common, 75–94 give uncommon, and 95–100
		// give rare, which is 74, 20 and 6 chances in 100.
		if (roll <= commonChance - 1){
			rarity = 0;
		} 
		else if (roll >= commonChance && 
				roll <= commonChance + uncommonChance - 1){
			rarity = 1;
		} 
		else if (Config.DEMO_VERSION){
			rarity = 1;
		}
		else {
			rarity = 2;
		}
		rarity = Math.max(rarity, minRarity);
		if (rarity == 0){
			summonedUnit = summonCommon();
			// Example: dice rolls of 3 and 7 give 100 + 30 + 70 = 200.
			summonedUnit.setStorePrice(100 + Helper.dice(10) * 10 + Helper.dice(10) * 10);
		}
		else if (rarity == 1){
			summonedUnit = summonUncommon();
			// Example: dice rolls of 3 and 7 give 500 + 300 + 700 = 1500.
			summonedUnit.setStorePrice(500 + Helper.dice(10) * 100 + Helper.dice(10) * 100);
		}
		else {
			summonedUnit = summonRare();
			// Example: dice rolls of 10 and 20 give 2000 + 1000 + 2000 = 5000.
			summonedUnit.setStorePrice(2000 + Helper.dice(30) * 100 + Helper.dice(30) * 100);
		}
		return summonedUnit;
	}

	/**
	 * Picks one of seven common units by a single roll. The result is placed at 0,0 on Team.LEFT,
	 * and the caller sets its price.
	 */
	private Unit summonCommon() {
		Unit summonedUnit;
		int roll = Helper.dice(100);
		int part = 14;
		int cnt = 1;
		// each type covers the next band of "part" roll values
		if (roll <= part){
			summonedUnit = buildDwarf(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildGoblin(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildHuntsman(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildDrake(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildMiner(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildPeasant(0, 0, Team.LEFT);
		}
		else {
			// Covers every roll above 84.
			summonedUnit = buildArcher(0, 0, Team.LEFT);
		}
		return summonedUnit;
	}
	
	/**
	 * Uses the same banding as summonCommon, with the same cut points: 1–14, 15–28, 29–42, 43–56,
	 * 57–70, 71–84, and above 84 for the orc mage.
	 */
	private Unit summonUncommon() {
		Unit summonedUnit;
		int roll = Helper.dice(100);
		int part = 14;
		int cnt = 1;
		if (roll <= part){
			summonedUnit = buildDwarfKnight(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildMage(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildHorseman(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildWolf(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildLizardmanShaman(0, 0, Team.LEFT);
		}
		else if (roll >= part * cnt++ && roll <= part * cnt){
			summonedUnit = buildBard(0, 0, Team.LEFT);
		}
		else {
			summonedUnit = buildOrcMage(0, 0, Team.LEFT);
		}
		return summonedUnit;
	}
	
	/**
	 * Four rare types are always offered, and up to three more if their unlock flags are set. The
	 * choice is one roll over the list size, so every entry has an equal chance.
	 */
	private Unit summonRare() {
		LinkedList<UnitType> possibleTypes = new LinkedList<UnitType>();
		
		possibleTypes.add(UnitType.SORCERER);
		possibleTypes.add(UnitType.RANGER);
		possibleTypes.add(UnitType.LIZARDMAN);
		possibleTypes.add(UnitType.BLOB);
		
		// Only a stored value of exactly 1 counts as unlocked. Any other value leaves the type out
		// of the list.
		boolean batSummonerUnlocked = (Config.getIntFromPrefs("batSummonerUnlocked") == 1) ? true : false;
		boolean gryphonUnlocked = (Config.getIntFromPrefs("gryphonUnlocked") == 1) ? true : false;
		boolean draconianKingUnlocked = (Config.getIntFromPrefs("draconianKingUnlocked") == 1) ? true : false;
		if (batSummonerUnlocked) possibleTypes.add(UnitType.BAT_SUMMONER);
		if (gryphonUnlocked) possibleTypes.add(UnitType.GRYPHON);
		if (draconianKingUnlocked) possibleTypes.add(UnitType.DRACONIAN_KING);
		
		// The roll is used as a 1-based position. Example: with only the gryphon unlocked the list
		// has 5 entries, and a roll of 5 picks index 4, GRYPHON.
		int roll = Helper.dice(possibleTypes.size());
		UnitType summonedType = possibleTypes.get(roll - 1);
		// Goes through build, so each type added to this list needs a case in build's switch.
		// Without one, the result would be null.
		return build(summonedType, 0, 0, Team.LEFT);
	}
	
	/**
	 * Returns whatever setLoader stored last, or null if it was never called.
	 */
	public static Loader getLoader() {
		return loader;
	}
	
	/**
	 * Writes the static field, so the setting applies to the whole class rather than to one
	 * instance.
	 */
	public static void setLoader(Loader loader) {
		UnitFactory.loader = loader;
	}
}
