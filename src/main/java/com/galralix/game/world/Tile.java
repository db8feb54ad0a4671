/*
 * Represents one map cell by an integer type code, with predicates that group codes into
 * categories such as owned, fort, mountain, buildable and passable. Settlement and other
 * subclasses extend it, and game logic asks these predicates instead of comparing codes directly.
 * getTexture turns a code into a texture region through the loader. write and read persist only
 * the type code under a quoted key, so the burning flag is lost across a save and load. Two static
 * lists built once when the class loads back isOwned and isAIBuilding.
 */
package com.galralix.game.world;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Helper;
import com.galralix.game.Loader;

import java.util.Collection;
import java.util.LinkedList;

public class Tile implements Json.Serializable {

	// Beware. Hardcoded below:
	public static final int SUMMONING_TOWER = 2;
	/**
	 * Codes are stored as plain ints in save data and switch statements, so changing a value
	 * changes how existing saves and textures are read.
	 */
	public static final int PLAINS = 1;
	public static final int PLAINS_OWNED = 16;
	public static final int FOREST = 3;
	public static final int MOUNTAINS = 8;
	public static final int MOUNTAINS_2 = 10;
	public static final int ORC_DWELLING_1 = 7;
	public static final int ORC_DWELLING_2 = 25;
	public static final int ORC_DWELLING_HQ = 26;
	public static final int ORC_DWELLING_4 = 27;
	public static final int BARRACKS = 5;
	public static final int FORT = 24;
	public static final int FARM = 6;
	public static final int MINE = 9;
	public static final int UNIT_STORE = 13;
	public static final int KEEP_RUIN = 12;
	public static final int CAVE = 11;
	public static final int CAVE_2 = 28;
	public static final int CAVE_3 = 29;
	public static final int MUSHROOM_1 = 30;
	public static final int MUSHROOM_2 = 31;
	public static final int MUSHROOM_3 = 32;
	public static final int MUSHROOM_SMALL_1 = 33;
	public static final int MUSHROOM_SMALL_2 = 34;
	public static final int MONASTERY = 21;
	public static final int UNDERGROUND_ENTRANCE = 14;
	public static final int WATCHTOWER = 15;
	public static final int ALCHEMIST_LAB = 37;
	public static final int OUTPOST = 44;
	public static final int WATER = 18;
	public static final int QUARRY = 42;
	public static final int BURNING = 17;
	public static final int VERY_TALL_MOUNTAIN = 19; // a very tall mountain
	public static final int WATER_WITHOUT_BORDER = 20;
	public static final int TELEPORTER = 35;
	public static final int TEMPLE = 36;
	public static final int GRID = 4;
	public static final int CAMP = 46;
	public static final int WHEAT = 23;
	public static final int DIRT = 22;
	public static final int ROAD = 43;
	public static final int DIRT_DARK = 38;
	public static final int WOODCUTTERS_HUT = 41;
	public static final int RUBBLE_BUILDING = 40;
	public static final int RUBBLE = 39;
	public static final int BOOT = 48;
	public static final int VINES = 47;
	public static final int NATURE_NODE = 45;
	public static final int TOO_FAR = 49;
	public static final int TILE_TYPE_MAX = 47;// CHANGE THIS BEFORE ADDING NEW
												// TILES

	public static LinkedList<Integer> playerOwnedTiles = getPlayerOwnedTileTypes();
	/**
	 * Both lists are public, static and mutable, and each is filled once when the class loads; any
	 * change affects the checks for every tile.
	 */
	public static LinkedList<Integer> aiOwnedTiles = getAIBuildings();

	/**
	 * Runtime-only flag; write does not save it, so a loaded tile starts out not burning.
	 */
	private boolean burning;

	// persistent:
	protected int type;

	/**
	 * Needed for JSON deserialization; type stays 0 until read fills it.
	 */
	public Tile() {

	}

	/**
	 * A FOREST code on an object that is not a Forest is reported through Helper.error.
	 */
	public Tile(int type) {
		this.type = type;
		if (type == Tile.FOREST && (this instanceof Forest) == false) {
			Helper.error("Tile", "Tile type FOREST is not a Forest instance.");
		}
	}

	public int getType() {
		return this.type;
	}

	public boolean isOwned() {
		return playerOwnedTiles.contains(this.type);
	}

	/**
	 * Only WATER and VERY_TALL_MOUNTAIN block; every other code, ordinary mountains included,
	 * counts as passable.
	 */
	public boolean isPassable() {
		return this.type != WATER && this.type != VERY_TALL_MOUNTAIN;
	}

	public boolean isAIBuilding() {
		return aiOwnedTiles.contains(this.type);
	}

	/**
	 * Builds a new list on each call; the static field holds the copy made when the class loaded.
	 */
	public static LinkedList<Integer> getPlayerOwnedTileTypes() {
		LinkedList<Integer> list = new LinkedList<Integer>();
		// settlements
		list.add(Tile.SUMMONING_TOWER);
		list.add(Tile.BARRACKS);
		list.add(Tile.FARM);
		list.add(Tile.UNIT_STORE);
		list.add(Tile.WATCHTOWER);
		list.add(Tile.OUTPOST);
		// other
		list.add(Tile.PLAINS_OWNED);
		list.add(Tile.DIRT);
		list.add(Tile.WHEAT);
		list.add(Tile.TEMPLE);
		list.add(Tile.ALCHEMIST_LAB);
		list.add(Tile.WOODCUTTERS_HUT);
		list.add(Tile.QUARRY);
		list.add(Tile.ROAD);
		return list;
	}

	public static LinkedList<Integer> getAIBuildings() {
		LinkedList<Integer> list = new LinkedList<Integer>();
		list.add(ORC_DWELLING_1);
		list.add(Tile.ORC_DWELLING_2);
		list.add(Tile.ORC_DWELLING_HQ);
		list.add(Tile.ORC_DWELLING_4);
		list.add(Tile.CAVE);
		list.add(Tile.CAVE_2);
		list.add(Tile.CAVE_3);
		list.add(Tile.KEEP_RUIN);
		return list;
	}

	public boolean isDirtLike() {
		// Forts, which include caves and mushroom types, and forest also count as dirt-like.
		return this.type == WHEAT || this.type == Tile.DIRT || this.type == Tile.DIRT_DARK || this.type == Tile.RUBBLE || this.type == RUBBLE_BUILDING || isFort()
				|| isForest();
	}

	// player can build on
	public boolean canBuildOn() {
		return this.type == PLAINS_OWNED || this.type == DIRT || this.type == RUBBLE_BUILDING || this.type == VINES;
	}

	// enemy can build on
	public boolean enemyCanBuildOn() {
		return this.type == Tile.PLAINS || this.type == DIRT || this.type == DIRT_DARK || this.type == RUBBLE || this.type == RUBBLE_BUILDING || this.type == VINES;
	}

	public boolean vineSpreadAllowed() {
		// && binds before ||, so this is true for codes in both build lists, such as DIRT,
		// RUBBLE_BUILDING and VINES, or for PLAINS; PLAINS_OWNED fails because enemies cannot
		// build on it.
		return canBuildOn() && enemyCanBuildOn() || this.type == Tile.PLAINS;
	}

	public boolean isFort() {
		// Caves and mushroom farms count as forts here, so isDirtLike and other fort checks treat
		// them the same way.
		return this.type == Tile.FORT || this.type == ORC_DWELLING_1 || this.type == ORC_DWELLING_2
				|| this.type == ORC_DWELLING_HQ || this.type == ORC_DWELLING_4 || this.type == Tile.CAVE || this.type == Tile.CAVE_2 || this.type == Tile.CAVE_3 || this.type == Tile.MUSHROOM_1
				|| this.type == Tile.MUSHROOM_2 || this.type == Tile.MUSHROOM_3 || this.type == Tile.MUSHROOM_SMALL_1 || this.type == Tile.MUSHROOM_SMALL_2;
	}

	public boolean isMushroomFarm() {
		return this.type == Tile.MUSHROOM_1 || this.type == Tile.MUSHROOM_2 || this.type == Tile.MUSHROOM_3 || this.type == Tile.MUSHROOM_SMALL_1
				|| this.type == Tile.MUSHROOM_SMALL_2;
	}

	public boolean isCave() {
		return this.type == Tile.CAVE || this.type == Tile.CAVE_2 || this.type == Tile.CAVE_3;
	}

	// enemy forces can burn the tile
	public boolean isEnemyBurnable() {
		return this.type == Tile.FOREST;
	}

	/**
	 * Only sets the flag, with no change to the type; stopBurning clears it.
	 */
	public void burn() {
		this.burning = true;
	}

	public boolean isBurning() {
		return this.burning;
	}

	public void stopBurning() {
		this.burning = false;
	}

	public boolean isForest() {
		return this.type == Tile.FOREST;
	}

	/**
	 * Each code maps to a fixed loader index; DIRT and FORT share one region, both water codes
	 * share one, and any unlisted code gets the same region as BURNING.
	 */
	public static TextureRegion getTexture(Loader loader, int tileType) {
		TextureRegion result;
		switch (tileType) {
		case Tile.PLAINS_OWNED:
			result = loader.lazyFetch(49);
			break;
		case Tile.FOREST:
			result = loader.lazyFetch(87);
			break;
		case Tile.MOUNTAINS:
			result = loader.lazyFetch(85);
			break;
		case Tile.MOUNTAINS_2:
			result = loader.lazyFetch(86);
			break;
		case Tile.GRID:
			result = loader.lazyFetch(89);
			break;
		case Tile.SUMMONING_TOWER:
			result = loader.lazyFetch(152);
			break;
		case Tile.BURNING:
			result = loader.lazyFetch(84);
			break;
		case Tile.UNIT_STORE:
			result = loader.lazyFetch(4);
			break;
		case Tile.UNDERGROUND_ENTRANCE:
			result = loader.lazyFetch(5);
			break;
		case Tile.VERY_TALL_MOUNTAIN:
			result = loader.lazyFetch(82);
			break;
		case Tile.WATER:
		case Tile.WATER_WITHOUT_BORDER:
			result = loader.lazyFetch(69);
			break;
		case Tile.ORC_DWELLING_1:
			result = loader.lazyFetch(92);
			break;
		case Tile.CAVE:
			result = loader.lazyFetch(93);
			break;
		case Tile.CAVE_2:
			result = loader.lazyFetch(212);
			break;
		case Tile.CAVE_3:
			result = loader.lazyFetch(213);
			break;
		case Tile.MUSHROOM_1:
			result = loader.lazyFetch(214);
			break;
		case Tile.MUSHROOM_2:
			result = loader.lazyFetch(215);
			break;
		case Tile.MUSHROOM_3:
			result = loader.lazyFetch(216);
			break;
		case Tile.MUSHROOM_SMALL_1:
			result = loader.lazyFetch(217);
			break;
		case Tile.MUSHROOM_SMALL_2:
			result = loader.lazyFetch(218);
			break;
		case Tile.ORC_DWELLING_2:
			result = loader.lazyFetch(209);
			break;
		case Tile.ORC_DWELLING_HQ:
			result = loader.lazyFetch(210);
			break;
		case Tile.ORC_DWELLING_4:
			result = loader.lazyFetch(211);
			break;
		case Tile.BARRACKS:
			result = loader.lazyFetch(91);
			break;
		case Tile.TELEPORTER:
			loader.lazyFetch(84);
			result = loader.lazyFetch(230);
			break;
		case Tile.WATCHTOWER:
			result = loader.lazyFetch(39);
			break;
		case Tile.MONASTERY:
			result = loader.lazyFetch(168);
			break;
		case Tile.ALCHEMIST_LAB:
			result = loader.lazyFetch(243);
			break;
		case Tile.TEMPLE:
			result = loader.lazyFetch(235);
			break;
		case Tile.FARM:
			result = loader.lazyFetch(1);
			break;
		case Tile.WHEAT:
			result = loader.lazyFetch(190);
			break;
		case Tile.ROAD:
			result = loader.lazyFetch(352);
			break;
		case Tile.DIRT:
		case Tile.FORT:
			result = loader.lazyFetch(183);
			break;
		case Tile.DIRT_DARK:
			result = loader.lazyFetch(345);
			break;
		case Tile.OUTPOST:
			result = loader.lazyFetch(370);
			break;
		case Tile.QUARRY:
			result = loader.lazyFetch(350);
			break;
		case Tile.WOODCUTTERS_HUT:
			result = loader.lazyFetch(348);
			break;
		case Tile.RUBBLE:
			result = loader.lazyFetch(346);
			break;
		case Tile.RUBBLE_BUILDING:
			result = loader.lazyFetch(347);
			break;
		case Tile.NATURE_NODE:
			result = loader.lazyFetch(372);
			break;
		case Tile.VINES:
			result = loader.lazyFetch(382);
			break;
		case Tile.CAMP:
			result = loader.lazyFetch(90);
			break;
		case Tile.KEEP_RUIN:
			result = loader.lazyFetch(94);
			break;
		case Tile.MINE:
			result = loader.lazyFetch(88);
			break;
		default:
			result = loader.lazyFetch(84);
			break;
		}
		return result;
	}

	@Override
	public void write(Json json) {
		// The key string contains quote characters, and read uses the identical key.
		json.writeValue("\"type\"", this.type);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Only the type is restored; subclasses call this first and then read their own keys.
		this.type = Helper.getInt(jsonData, "\"type\"");
	}

	/**
	 * Returns a new list on each call; MINE is included, so mines count as mountains for move cost
	 * and for dirt borders.
	 */
	public static LinkedList<Integer> getMountains() {
		LinkedList<Integer> list = new LinkedList<Integer>();
		list.add(Tile.MOUNTAINS);
		list.add(Tile.MOUNTAINS_2);
		list.add(Tile.VERY_TALL_MOUNTAIN);
		list.add(Tile.MINE);
		return list;
	}

	public boolean isMountain() {
		// Builds the mountain list again on every call.
		return getMountains().contains(this.type);
	}

	public boolean hasRoad() {
		return this.type == ROAD || this.type == WATCHTOWER || this.type == OUTPOST;
	}

	public boolean noDirtBorders() {
		// Owned codes also skip dirt borders, so every player-owned type counts here.
		return this.type == WATER || isMountain() || this.type == WHEAT || this.type == NATURE_NODE || isOwned();
	}

	public boolean isSettlement() {
		// Checks the code alone, so it does not depend on whether this object is a Settlement
		// instance.
		return this.type == WATCHTOWER || this.type == FARM || this.type == ALCHEMIST_LAB || this.type == SUMMONING_TOWER || this.type == BARRACKS || this.type == UNIT_STORE
				|| this.type == WOODCUTTERS_HUT || this.type == QUARRY || this.type == OUTPOST;
	}

	public boolean isTopOverlapping() {
		return isMountain() || this.type == Tile.NATURE_NODE || this.type == Tile.TELEPORTER;
	}

	public int getMoveCost() {
		// Checked in order mountain, forest, road, else 2, e.g. a MINE costs 4 and a WATCHTOWER,
		// which hasRoad counts, costs 1.
		return isMountain() ? 4 : isForest() ? 3 : hasRoad() ? 1 : 2;
	}

	/**
	 * A new list on each call, holding only CAMP.
	 */
	public static Collection<? extends Integer> getNeutralBuildingTileTypes() {
		LinkedList<Integer> list = new LinkedList<Integer>();
		list.add(Tile.CAMP);
		return list;
	}
}
