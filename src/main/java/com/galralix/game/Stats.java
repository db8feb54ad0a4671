/*
 * Holds the game's tuning numbers as public constants: unit combat values, island layout, building
 * costs, spell costs, intervals and ranges. Every primitive and String field here is a
 * compile-time constant that Java copies into each class reading it, so changing one means
 * recompiling those classes too.
 */
package com.galralix.game;

import com.badlogic.gdx.graphics.Color;

public class Stats {

	public static final int TELEPORT_COST = 10;
	public static final int HEX_WIDTH = 72;
	public static final int HEX_HEIGHT = 72;
	public static final int TILE_SIZE_X = 100;
	public static final int TILE_SIZE_Y = 100;
	public static final int ABILITY_BUFF = 5;
	public static final int HP_BUFF_GAIN = 40;
	public static final int MANA_CRYSTAL_GAIN = 20;
	/**
	 * libGDX Color is mutable, so calling set or mul on this shared instance changes it for every
	 * user; copy it before altering. Components are red, green, blue and alpha, here white at half
	 * opacity.
	 */
	public static final Color BLOB_COLOR = new Color(1f, 1f, 1f, 0.5f);
	/**
	 * Island layout comes in three sizes, each given by a center X and Y plus a height and width;
	 * the unprefixed set is the smallest of the three.
	 */
	public static final int ISLAND_CENTER_X = 25;
	public static final int ISLAND_CENTER_Y = 60;
	public static final int ISLAND_HEIGHT = 20;
	public static final int ISLAND_WIDTH = 35;
	/**
	 * For each unit kind, the _AP, _DAM and _HP constants form one set; barricades and blobs use
	 * the same naming further down.
	 */
	public static final int GOBLIN_AP = 1;
	public static final int GOBLIN_DAM = 10;
	public static final int GOBLIN_HP = 20;
	public static final int REFUGEE_REWARD = 50;
	public static final int RANGER_AP = 1;
	public static final int RANGER_DAM = 5;
	public static final int RANGER_HP = 10;
	public static final int LIZARDMAN_AP = 1;
	public static final int LIZARDMAN_DAM = 30;
	public static final int LIZARDMAN_HP = 10;
	public static final int ELF_CAVALRY_AP = 2;
	public static final int ELF_CAVALRY_DAM = 10;
	public static final int ELF_CAVALRY_HP = 25;
	public static final int DRACONIAN_KING_AP = 2;
	public static final int DRACONIAN_KING_DAM = 15;
	public static final int DRACONIAN_KING_HP = 25;
	public static final int GRYPHON_AP = 3;
	public static final int GRYPHON_DAM = 6;
	public static final int GRYPHON_HP = 25;
	public static final int COMMON_UNIT_MAX_HP = 15;
	public static final int COMMON_UNIT_DAMAGE = 10;
	public static final int SQUAD_MOVES_RESTORE_MIN = 10;
	public static final int LARGE_ISLAND_CENTER_X = 35;
	public static final int LARGE_ISLAND_CENTER_Y = 65;
	public static final int LARGE_ISLAND_HEIGHT = 40;
	public static final int LARGE_ISLAND_WIDTH = 55;
	public static final int MEDIUM_ISLAND_CENTER_X = 30;
	public static final int MEDIUM_ISLAND_CENTER_Y = 62;
	public static final int MEDIUM_ISLAND_HEIGHT = 30;
	public static final int MEDIUM_ISLAND_WIDTH = 45;
	/**
	 * Building costs split into a base _PRICE and separate _WOOD_PRICE and _STONE_PRICE amounts,
	 * several of which are zero.
	 */
	public static final int STORE_PRICE = 1000;
	public static final int STORE_REFRESH_MIN = 60;
	public static final int FARM_PRICE = 100;
	public static final int FARM_WOOD_PRICE = 1;
	public static final int FARM_STONE_PRICE = 0;
	public static final int FARM_FOOD_STORAGE = 100;
	public static final int STORE_WOOD_PRICE = 5;
	public static final int STORE_STONE_PRICE = 1;
	public static final int EAT_INTERVAL_MIN = 10;
	public static final int SUMMONING_SCROLL_COST = 1000;
	public static final int BARRICADE_AP = 0;
	public static final int BARRICADE_HP = 12;
	public static final int BARRICADE_DAM = 10;
	public static final int LAND_PRICE = 10;
	public static final int SQUAD_MOVES_MAX = 10;
	public static final int WOODCUTTERS_HUT_PRICE = 50;
	public static final int WOODCUTTERS_HUT_RANGE = 3;
	public static final int CARRIER_MOVES_MAX = 10;
	public static final int WATCHTOWER_PRICE = 50;
	public static final int WATCHTOWER_STONE_PRICE = 2;
	public static final int WATCHTOWER_WOOD_PRICE = 3;
	public static final int SUMMONING_TOWER_PRICE = 50;
	public static final int SUMMONING_TOWER_STONE_PRICE = 2;
	public static final int SUMMONING_TOWER_WOOD_PRICE = 0;
	public static final int QUARRY_STONE_PRICE = 0;
	public static final int QUARRY_WOOD_PRICE = 3;
	public static final int QUARRY_RANGE = 3;
	public static final int QUARRY_PRICE = 50;
	/**
	 * Timing constants carry their unit in the name, _SEC for seconds and _MIN or _MINUTES for
	 * minutes, so convert before comparing them with other time values.
	 */
	public static final int FARM_REFRESH_INTERVAL_SEC = 600;
	public static final int MINE_REFRESH_INTERVAL_SEC = 60;
	public static final int VINES_COST = 20;
	public static final int BERSERK_MANA_COST = 30;
	public static final int METEOR_COST = 20;
	public static final int ROAD_PRICE = 10;
	public static final int WOODCUTTER_WOOD_PRICE = 0;
	public static final int WOODCUTTER_STONE_PRICE = 0;
	public static final int EVENT_NOGARD_GOLD_REWARD = 4000;
	/**
	 * Kept as text in a fixed day-and-time pattern, so any reader must parse it with the matching
	 * format.
	 */
	public static final String EVENT_NOGARD_EXPIRY_DATE = "18-05-31 23-59-59";
	/**
	 * The two domain ranges differ: a tower reaches twice as far as an obelisk.
	 */
	public static final int DOMAIN_TOWER_RANGE = 10;
	public static final int DOMAIN_OBELISK_RANGE = 5;
	public static final int TRAINING_HALLS_PRICE = 500;
	public static final int TRAINING_WOOD_PRICE = 3;
	public static final int TRAINING_STONE_PRICE = 1;
	public static final int ALCHEMIST_LAB_PRICE = 100;
	public static final int ALCHEMIST_WOOD_PRICE = 3;
	public static final int ALCHEMIST_STONE_PRICE = 1;
	public static final int OUTPOST_STONE_PRICE = 0;
	public static final int OUTPOST_WOOD_PRICE = 2;
	public static final int OUTPOST_PRICE = 10;
	public static final int ROAD_WOOD_PRICE = 0;
	public static final int ARTILLERY_RELOAD_MINUTES = 10;
	public static final int SUMMON_BLOB_COST = 90;
	public static final int BLOB_DAMAGE = 8;
	public static final int BLOB_HP = 1;
	public static final int BLOB_MULTIPLY_COST = 30;
	public static final int BLOB_ENGULF_COST = 15;

}
