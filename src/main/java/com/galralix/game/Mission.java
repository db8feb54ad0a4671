/*
 * Defines the game's mission ids and handles their progress, start-up and win checks. Completion
 * is stored per mission as a boolean in the "WarMage Preferences" store: done() writes the flag
 * for the current mission, and isMissionDone(), getNext() and skipTutorial() read or write those
 * flags. initPlayer() resets the player singleton's squad, reserve units, gold and item bag for
 * the mission, then fires the mission's opening trigger through initTrigger(). checkWinCondition()
 * tests the current mission's goal against live game state and, once the goal is met, spawns a
 * longboat and shows a completion dialog.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.World;

/**
 * Ids 1 to 13 form the tutorial chain, 100 is the campaign and 200 is the random map; only the ids
 * that getName() lists get a display name.
 */
public class Mission {
	public static final int	NO_MISSION			= 0;

	public static final int	MISSION_1_MOVEMENT		= 1;

	public static final int	MISSION_2_FIRST_BATTLE		= 2;

	public static final int	MISSION_3_CHANGE_TEAM		= 3;

	public static final int	MISSION_4_EQUIPMENT		= 4;

	public static final int	MISSION_5_SUMMON		= 5;

	public static final int	MISSION_6_FARMS			= 6;

	public static final int	MISSION_7_TERRITORY		= 7;

	public static final int	MISSION_MINING			= 8;

	public static final int	MISSION_CRAFTING		= 9;

	public static final int	MISSION_TRAINING		= 10;

	public static final int	MISSION_MERCENARIES		= 11;

	public static final int	MISSION_EXPEDITIONS		= 12;

	public static final int	MISSION_ARENA		= 13;

	public static final int	MALGORN_ISLAND		= 100;

	public static final int RANDOM_MAP = 200;

	public static final int	MISSION_14			= 14;

	public static final int	MISSION_15			= 15;

	public static final int	MISSION_16			= 16;

	public static final int	MISSION_17			= 17;

	public static final int	MISSION_18			= 18;

	public static final int	MISSION_19			= 19;

	public static final int	MISSION_20			= 20;

	/**
	 * Holds the id of the mission being played. It starts at NO_MISSION, and the switches in
	 * initPlayer() and checkWinCondition() branch on it.
	 */
	int			current				= 0;

	/**
	 * A mission that was never marked done has no key in the store, so libGDX's getBoolean returns
	 * its default of false. For example, mission 8 reads the key "mission8Done".
	 */
	public static boolean isMissionDone(int mission) {
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		return prefs.getBoolean("mission" + mission + "Done");
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	/**
	 * The checks run in sequence without stopping, so each completed mission overwrites the answer
	 * set by the ones before it. If missions 1 and 3 are done but 2 is not, the result becomes 2
	 * and then 4, and 4 is returned. Once every tutorial and MALGORN_ISLAND is done, the result is
	 * -1. RANDOM_MAP is never returned.
	 */
	public int getNext() {
		int nextMission = MISSION_1_MOVEMENT;
		if(isMissionDone(MISSION_1_MOVEMENT))
			nextMission = MISSION_2_FIRST_BATTLE;
		if(isMissionDone(MISSION_2_FIRST_BATTLE))
			nextMission = MISSION_3_CHANGE_TEAM;
		if(isMissionDone(MISSION_3_CHANGE_TEAM))
			nextMission = MISSION_4_EQUIPMENT;
		if(isMissionDone(MISSION_4_EQUIPMENT))
			nextMission = MISSION_5_SUMMON;
		if(isMissionDone(MISSION_5_SUMMON))
			nextMission = MISSION_6_FARMS;
		if(isMissionDone(MISSION_6_FARMS))
			nextMission = MISSION_7_TERRITORY;
		if(isMissionDone(MISSION_7_TERRITORY))
			nextMission = MISSION_MINING;
		if(isMissionDone(MISSION_MINING))
			nextMission = MISSION_CRAFTING;
		if(isMissionDone(MISSION_CRAFTING))
			nextMission = MISSION_TRAINING;
		if(isMissionDone(MISSION_TRAINING))
			nextMission = MISSION_MERCENARIES;
		if(isMissionDone(MISSION_MERCENARIES))
			nextMission = MISSION_EXPEDITIONS;
		if(isMissionDone(MISSION_EXPEDITIONS))
			nextMission = MISSION_ARENA;
		if(isMissionDone(MISSION_ARENA))
			nextMission = MALGORN_ISLAND;
		if(isMissionDone(MALGORN_ISLAND))
			nextMission = -1;

		return nextMission;
	}

	/**
	 * Any id without a case here, such as 14 to 20, leaves s at its initial empty string.
	 */
	public static String getName(int mission) {
		String s = "";
		switch(mission) {
			case NO_MISSION:
				s = "No Mission";
				break;
			case MISSION_1_MOVEMENT:
				s = "Tutorial 1: Movement";
				break;
			case MISSION_2_FIRST_BATTLE:
				s = "Tutorial 2: First Battle";
				break;
			case MISSION_3_CHANGE_TEAM:
				s = "Tutorial 3: Changing Team";
				break;
			case MISSION_4_EQUIPMENT:
				s = "Tutorial 4: Equipment";
				break;
			case MISSION_5_SUMMON:
				s  = "Tutorial 5: Summoning Heroes";
				break;
			case MISSION_6_FARMS:
				s = "Tutorial 6: Farms and Food";
				break;
			case MISSION_7_TERRITORY:
				s = "Tutorial 7: Expanding Territory";
				break;
			case MISSION_MINING:
				s = "Tutorial 8: Mining";
				break;
			case MISSION_CRAFTING:
				s = "Tutorial 9: Crafting Items";
				break;
			case MISSION_TRAINING:
				s = "Tutorial 10: Training Heroes";
				break;
			case MISSION_MERCENARIES:
				s = "Tutorial 11: Hiring Mercenaries";
				break;
			case MISSION_EXPEDITIONS:
				s = "Tutorial 12: Underground Expeditions";
				break;
			case MISSION_ARENA:
				s = "Tutorial 13: The Arena";
				break;
			case MALGORN_ISLAND:
				s = "Campaign: Finding Rakael";
				break;
			case RANDOM_MAP:
				s = "Random Map";
				break;
		}
		return s;
	}

	/**
	 * The flag is written under the key for whatever current holds, so setCurrent must come first.
	 * skipTutorial() relies on this order. flush() writes the change to storage on every call.
	 */
	public void done() {
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putBoolean("mission" + current + "Done", true);
		prefs.flush();
	}

	/**
	 * Builds the folder from the player's current mission, not from a parameter. For example, a
	 * current mission of 8 gives "data/scenarios/mission8/".
	 */
	static String getPathBase() {
		int currentMission = Player.getInstance().getMission().getCurrent();
		return "data/scenarios/mission" + currentMission + "/";
	}

	/**
	 * The mission argument only gates the reset block below. The switch after it selects on the
	 * player's current mission instead. Across these setups, existing squad units are moved to
	 * Team.LEFT while the squad itself is set to Team.PLAYER.
	 */
	public static void initPlayer(int mission) {
		UnitFactory factory = UnitFactory.getInstance();
		Squad squad = Player.getInstance().getSquad();
		// Tutorial missions outside co-op start from an empty formation, an empty reserve and a
		// fixed position. The move target is set to the rounded start cell so that the squad holds
		// still instead of walking toward an old target.
		if(mission != MALGORN_ISLAND && mission != RANDOM_MAP && WarMageGame.getInstance().getType() != GameType.COOP) {
			clearFormation(Player.getInstance().getSquad().getFormation());
			Player.getInstance().clearUnits();
			squad.getPos().set(17, 49);
			squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
		}
		// The co-op path never reaches the mission switch. Its starter peasants, items and gold
		// are added only when the reserve is empty or the gold is zero, so a second call keeps the
		// player's existing stock.
		if (WarMageGame.getInstance().getType() == GameType.COOP) {
			squad.getPos().set(19, 50);
			squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
			squad.setTeam(Team.PLAYER);
			Player.getInstance().setSquad(squad);
			World.getInstance().refreshSquadMap();

			if(Player.getInstance().getUnits().size() == 0) {
				Player.getInstance().getUnits().add(factory.buildPeasant(1, 1, Team.LEFT));
				Player.getInstance().getUnits().add(factory.buildPeasant(1, 1, Team.LEFT));
				giveStartingItems();
			}
			// The 2000 gold is granted only when the gold reads zero.
			if(Player.getInstance().getGold().intValue() == 0) {
				Player.getInstance().setGold(2000);
			}
		} else {
			switch(Player.getInstance().getMission().getCurrent()) {
			case MISSION_1_MOVEMENT:
				// These team changes apply to the units listed before the formation is rebuilt
				// below.
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				// Cases 1 and 2 do not call clearFormation here. They overwrite all nine cells of
				// rows 0 to 2. Row 3 stays empty only because the reset block above already
				// cleared it.
				Unit[][] formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				Unit newUnit = factory.buildDwarf(2, 0, Team.LEFT);
				formation[2][0] = newUnit;
				newUnit = factory.buildArcher(1, 0, Team.LEFT);
				formation[1][0] = newUnit;
				newUnit = factory.buildArchmage(0, 0, Team.LEFT);
				formation[0][0] = newUnit; 

				newUnit = factory.buildArcher(2, 1, Team.LEFT);
				formation[2][1] = newUnit;
				newUnit = factory.buildRanger(1, 1, Team.LEFT);
				formation[1][1] = newUnit;
				newUnit = factory.buildMage(0, 1, Team.LEFT);
				formation[0][1] = newUnit; 

				newUnit = factory.buildDwarf(2, 2, Team.LEFT);
				formation[2][2] = newUnit;
				newUnit = factory.buildArcher(1, 2, Team.LEFT);
				formation[1][2] = newUnit;
				newUnit = factory.buildArchmage(0, 2, Team.LEFT);
				formation[0][2] = newUnit; 

				// setSquad stores the same object back. refreshSquadMap comes after it, so the
				// world map sees the rebuilt formation.
				Player.getInstance().setSquad(squad);
				World.getInstance().refreshSquadMap();
				initTrigger(QuestMaker.getMovement(1, 1));
				break;
			case MISSION_2_FIRST_BATTLE:
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				newUnit = factory.buildDwarf(2, 0, Team.LEFT);
				formation[2][0] = newUnit;
				newUnit = factory.buildArcher(1, 0, Team.LEFT);
				formation[1][0] = newUnit;
				newUnit = factory.buildArchmage(0, 0, Team.LEFT);
				formation[0][0] = newUnit; 

				newUnit = factory.buildArcher(2, 1, Team.LEFT);
				formation[2][1] = newUnit;
				newUnit = factory.buildRanger(1, 1, Team.LEFT);
				formation[1][1] = newUnit;
				newUnit = factory.buildMage(0, 1, Team.LEFT);
				formation[0][1] = newUnit; 

				newUnit = factory.buildDwarf(2, 2, Team.LEFT);
				formation[2][2] = newUnit;
				newUnit = factory.buildArcher(1, 2, Team.LEFT);
				formation[1][2] = newUnit;
				newUnit = factory.buildArchmage(0, 2, Team.LEFT);
				formation[0][2] = newUnit; 

				Player.getInstance().setSquad(squad);
				World.getInstance().refreshSquadMap();
				break;
			case MISSION_3_CHANGE_TEAM:
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				// The factory's first two arguments match the formation indices the unit is stored
				// in, for example buildDwarf(1, 2, …) goes into formation[1][2].
				newUnit = factory.buildDwarf(0, 0, Team.LEFT);
				formation[0][0] = newUnit;
				newUnit = factory.buildDwarf(1, 0, Team.LEFT);
				formation[1][0] = newUnit;
				newUnit = factory.buildDwarf(2, 0, Team.LEFT);
				formation[2][0] = newUnit; 

				newUnit = factory.buildDwarf(0, 1, Team.LEFT);
				formation[0][1] = newUnit;
				newUnit = factory.buildDwarf(1, 1, Team.LEFT);
				formation[1][1] = newUnit;
				newUnit = factory.buildDwarf(2, 1, Team.LEFT);
				formation[2][1] = newUnit; 

				newUnit = factory.buildDwarf(0, 2, Team.LEFT);
				formation[0][2] = newUnit;
				newUnit = factory.buildDwarf(1, 2, Team.LEFT);
				formation[1][2] = newUnit;
				newUnit = factory.buildDwarf(2, 2, Team.LEFT);
				formation[2][2] = newUnit; 

				Player.getInstance().setSquad(squad);
				// The reserve is cleared before the nine spare units are added, so it holds
				// exactly three huntsmen, three gryphons and three drake assassins.
				Player.getInstance().clearUnits();
				Player.getInstance().getUnits().add(factory.build(UnitType.HUNTSMAN, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.HUNTSMAN, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.HUNTSMAN, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.GRYPHON, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.GRYPHON, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.GRYPHON, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.DRAKE_ASSASSIN, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.DRAKE_ASSASSIN, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.DRAKE_ASSASSIN, 0, 0, Team.LEFT));
				World.getInstance().refreshSquadMap();
				break;
			case MISSION_4_EQUIPMENT:
				squad = Player.getInstance().getSquad();
				squad.getPos().set(17, 49);
				squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				Unit horseMan = factory.buildHorseman(2, 0, Team.LEFT);
				formation[2][0] = horseMan;
				horseMan = factory.buildHorseman(2, 1, Team.LEFT);
				formation[2][1] = horseMan;
				horseMan = factory.buildHorseman(2, 2, Team.LEFT);
				formation[2][2] = horseMan;			
				Unit archer = factory.buildArcher(1, 0, Team.LEFT);
				formation[1][0] = archer;
				archer = factory.buildArcher(1, 1, Team.LEFT);
				formation[1][1] = archer;
				archer = factory.buildArcher(1, 2, Team.LEFT);
				formation[1][2] = archer;			
				Unit mage = factory.buildMage(0, 0, Team.LEFT);
				formation[0][0] = mage;
				mage = factory.buildMage(0, 1, Team.LEFT);
				formation[0][1] = mage;
				mage = factory.buildMage(0, 2, Team.LEFT);
				formation[0][2] = mage;			
				// clearNullUnits is called after the grid is filled, so the squad's unit list is
				// rebuilt from the cells that are now set.
				squad.clearNullUnits();
				Player.getInstance().setSquad(squad);
				Player.getInstance().clearUnits();
				World.getInstance().refreshSquadMap();
				break;
			case MISSION_5_SUMMON:
				// This removes up to 100 summoning scrolls from the bag, which is more than the
				// five that giveStartingItems hands out.
				Player.getInstance().getItemBag().decQuantity(ItemType.SUMMONING_SCROLL, 100);
				squad = Player.getInstance().getSquad();
				squad.getPos().set(17, 49);
				squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				// Unlike cases 1 and 2, this clears the full four-row grid. Only the centre cell
				// [1][1] then gets a unit.
				clearFormation(formation);
				horseMan = factory.buildHorseman(1, 1, Team.LEFT);
				formation[1][1] = horseMan;
				squad.clearNullUnits();
				Player.getInstance().setSquad(squad);
				Player.getInstance().clearUnits();
				World.getInstance().refreshSquadMap();
				break;
			case MISSION_6_FARMS:
				// The bag is cleared before seeding, so it holds exactly 30 wheat and 30 carrot
				// seeds. The win check for this mission later asks for 10 carrots, 10 wheat and 50
				// food.
				Player.getInstance().setGold(5000);
				Player.getInstance().getItemBag().clear();
				Player.getInstance().getItemBag().add(new Item(ItemType.WHEAT, 30));
				Player.getInstance().getItemBag().add(new Item(ItemType.CARROT_SEED, 30));
				squad = Player.getInstance().getSquad();
				squad.getPos().set(17, 49);
				squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
				for(Unit unit : squad.getUnitList()) {
					unit.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				clearFormation(formation);
				Unit unit = factory.buildHorseman(1, 1, Team.LEFT);
				formation[1][1] = unit;
				Player.getInstance().clearUnits();
				Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.ELF_ARCHER, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.ELF_ARCHER, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.ELF_ARCHER, 0, 0, Team.LEFT));
				squad.clearNullUnits();
				Player.getInstance().setSquad(squad);
				World.getInstance().refreshSquadMap();
				break;
			case MISSION_7_TERRITORY:
				// Only gold and the opening trigger are set here. The position, the emptied
				// formation and the emptied reserve come from the reset block at the top of this
				// method.
				Player.getInstance().setGold(10000);
				initTrigger(QuestMaker.getTerritory(1, 1));
				break;
				case MISSION_MINING:
					for(Unit u : squad.getUnitList()) {
						u.setTeam(Team.LEFT);
					}
					formation = squad.getFormation();

					squad.setTeam(Team.PLAYER);
					// The formation grows left to right: archmages in row 0, archers in row 1 and
					// dwarves in row 2, one of each per column. The variable name does not match
					// most of the units it holds.
					Unit dwarf2 = factory.buildArchmage(0, 0, Team.LEFT);
					formation[0][0] = dwarf2;
					dwarf2 = factory.buildArcher(1, 0, Team.LEFT);
					formation[1][0] = dwarf2;
					dwarf2 = factory.buildDwarf(2, 0, Team.LEFT);
					formation[2][0] = dwarf2;

					dwarf2 = factory.buildArchmage(0, 1, Team.LEFT);
					formation[0][1] = dwarf2;
					dwarf2 = factory.buildArcher(1, 1, Team.LEFT);
					formation[1][1] = dwarf2;
					dwarf2 = factory.buildDwarf(2, 1, Team.LEFT);
					formation[2][1] = dwarf2;

					dwarf2 = factory.buildArchmage(0, 2, Team.LEFT);
					formation[0][2] = dwarf2;
					dwarf2 = factory.buildArcher(1, 2, Team.LEFT);
					formation[1][2] = dwarf2;
					dwarf2 = factory.buildDwarf(2, 2, Team.LEFT);
					formation[2][2] = dwarf2;

					Player.getInstance().setSquad(squad);
					// The bag is emptied first, so the only starting item is ten heal potions. The
					// six miners in the reserve are meant for producing the two bronze bars that
					// this mission's win check asks for.
					Player.getInstance().getItemBag().clear();
					Player.getInstance().getItemBag().add(new Item(ItemType.HEAL_POTION, 10));
					Player.getInstance().clearUnits();
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					initTrigger(QuestMaker.getMining(1, 1));
					break;
				// This case does not touch the squad. It sets gold and an exact bag of 10 wheat
				// and 10 leaf seeds, and it replaces the reserve with three miners and three
				// peasants. The win check asks for three heal potions and a silver spear.
				case MISSION_CRAFTING:
					Player.getInstance().setGold(10000);
					Player.getInstance().getItemBag().clear();
					Player.getInstance().getItemBag().add(new Item(ItemType.WHEAT, 10));
					Player.getInstance().getItemBag().add(new Item(ItemType.LEAF_SEED, 10));
					Player.getInstance().clearUnits();
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.MINER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
					initTrigger(QuestMaker.getCrafting(1, 1));
					break;
				case MISSION_TRAINING:
					Player.getInstance().setGold(5000);
					squad = Player.getInstance().getSquad();
					squad.getPos().set(17, 49);
					squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
					for(Unit u : squad.getUnitList()) {
						u.setTeam(Team.LEFT);
					}
					formation = squad.getFormation();

					squad.setTeam(Team.PLAYER);
					clearFormation(formation);
					horseMan = factory.buildHorseman(1, 1, Team.LEFT);
					formation[1][1] = horseMan;
					Player.getInstance().clearUnits();
					Player.getInstance().getUnits().add(factory.build(UnitType.DWARF_FIGHTER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.ELF_ARCHER, 0, 0, Team.LEFT));
					Player.getInstance().getUnits().add(factory.build(UnitType.HORSEMAN, 0, 0, Team.LEFT));
					squad.clearNullUnits();
					Player.getInstance().setSquad(squad);
					World.getInstance().refreshSquadMap();
					// QuestMaker.getTraining is called twice: once for the trigger that fires now,
					// and once for the quest added to the player's list.
					initTrigger(QuestMaker.getTraining(1, 1));
					Player.getInstance().addQuest(QuestMaker.getTraining(1, 1));
					break;
				case MISSION_MERCENARIES:
					// The squad starts with a single horseman and the reserve is empty. The win
					// check counts units in the squad, the reserve and the settlements together
					// and needs at least four.
					Player.getInstance().setGold(20000);
					squad = Player.getInstance().getSquad();
					squad.getPos().set(17, 49);
					squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
					for(Unit u : squad.getUnitList()) {
						u.setTeam(Team.LEFT);
					}
					formation = squad.getFormation();
					squad.setTeam(Team.PLAYER);
					clearFormation(formation);
					horseMan = factory.buildHorseman(1, 1, Team.LEFT);
					formation[1][1] = horseMan;
					Player.getInstance().clearUnits();
					squad.clearNullUnits();
					Player.getInstance().setSquad(squad);
					World.getInstance().refreshSquadMap();
					initTrigger(QuestMaker.getMercenaries(1, 1));
					break;
				case MISSION_EXPEDITIONS:
					squad = Player.getInstance().getSquad();
					squad.getPos().set(17, 49);
					squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
					for(Unit u : squad.getUnitList()) {
						u.setTeam(Team.LEFT);
					}
					formation = squad.getFormation();

					squad.setTeam(Team.PLAYER);
					clearFormation(formation);

					horseMan = factory.buildHorseman(2, 0, Team.LEFT);
					formation[2][0] = horseMan;
					horseMan = factory.buildHorseman(2, 1, Team.LEFT);
					formation[2][1] = horseMan;
					horseMan = factory.buildHorseman(2, 2, Team.LEFT);
					formation[2][2] = horseMan;			
					archer = factory.buildArcher(1, 0, Team.LEFT);
					formation[1][0] = archer;
					archer = factory.buildArcher(1, 1, Team.LEFT);
					formation[1][1] = archer;
					archer = factory.buildArcher(1, 2, Team.LEFT);
					formation[1][2] = archer;			
					mage = factory.buildArchmage(0, 0, Team.LEFT);
					formation[0][0] = mage;
					mage = factory.buildArchmage(0, 1, Team.LEFT);
					formation[0][1] = mage;
					mage = factory.buildArchmage(0, 2, Team.LEFT);
					formation[0][2] = mage;			
					// This overwrites the archer placed at [1][1] a few lines earlier, so the
					// centre cell ends up holding a horseman.
					horseMan = factory.buildHorseman(1, 1, Team.LEFT);
					formation[1][1] = horseMan;
					Player.getInstance().clearUnits();
					squad.clearNullUnits();
					Player.getInstance().setSquad(squad);
					World.getInstance().refreshSquadMap();
					initTrigger(QuestMaker.getExplorations(1, 1));
					break;
			case MISSION_ARENA:
				Player.getInstance().setGold(5000);
				squad = Player.getInstance().getSquad();
				squad.getPos().set(17, 49);
				squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
				for(Unit u : squad.getUnitList()) {
					u.setTeam(Team.LEFT);
				}
				formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				clearFormation(formation);

				// Each unit is raised to level 10 right after being placed. The archer built for
				// [1][1] is levelled too, but the mage placed at the end of this block replaces
				// it.
				horseMan = factory.buildHorseman(2, 0, Team.LEFT);
				formation[2][0] = horseMan;
				horseMan.levelUpToLevel(10);
				horseMan = factory.buildHorseman(2, 1, Team.LEFT);
				formation[2][1] = horseMan;
				horseMan.levelUpToLevel(10);
				horseMan = factory.buildHorseman(2, 2, Team.LEFT);
				formation[2][2] = horseMan;			
				horseMan.levelUpToLevel(10);
				archer = factory.buildArcher(1, 0, Team.LEFT);
				formation[1][0] = archer;
				archer.levelUpToLevel(10);
				archer = factory.buildArcher(1, 1, Team.LEFT);
				formation[1][1] = archer;
				archer.levelUpToLevel(10);
				archer = factory.buildArcher(1, 2, Team.LEFT);
				formation[1][2] = archer;			
				archer.levelUpToLevel(10);

				mage = factory.buildArchmage(0, 0, Team.LEFT);
				formation[0][0] = mage;
				mage.levelUpToLevel(10);
				// Despite the variable name, the middle of row 0 holds a huntsman.
				mage = factory.buildHuntsman(0, 1, Team.LEFT);
				formation[0][1] = mage;
				mage.levelUpToLevel(10);
				mage = factory.buildArchmage(0, 2, Team.LEFT);
				formation[0][2] = mage;			
				mage.levelUpToLevel(10);
				mage = factory.buildMage(1, 1, Team.LEFT);
				formation[1][1] = mage;
				mage.levelUpToLevel(10);

				Player.getInstance().clearUnits();

				squad.clearNullUnits();
				Player.getInstance().setSquad(squad);
				World.getInstance().refreshSquadMap();
				initTrigger(QuestMaker.getArena(1, 1));
				break;
			case MALGORN_ISLAND:
				// The starting squad, gold and items are granted only once per player (see
				// giveStartingThings). The save happens inside that call, before the squad is
				// moved to its start point.
				giveStartingThings(true);
				squad = Player.getInstance().getSquad();
				squad.getPos().set(17, 49);
				squad.setMoveTarget(new Pos(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()));
				for(Unit unit2 : squad.getUnitList()) {
					unit2.setTeam(Team.LEFT);
				}
				World.getInstance().refreshSquadMap();
				initTrigger(QuestMaker.getMalgornStart(1, 1));
				break;
			case RANDOM_MAP:
				// The random map takes the same one-time starting kit as the campaign but keeps
				// the squad's existing position, and it fires no opening trigger.
				giveStartingThings(true);
				for(Unit unit2 : squad.getUnitList()) {
					unit2.setTeam(Team.LEFT);
				}
				World.getInstance().refreshSquadMap();
				break;
			}
		} 
	}

	/**
	 * The items are added on top of whatever the bag already holds. giveStartingThings clears the
	 * bag before calling this; the co-op path does not.
	 */
	private static void giveStartingItems() {
		Player.getInstance().getItemBag().add(new Item(ItemType.LEAF_SEED, 5));
		Player.getInstance().getItemBag().add(new Item(ItemType.LEAF, 5));
		Player.getInstance().getItemBag().add(new Item(ItemType.WHEAT, 20));
		Player.getInstance().getItemBag().add(new Item(ItemType.HEAL_POTION, 12));
		Player.getInstance().getItemBag().add(new Item(ItemType.IRON_BALL, 2));
		Player.getInstance().getItemBag().add(new Item(ItemType.SUMMONING_SCROLL, 5));
	}

	/**
	 * The flag is set before the kit is built, so a later call does nothing, even with saveGame
	 * true. The save happens only on the call that actually grants the kit.
	 */
	public static void giveStartingThings(boolean saveGame) {
		if(!Player.getInstance().isGotStartingSquad()) {
			Player.getInstance().setGotStartingSquad(true);

			// The braces below open a plain block. The block runs whenever the starting-squad
			// flag was unset, and only the save call after it depends on saveGame.
			{
				Squad squad = Player.getInstance().getSquad();
				UnitFactory factory = UnitFactory.getInstance();
				Player.getInstance().setGold(3000);
				Player.getInstance().getItemBag().clear();
				giveStartingItems();
				Player.getInstance().clearUnits();
				Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
				Player.getInstance().getUnits().add(factory.build(UnitType.PEASANT, 0, 0, Team.LEFT));
				Unit[][] formation = squad.getFormation();

				squad.setTeam(Team.PLAYER);
				// Of the five archers and archmages placed below, the archmage is stored in cell
				// [0][1]. The others sit in rows 1 and 2, which gives six front units in total.
				clearFormation(formation);
				Unit dwarf = factory.buildDwarf(2, 0, Team.LEFT);
				formation[2][0] = dwarf;
				Unit dwarf2 = factory.buildDwarf(2, 1, Team.LEFT);
				formation[2][1] = dwarf2;
				Unit dwarf3 = factory.buildDwarf(2, 2, Team.LEFT);
				formation[2][2] = dwarf3;

				Unit archer = factory.buildArcher(1, 0, Team.LEFT);
				formation[1][0] = archer;
				Unit archer2 = factory.buildArchmage(1, 1, Team.LEFT);
				formation[0][1] = archer2;
				Unit archer3 = factory.buildArcher(1, 2, Team.LEFT);
				formation[1][2] = archer3;

				squad.clearNullUnits();
				Player.getInstance().setSquad(squad);
			}
			if(saveGame)
				FileUtil.savePlayer(); 
		} 
	}

	/**
	 * A null trigger is ignored. Otherwise the world records it as the triggered one and it fires
	 * at once. The no-confirm flag is set only after it has fired.
	 */
	public static void initTrigger(MapTrigger trigger2) {
		if(trigger2 != null) {
			World.getInstance().setTriggeredTrigger(trigger2);
			trigger2.trigger();
			trigger2.setBeginsQuestNoConfirm(true);
		}
	}

	/**
	 * This expects a grid of at least four rows with three cells each; a smaller array would throw
	 * ArrayIndexOutOfBoundsException. Units that are removed are only dropped from the cells; the
	 * squad's unit list is rebuilt only when a caller then runs clearNullUnits.
	 */
	private static void clearFormation(Unit[][] formation) {
		formation[0][0] = null;
		formation[0][1] = null;
		formation[0][2] = null;

		formation[1][0] = null;
		formation[1][1] = null;
		formation[1][2] = null;

		formation[2][0] = null;
		formation[2][1] = null;
		formation[2][2] = null;

		formation[3][0] = null;
		formation[3][1] = null;
		formation[3][2] = null;		
	}

	/**
	 * This checks only missions 6 through 13. Any other current mission, including the first five
	 * tutorials, the campaign and the random map, never wins here. A met goal spawns the ship but
	 * does not call done().
	 */
	public void checkWinCondition(World world, WorldScreen worldScreen) {
		switch(current) {
		case MISSION_6_FARMS:
			ItemBag bag = Player.getInstance().getItemBag();
			if(bag.getItemQuantity(ItemType.CARROT) >= 10 && bag.getItemQuantity(ItemType.WHEAT) >= 10 && Player.getInstance().getFood().intValue() >= 50) {
				triggerVictoryAndAddShip(world, worldScreen, 27, 44);
			}
			break;
		case MISSION_7_TERRITORY:
			// This adds up the tile counts for ids 16, 43, 41 and 44, and the goal is reached at
			// 20 in total. For example, 8 + 5 + 4 + 3 = 20 counts as a win.
			if(world.getTiles(16).size() + world.getTiles(43).size() + world.getTiles(41).size() + world.getTiles(44).size() >= 20) {
				triggerVictoryAndAddShip(world, worldScreen, 20, 50);
			}
			break;
		case MISSION_MINING:
			if(Player.getInstance().getItemBag().getItemQuantity(ItemType.BRONZE_BAR) >= 2) {
				triggerVictoryAndAddShip(world, worldScreen, 20, 49);
			}
			break;
		case MISSION_CRAFTING:
			if(Player.getInstance().getItemBag().getItemQuantity(ItemType.HEAL_POTION) >= 3 &&
					Player.getInstance().getItemBag().getItemQuantity(ItemType.SILVER_SPEAR) >= 1) {
				triggerVictoryAndAddShip(world, worldScreen, 21, 48);
			}
			break;
		case MISSION_TRAINING:
			// Units are counted at level 2 or above across the squad, the reserve and the player's
			// settlement units. Three of them win, wherever they are.
			int cnt = 0;
			for(Unit unit : Player.getInstance().getSquad().getUnitList()) {
				if(unit.getLevel() >= 2)
					cnt++;
			}
			for(Unit unit : Player.getInstance().getUnits()) {
				if(unit.getLevel() >= 2)
					cnt++;
			}
			for(Unit unit : World.getInstance().getPlayerUnitsFromSettlements()) {
				if(unit.getLevel() >= 2)
					cnt++;
			}
			if(cnt >= 3) {
				triggerVictoryAndAddShip(world, worldScreen, 22, 46);
			}
			break;
		case MISSION_MERCENARIES:
			cnt = 0;
			// The loop variables are unused. Each loop only counts the entries, so duplicates
			// across the three sources would be counted again.
			for(Unit unit : Player.getInstance().getSquad().getUnitList()) {
				cnt++;
			}
			for(Unit unit : Player.getInstance().getUnits()) {
				cnt++;
			}
			for(Unit unit : World.getInstance().getPlayerUnitsFromSettlements()) {
				cnt++;
			}
			if(cnt >= 4) {
				triggerVictoryAndAddShip(world, worldScreen, 23, 46);
			}
			break;
		case MISSION_EXPEDITIONS:
			// The null check comes first, so the log is read only when an adventure exists. Ten
			// log entries complete the mission.
			if(Player.getInstance().getAdventure() != null &&
					Player.getInstance().getAdventure().getLog().size() >= 10) {
				triggerVictoryAndAddShip(world, worldScreen, 24, 45);
			}
			break;
		case MISSION_ARENA:
			// The preference defaults to 0 when it has never been written, and Math.max lifts that
			// to 1. The goal is level 20 or higher.
			int highestLevelReached = Math.max(1, Gdx.app.getPreferences("WarMage Preferences").getInteger("highestEndlessLevelReachedHome"));
			if(highestLevelReached >= 20) {
				triggerVictoryAndAddShip(world, worldScreen, 22, 48);
				// Reaching the arena goal is the only place here that marks the tutorial finished
				// and saves the whole game.
				Player.getInstance().setTutorialFinished(true);

				FileUtil.saveGame();
			}
			break;
		}
	}

	/**
	 * Nothing happens while a squad already occupies the drop cell. Once the ship is there, later
	 * win checks that pass add no second ship and show no repeated dialog. The longboat alone
	 * fills the centre cell of a new squad; its position and move target are both set to the
	 * rounded cell so that it stays where it was placed.
	 */
	private void triggerVictoryAndAddShip(World world, WorldScreen worldScreen, int x, int y) {
		Pos pos = new Pos(x, y);
		if(world.getSquadAt(pos) == null) {
			Squad shipSquad = new Squad(0, pos.getRoundedX(), pos.getRoundedY(), null, false);
			shipSquad.getFormation()[1][1] = UnitFactory.getInstance().build(UnitType.LONGBOAT, pos.getRoundedX(), pos.getRoundedY(), Team.PLAYER);
			shipSquad.getPos().set(pos.getRoundedX(), pos.getRoundedY());
			shipSquad.setMoveTarget(new Pos(pos.getRoundedX(), pos.getRoundedY()));
			world.addSquad(shipSquad);
			worldScreen.displayDialog("Mission complete!");
		}
	}

	/**
	 * Marks tutorials 1 to 13 done, flushing the store once for each. current is left at
	 * MISSION_ARENA. Afterwards getNext() returns MALGORN_ISLAND, or -1 if the campaign is also
	 * done.
	 */
	public static void skipTutorial() {
		Mission mission = Player.getInstance().getMission();
		mission.setCurrent(MISSION_1_MOVEMENT);
		mission.done();
		mission.setCurrent(MISSION_2_FIRST_BATTLE);
		mission.done();
		mission.setCurrent(MISSION_3_CHANGE_TEAM);
		mission.done();
		mission.setCurrent(MISSION_4_EQUIPMENT);
		mission.done();
		mission.setCurrent(MISSION_5_SUMMON);
		mission.done();
		mission.setCurrent(MISSION_6_FARMS);
		mission.done();
		mission.setCurrent(MISSION_7_TERRITORY);
		mission.done();
		mission.setCurrent(MISSION_MINING);
		mission.done();
		mission.setCurrent(MISSION_CRAFTING);
		mission.done();
		mission.setCurrent(MISSION_TRAINING);
		mission.done();
		mission.setCurrent(MISSION_MERCENARIES);
		mission.done();
		mission.setCurrent(MISSION_EXPEDITIONS);
		mission.done();
		mission.setCurrent(MISSION_ARENA);
		mission.done();
	}
}
