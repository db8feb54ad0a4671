/*
 * Describes the endless-mode planes, each with a type id, a name, a level limit and a highest
 * level reached that is stored in libGDX Preferences. All ten instances are built once into the
 * static planes map when the class loads. Each constructor reads its saved record, so Gdx.app must
 * exist before Plane is first touched. Endless holds one of these instances and calls switchToNext
 * to cycle through them.
 */
package com.galralix.game.endless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galralix.game.Dungeon;

import java.util.HashMap;
import java.util.Map;

public class Plane {

	public static final int HOME_PLANE = 0;
	public static final int PLANE_OF_VENOM = 1;
	public static final int MOTSUMI = 2;
	public static final int MEDUPA = 3;
	public static final int UBLAS = 4;
	public static final int TRAX = 5;
	public static final int NUADHA = 6;
	public static final int CAPREA = 7;
	public static final int MAPELORIS = 8;
	public static final int LAVENDEA = 9;
	
	public static final String HOME_NAME = "Home";
	public static final String VENOM_NAME = "Venom";
	public static final String MOTSUMI_NAME = "Motsumi";
	public static final String MEDUPA_NAME = "Medupa";
	public static final String UBLAS_NAME = "Ublas";
	public static final String TRAX_NAME = "Trax";
	public static final String NUADHA_NAME = "Nuadha";
	public static final String CAPREA_NAME = "Caprea";
	public static final String MAPELORIS_NAME = "Mapeloris";
	public static final String LAVENDEA_NAME = "Lavendea";
	
	public static final String PREF_LEVEL_REACHED = "highestEndlessLevelReached";
	
	/**
	 * Building this map constructs every plane, and each construction reads Preferences.
	 */
	public static Map<Integer, Plane> planes = initPlanes();

	/**
	 * The default used when no record is saved, and the floor applied on load.
	 */
	int highestLevelReached = 1;
	
	int type;
	String name;
	int levelLimit;
	
	String prefLevelLimitLabel;
	
	final static int VENOM_POISON_DAMAGE = 15;
	
	private static Map<Integer, Plane> initPlanes() {
		Map<Integer, Plane> planes = new HashMap<Integer, Plane>();
		// Limits rise by 100 per plane in declaration order: Home 100, Venom 200, through Lavendea
		// 1000.
		int level = 1;
		planes.put(HOME_PLANE, new Plane(HOME_PLANE, HOME_NAME, 100 * level++));
		planes.put(PLANE_OF_VENOM, new Plane(PLANE_OF_VENOM, VENOM_NAME, 100 * level++));
		planes.put(MOTSUMI, new Plane(MOTSUMI, MOTSUMI_NAME, 100 * level++));
		planes.put(MEDUPA, new Plane(MEDUPA, MEDUPA_NAME, 100 * level++));
		planes.put(UBLAS, new Plane(UBLAS, UBLAS_NAME, 100 * level++));
		planes.put(TRAX, new Plane(TRAX, TRAX_NAME, 100 * level++));
		planes.put(NUADHA, new Plane(NUADHA, NUADHA_NAME, 100 * level++));
		planes.put(CAPREA, new Plane(CAPREA, CAPREA_NAME, 100 * level++));
		planes.put(MAPELORIS, new Plane(MAPELORIS, MAPELORIS_NAME, 100 * level++));
		planes.put(LAVENDEA, new Plane(LAVENDEA, LAVENDEA_NAME, 100 * level++));
		return planes;
	}

	public Plane(int type, String name, int levelLimit) {
		super();
		this.type = type;
		this.name = name;
		this.levelLimit = levelLimit;
		// The record key is per plane name, so renaming a plane loses its saved record.
		prefLevelLimitLabel = PREF_LEVEL_REACHED + name;
		loadHighestLevel();
	}
	
	private void loadHighestLevel() {
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		// A saved value below 1 is raised to 1.
		this.highestLevelReached = Math.max(1, prefs.getInteger(prefLevelLimitLabel, highestLevelReached));
	}
	
	public int getHighestLevelReached() {
		return highestLevelReached;
	}

	public void setHighestLevelReached(int highestLevelReached) {
		this.highestLevelReached = highestLevelReached;
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putInteger(prefLevelLimitLabel, highestLevelReached);
		// Flushing on every call writes the record to storage right away.
		prefs.flush();
	}

	public int getType() {
		return type;
	}
	
	/**
	 * The next plane is offered only once this plane's record passes its own limit; otherwise, and
	 * from Lavendea, the result is Home.
	 */
	public Plane switchToNext() {
		Plane plane = planes.get(HOME_PLANE);
		if (type == HOME_PLANE && highestLevelReached > 100) {
			plane = planes.get(PLANE_OF_VENOM);
		} else if (type == PLANE_OF_VENOM && highestLevelReached > 200) {
			plane = planes.get(MOTSUMI);
		} else if (type == MOTSUMI && highestLevelReached > 300) {
			plane = planes.get(MEDUPA);
		} else if (type == MEDUPA && highestLevelReached > 400) {
			plane = planes.get(UBLAS);
		} else if (type == UBLAS && highestLevelReached > 500) {
			plane = planes.get(TRAX);
		} else if (type == TRAX && highestLevelReached > 600) {
			plane = planes.get(NUADHA);
		} else if (type == NUADHA && highestLevelReached > 700) {
			plane = planes.get(CAPREA);
		} else if (type == CAPREA && highestLevelReached > 800) {
			plane = planes.get(MAPELORIS);
		} else if (type == MAPELORIS && highestLevelReached > 900) {
			plane = planes.get(LAVENDEA);
		} else if (type == MAPELORIS && highestLevelReached > 1000) {
			plane = planes.get(HOME_PLANE);
		}
		return plane;
	}

	public String getName() {
		return name;
	}
	
	public boolean reachedMaxLevel() {
		// Compares the global Dungeon level, not this plane's record: on Home, level 101 counts as
		// past the limit.
		return Dungeon.getInstance().getLevel() > levelLimit;
	}

	public int getLevelLimit() {
		return levelLimit;
	}
}
