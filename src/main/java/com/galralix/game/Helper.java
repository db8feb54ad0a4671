/*
 * Gathers the game's shared static helpers: dice rolls, searches of the dungeon battle grid and
 * the hex world map, HP and mana bars and item grids, mapping mouse input to hex tiles, time and
 * number formatting, per-dimension combat modifiers for endless mode, logging and forgiving JSON
 * readers. Grid and map searches read the Dungeon, World and AI singletons rather than taking the
 * board as a parameter. Static state is shared across calls: two Random generators, the game, an
 * optional logger and a date formatter. setGame must run before the endless-mode modifier methods,
 * and setFormatter before any date is formatted or parsed.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.galralix.game.effect.Effect;
import com.galralix.game.endless.Plane;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every member is static, so the class carries no per-instance state and its fields act as
 * process-wide settings.
 */
public class Helper {
	
	/**
	 * Set by setGame; the endless-mode modifier methods dereference it without a null check.
	 */
	private static WarMageGame game;
	
	/**
	 * Optional sink; debug, info and error forward to it only when it is non-null, and always also
	 * log through Gdx.app.
	 */
	private static Logger logger;
	
	/**
	 * Unseeded generator behind dice(max), shuffle and random tile picks.
	 */
	static Random rand = new Random();
	/**
	 * Replaced by initRandomSeed, so dice(max, true) repeats the same sequence for the same seed.
	 */
	static Random pseudoRand = new Random();
	/**
	 * Full HP bar width in pixels; a bar is drawn at hp / maxHp of it.
	 */
	private static final float BAR_SIZE = 54;
	/**
	 * Grid bounds for isSpotFree: x must lie in 1..9 and y in 2..6, inclusive.
	 */
	private static final int X_MAX = 9;
	private static final int X_MIN = 1;
	private static final int Y_MAX = 6;
	private static final int Y_MIN = 2;
	
	/**
	 * Dice roll from 1 to <max>
	 * @param max
	 * @return
	 */
	public static int dice(int max) {
		// Uses the unseeded generator, so results are not reproducible by seed.
		return dice(max, false);
	}
	
	/**
	 * nextInt(max) yields 0..max-1 and the +1 shifts it to 1..max, so dice(6) gives 1..6; zero or
	 * negative max returns 0 without drawing from either generator.
	 */
	public static int dice(int max, boolean pseudoRandom) {
		if (max > 0) {
			if (pseudoRandom) {
				return pseudoRand.nextInt(max - 1 + 1) + 1;
			} else {
				return rand.nextInt(max - 1 + 1) + 1;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * A new Random with the same seed restarts the same pseudo-random sequence.
	 */
	public static void initRandomSeed(int seed) {
		pseudoRand = new Random(seed);
	}

	/**
	 * Keeps only the angle from shooter to target. Setting both components to speed gives a length
	 * of speed·√2 (about 1.414 for speed 1), and setAngle rotates the vector while keeping that
	 * length.
	 */
	public static Vector2 target(Pos shooterPos, Pos targetPos, float speed) {
		Vector2 shooterCenter = new Vector2();
		Vector2 aim = targetPos.cpy();
		Vector2 owner = shooterPos.cpy();
		float dist = Math.max(aim.len(), 1);
		aim.sub(owner);
		float angle = aim.angle();
		
		aim.y = speed;
		aim.x = speed;
		aim.setAngle(angle);
		
		return aim;
	}
	
	/**
	 * Matches any unit, alive or not, within 0.2 of the target; with several matches the last one
	 * in the list wins, and null means none.
	 */
	public static Unit findUnitAt(Dungeon map, Pos target) {
		Unit result = null;
		
		for (Unit unit : map.getUnits()) {
			if (target.cpy().sub(unit.getPos()).len() < 0.2f) {
				result = unit;
			}
		}
		
		return result;
	}
	
	/**
	 * Each try picks a fresh random tile; the result is the last free one found, or null when none
	 * was free or tries is zero or less.
	 */
	public static Pos pickRandomEmptyTile(int tries) {
		Pos result = null;
		
		for (int i = 0; i < tries; i++) {
			Pos test = pickRandomTile();
			if (isSpotFree(test.getRoundedX(), test.getRoundedY())) {
				result = test;
			}
		}
		
		return result;
	}
	
	/**
	 * dice(8) + 1 gives x in 2..9 and dice(4) + 2 gives y in 3..6, inside the isSpotFree bounds.
	 */
	private static Pos pickRandomTile() {
		int x = dice(8) + 1;
		int y = dice(4) + 2;
		return new Pos(x, y);
	}
	
	/**
	 * Tries to locate a free tile in vicinity of particular <pos> (actually in its direction relative to the player)
	 * Needed for certain effects, otherwise a melee units spawned in middle of AI units may be stuck
	 * @param pos
	 * @param team
	 * @return
	 */
	public static Pos findClosestFreeSpot(Pos pos, Team team) {
		// Scans the 3x3 block around the rounded position and keeps a free cell only when it is
		// strictly closer, so ties go to the first cell visited. For LEFT the scan runs x from
		// right to left, so ties favour the higher x; other teams favour the lower x. Returns null
		// when all nine cells are taken or out of bounds.
		Pos result = null;
		// Larger than any distance inside the 3x3 block, so the first free cell always replaces
		// it.
		double minDistance = 9999;
		
		int rangeX = 1;
		int rangeY = 1;
		
		if (team == Team.LEFT) {
			for (int x = pos.getRoundedX() + rangeX; x >= pos.getRoundedX() - rangeX; x--) {
				for (int y = pos.getRoundedY() - rangeY; y <= pos.getRoundedY() + rangeY; y++) {
					if (isSpotFree(x, y)) {
						double currentDistance = dist(pos, new Pos(x, y));
						if (currentDistance < minDistance) {
							minDistance = currentDistance;
							result = new Pos(x, y);
						}
					}
				}
			}
		} else {
			for (int x = pos.getRoundedX() - rangeX; x <= pos.getRoundedX() + rangeX; x++) {
				for (int y = pos.getRoundedY() - rangeY; y <= pos.getRoundedY() + rangeY; y++) {
					if (isSpotFree(x, y)) {
						double currentDistance = dist(pos, new Pos(x, y));
						if (currentDistance < minDistance) {
							minDistance = currentDistance;
							result = new Pos(x, y);
						}
					}
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Euclidean distance; the copy keeps pos1 unchanged.
	 */
	public static double dist(Pos pos1, Pos pos2) {
		return pos1.cpy().sub(pos2).len();
	}
	
	/**
	 * A cell is free only if it lies inside the bounds, no living unit stands on it or is moving
	 * to it, and no effect of type 3 or 6 targets it. Out-of-bounds cells still run the loops, but
	 * the result stays false.
	 */
	private static boolean isSpotFree(int x, int y) {
		boolean result = true;
		
		if (x < X_MIN || x > X_MAX) {
			result = false;
		} else if (y < Y_MIN || y > Y_MAX) {
			result = false;
		}
		
		for (Unit unit : Dungeon.getInstance().getUnits()) {
			if (unit.getPos().getRoundedX() == x && unit.getPos().getRoundedY() == y && unit.isAlive()) {
				result = false;
			}
			// Counting a unit's move target as taken stops two units from choosing the same
			// destination before either has arrived.
			if (Math.round(unit.getMoveTo().x) == x && Math.round(unit.getMoveTo().y) == y && unit.isAlive()) {
				result = false;
			}
		}
		for (Effect e : Dungeon.getInstance().getEffects()) {
			if (e.getTarget() != null) {
				// Only these two effect types reserve their target cell; effects of other types do
				// not block it.
				if (e.getType() == 6 || e.getType() == 3) {
					if (x == Math.round(e.getTarget().x) && y == Math.round(e.getTarget().y)) {
						result = false;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Hits every living unit strictly closer than range to pos with no team check, so allies and
	 * the caster are hit when inside the radius.
	 */
	public static void AOE(Unit caster, Pos pos, float range, int damage) {
		for (Unit unit : Dungeon.getInstance().getUnits()) {
			if (pos.cpy().sub(unit.getPos()).len() < range && unit.isAlive()) {
				unit.hit(caster, damage);
			}
		}
	}
	
	/**
	 * Walks the 4x4 formation and calls setXY(i, j) on each unit before drawing, so each unit's
	 * position is overwritten with its slot indices.
	 */
	public static void renderUnitBars(Loader loader, SpriteBatch guiBatch, OrthographicCamera cam, Squad squad, boolean inDungeon) {
		Gdx.gl20.glLineWidth(2);
		
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				Unit unit = squad.getFormation()[i][j];
				
				if (unit != null) {
					unit.setXY(i, j);
					// For example, hp 30 of maxHp 60 gives 0.5 × 54 = 27 pixels.
					float barLength = (float)unit.getHp() / (float)unit.getMaxHp() * BAR_SIZE;
					
					int xOff = 0;
					// Squads of Team.NONE are drawn one slot further right.
					if (squad.getTeam() == Team.NONE) xOff = 1;
					
					// A bar is drawn only for damaged, living units with a position; units at full
					// health get none.
					if (unit.getPos() != null && unit.getHp() != unit.getMaxHp() && unit.isAlive()) {
						renderBar(loader, guiBatch, unit, barLength, Color.GREEN, inDungeon ? 0 : 0.1f + xOff, inDungeon ? 0.4f : 3.05f, inDungeon);
					}
					// Mana bars
					if (inDungeon && unit.getPos() != null && unit.getMana() != unit.getMaxMana() && unit.isAlive()) {
						// Mana bars here scale to 0.8 rather than BAR_SIZE.
						barLength = (float)unit.getMana() / (float)unit.getMaxMana() * 0.8f;
						renderBar(loader, guiBatch, unit, barLength, new Color(0.5f, 0.5f, 1.0f, 0f), 0, 0.65f, inDungeon);
					}
				}
			}
		}
	}
	
	/**
	 * Dividing by max(hp, maxHp) caps the bar at BAR_SIZE when hp goes above maxHp: hp 80 of maxHp
	 * 60 gives 54 pixels, not 72.
	 */
	public static void renderUnitBars(Loader loader, SpriteBatch guiBatch, OrthographicCamera cam, List<Unit> units, boolean inDungeon, float xoff, float yoff) {
		// Unit HP bars
		for (Unit unit : units) {
			int maxVal = Math.max(unit.getHp(), unit.getMaxHp());
			float barLength = (float)unit.getHp() / (float)maxVal * BAR_SIZE;
			if (unit.getPos() != null && unit.getHp() != unit.getMaxHp() && unit.isAlive()) {
				renderBar(loader, guiBatch, unit, barLength, Color.GREEN, xoff - 0.1f, inDungeon ? -0.05f : 2.9f + yoff, inDungeon);
			}
			// Mana bars
			if (inDungeon && unit.getPos() != null && unit.getMana() != unit.getMaxMana() && unit.isAlive()
					&& unit.getType() != UnitType.BLOB) {
				barLength = (float)unit.getMana() / (float)unit.getMaxMana() * BAR_SIZE;
				renderBar(loader, guiBatch, unit, barLength, new Color(0.5f, 0.5f, 1.0f, 0f), xoff - 0.1f, -0.1f + yoff, inDungeon);
			}
		}		
	}
	
	/**
	 * Converts the unit's grid position to pixels and draws a background strip (texture 194) with
	 * a 2-pixel-high fill on top. The colour is compared by identity, so only the Color.GREEN
	 * constant selects the HP texture (195); any other Color instance, as the mana callers pass,
	 * selects texture 196.
	 */
	private static void renderBar(Loader loader, SpriteBatch batch, Unit unit, float barLength, Color color, float offX, float offY, boolean inDungeon) {
		if (inDungeon) {
			// Dungeon tiles are 80 pixels, or 160 in the 1600-wide layout, which also moves both
			// offsets 40 pixels further down and left.
			int tileSize = 80;
			float X_OFF = -73;
			float Y_OFF = -40;
			if (getScreenWidth() == 1600) {
				tileSize = 160;
				X_OFF -= 40;
				Y_OFF -= 40;
			}
			
			// For example, x 3 at 800 wide gives 3 × 80 − 73 = 167 pixels.
			float x = unit.getPos().getX() * tileSize;
			float y = unit.getPos().getY() * tileSize;
			if (color == Color.GREEN) {
				batch.draw(loader.lazyFetch(194), x + X_OFF, y + Y_OFF);
				batch.draw(loader.lazyFetch(195), x + 1 + X_OFF, y + 1 + Y_OFF, barLength, 2);
			} else {
				// Mana bars sit 3 pixels below where the HP bar would go.
				batch.draw(loader.lazyFetch(194), x + X_OFF, y + Y_OFF - 3);
				batch.draw(loader.lazyFetch(196), x + 1 + X_OFF, y + 1 + Y_OFF - 3, barLength, 2);
			}
		} else {
			float X_OFF = 23;
			float Y_OFF = 175;
			// Outside the dungeon, NONE and RIGHT squads are drawn on the right half, 452 pixels
			// over, or 904 at 1600 wide.
			if (unit.getTeam() == Team.NONE || unit.getTeam() == Team.RIGHT) {
				X_OFF += 452;
				if (getScreenWidth() == 1600) X_OFF += 452;
			}
			if (getScreenWidth() == 1600) {
				X_OFF += 32;
				Y_OFF += 170;
			}
			
			// 64 pixels per grid unit scaled by width / 800: 64 at 800 wide and 128 at 1600.
			float x = unit.getPos().getX() * 64f * getScreenWidth() / 800f;
			float y = unit.getPos().getY() * 64f * getScreenWidth() / 800f;
			batch.draw(loader.lazyFetch(194), x + X_OFF, y + Y_OFF);
			if (color == Color.GREEN) {
				batch.draw(loader.lazyFetch(195), x + 1 + X_OFF, y + 1 + Y_OFF, barLength, 2);
			} else {
				batch.draw(loader.lazyFetch(196), x + 1 + X_OFF, y + 1 + Y_OFF, barLength, 2);
			}			
		}
	}
	
	/**
	 * Lays items out left to right on a 65-pixel pitch, wrapping after columnCnt items and moving
	 * each new row 65 pixels down. With columnCnt 3, the fourth item lands at x = 70 + xOff, y =
	 * yOff + 250. The count is drawn only for stacks larger than one.
	 */
	public static void drawItems(Loader loader, SpriteBatch batch, BitmapFont font, GlyphLayout layout, 
			ItemBag itemBag, int xOff, int yOff, int columnCnt) {
		int cnt = 0;
		int w = 65;
		int row = 0;
		for (Item item : itemBag) {
			Item.drawItem(batch, loader, item.getType(), w * cnt + 70 + xOff, yOff + 315 - row * 65);
			if (item.getQuantity() > 1) {
				layout.setText(font, "" + item.getQuantity());
				font.draw(batch, layout, w * cnt + 95 + xOff, yOff + 322 - row * 65);
			}
			cnt++;
			if (cnt >= columnCnt) {
				cnt = 0; row++;
			}
		}
	}
	
	/**
	 * Tests the 19 cells of a radius-2 hex neighbourhood column by column (3 + 4 + 5 + 4 + 3, the
	 * centre included): column x+2 rows y..y-2, x+1 rows y+1..y-2, x rows y+2..y-2, x-1 rows
	 * y+2..y-1, x-2 rows y+2..y. True if any cell has the map tile or a settlement of tileType.
	 */
	public static boolean findTileWithin2(List<Settlement> settlements, int tileType, Pos selectedHex) {
		boolean found = false;
		int x = selectedHex.getRoundedX();
		int y = selectedHex.getRoundedY();
		
		for (int i = 0; i <= 2; i++) {
			if (checkPlayerGuards(settlements, tileType, x + 2, y - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 3; i++) {
			if (checkPlayerGuards(settlements, tileType, x + 1, y + 1 - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 4; i++) {
			if (checkPlayerGuards(settlements, tileType, x, y + 2 - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 3; i++) {
			if (checkPlayerGuards(settlements, tileType, x - 1, y + 2 - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 2; i++) {
			if (checkPlayerGuards(settlements, tileType, x - 2, y + 2 - i)) {
				found = true;
			}
		}
		
		return found;
	}
	
	/**
	 * Counts settlements of the given type whose hex distance to center is at most range; range 0
	 * counts only those on center itself.
	 */
	public static int countSettlementWithinRange(List<Settlement> settlements, int tileType, Pos center, int range) {
		int count = 0;
		for (Settlement settlement : settlements) {
			if (tileType == settlement.getType()) {
				if (settlement.getPos().hexDistance(center) <= range) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Counts over the 7 cells of the radius-1 neighbourhood in this column layout: x+1 rows y and
	 * y-1, x rows y+1..y-1, x-1 rows y+1 and y. A cell adds at most one even when both its tile
	 * and a settlement match.
	 */
	public static int findTileClose(List<Settlement> settlements, int tileType, int x, int y) {
		int cnt = 0;
		for (int i = 0; i <= 1; i++) {
			if (checkPlayerGuards(settlements, tileType, x + 1, y + 0 - i)) {
				cnt++;
			}
		}
		for (int i = 0; i <= 2; i++) {
			if (checkPlayerGuards(settlements, tileType, x, y + 1 - i)) {
				cnt++;
			}
		}
		for (int i = 0; i <= 1; i++) {
			if (checkPlayerGuards(settlements, tileType, x - 1, y + 1 - i)) {
				cnt++;
			}
		}

		return cnt;
	}
	
	/**
	 * Same 7 cells as findTileClose; true if any of them is owned or has tile type 16.
	 */
	public static boolean findOwnedTileClose(List<Settlement> settlements, int x, int y) {
		boolean found = false;
		for (int i = 0; i <= 1; i++) {
			if (checkOwnedTile(settlements, x + 1, y + 0 - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 2; i++) {
			if (checkOwnedTile(settlements, x, y + 1 - i)) {
				found = true;
			}
		}
		for (int i = 0; i <= 1; i++) {
			if (checkOwnedTile(settlements, x - 1, y + 1 - i)) {
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * Both checks skip x or y of 0 or below before indexing the tile array; a cell that is owned
	 * and of type 16 still yields just true.
	 */
	private static boolean checkOwnedTile(List<Settlement> settlements, int x, int y) {
		boolean found = false;
		
		if (x > 0 && y > 0 && World.getInstance().getTiles()[x][y].isOwned()) {
			found = true;
		}
		if (x > 0 && y > 0 && World.getInstance().getTiles()[x][y].getType() == 16) {
			found = true;
		}
		
		return found;
	}
	
	/**
	 * Matches when the map tile at (x, y) has tileType, or when any settlement whose rounded
	 * position is (x, y) has that type. The settlement loop runs even when the coordinates failed
	 * the map bounds guard.
	 */
	private static boolean checkPlayerGuards(List<Settlement> settlements, int tileType, int x, int y) {
		boolean found = false;
		
		if (x > 0 && y > 0 && World.getInstance().getTiles()[x][y].getType() == tileType) {
			found = true;
		}
		
		for (Settlement s : settlements) {
			Pos p = s.getPos();
			if (p.getRoundedX() == x && p.getRoundedY() == y) {
				if (s.getType() == tileType) {
					found = true;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Searches the same 7 cells as findTileClose, and each loop condition stops the search once a
	 * squad is found, so the x+1 column is checked first and the earliest match wins.
	 */
	public static Squad findPlayersGuardsClose(Collection<Squad> squads, int x, int y) {
		Squad found = null;
		for (int i = 0; i <= 1 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x + 1, y + 0 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 2 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x, y + 1 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 1 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x - 1, y + 1 - i);
			if (squad != null) {
				found = squad;
			}
		}
		return found;
	}
	
	/**
	 * Same search order as findPlayersGuardsClose, but looks for Team.NONE squads.
	 */
	public static Squad findEnemiesClose(List<Squad> squads, int x, int y) {
		Squad found = null;
		for (int i = 0; i <= 1 && found == null; i++) {
			Squad squad = checkEnemies(squads, x + 1, y + 0 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 2 && found == null; i++) {
			Squad squad = checkEnemies(squads, x, y + 1 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 1 && found == null; i++) {
			Squad squad = checkEnemies(squads, x - 1, y + 1 - i);
			if (squad != null) {
				found = squad;
			}
		}
		return found;		
	}
	
	/**
	 * Same 19-cell, column-by-column order as findTileWithin2, stopping at the first player squad
	 * found.
	 */
	public static Squad findPlayersGuardsWithin2(Collection<Squad> squads, int x, int y) {
		Squad found = null;
		for (int i = 0; i <= 2 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x + 2, y - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 3 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x + 1, y + 1 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 4 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x, y + 2 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 3 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x - 1, y + 2 - i);
			if (squad != null) {
				found = squad;
			}
		}
		for (int i = 0; i <= 2 && found == null; i++) {
			Squad squad = checkPlayerGuards(squads, x - 2, y + 2 - i);
			if (squad != null) {
				found = squad;
			}
		}
		return found;
	}
	
	/**
	 * Returns a PLAYER squad with at least one member on the cell; if several qualify, the last in
	 * iteration order wins.
	 */
	private static Squad checkPlayerGuards(Collection<Squad> squads, int x, int y) {
		Squad res = null;
		for (Squad squad : squads) {
			if (x == squad.getPos().getRoundedX() && y == squad.getPos().getRoundedY()) {		
				if (squad.getTeam() == Team.PLAYER) {
					if (x == squad.getPos().getRoundedX() && y == squad.getPos().getRoundedY()) {
						if (squad.getHeadCount() > 0) {
							res = squad;
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Same rules as the player overload, but for Team.NONE squads.
	 */
	private static Squad checkEnemies(Collection<Squad> squads, int x, int y) {
		Squad res = null;
		for (Squad squad : squads) {
			if (x == squad.getPos().getRoundedX() && y == squad.getPos().getRoundedY()) {		
				if (squad.getTeam() == Team.NONE) {
					if (x == squad.getPos().getRoundedX() && y == squad.getPos().getRoundedY()) {
						if (squad.getHeadCount() > 0) {
							res = squad;
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Finds a living enemy orthogonally adjacent by rounded coordinates; when several qualify, the
	 * last in the list wins. The first pass runs only for a unit that is not a BARRICADE, and the
	 * second only for a BARRICADE when the first found nothing. onlyNonBlobbed skips enemies being
	 * engulfed; nonBlob tests the searching unit's own type, so a BLOB finds nothing when it is
	 * set.
	 */
	public static Unit findEnemyNear(Unit unit, boolean onlyNonBlobbed, boolean nonBlob) {
		Unit result = null;
		for (Unit enemy : Dungeon.getInstance().getUnits()) {
			if (enemy.isEnemy(unit) && enemy.isAlive() && unit.getType() != UnitType.BARRICADE) {
				if (!onlyNonBlobbed || enemy.blobEngulfing() == null) {
					if (!nonBlob || unit.getType() != UnitType.BLOB) {
						// The four tests cover the unit being one cell right, left, above or below
						// the enemy: unit (3,2) and enemy (2,2) match the first.
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) + 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) - 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) + 1) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) - 1) {
							result = enemy;
						}						
					}
				}
			}
		}
		
		// The barricade pass ignores the nonBlob flag.
		if (result == null) {
			for (Unit enemy : Dungeon.getInstance().getUnits()) {
				if (enemy.isEnemy(unit) && enemy.isAlive() && unit.getType() == UnitType.BARRICADE) {
					if (!onlyNonBlobbed || enemy.blobEngulfing() == null) {
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) + 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) - 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) + 1) {
							result = enemy;
						}
						if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) - 1) {
							result = enemy;
						}						
					}
				}
			}			
		}
		return result;
	}
	
	/**
	 * Collects every enemy in the four orthogonal cells, in dungeon list order; the list stays
	 * empty when the searching unit itself is dead.
	 */
	public static LinkedList<Unit> findEnemiesNear(Unit unit) {
		LinkedList<Unit> result = new LinkedList<Unit>();
		for (Unit enemy : Dungeon.getInstance().getUnits()) {
			if (unit.isAlive()) {
				if (enemy.isEnemy(unit)) {
					if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) + 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
						result.add(enemy);
					}
					if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) - 1 && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y)) {
						result.add(enemy);
					}
					if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) + 1) {
						result.add(enemy);
					}
					if (Math.round(unit.getPos().x) == Math.round(enemy.getPos().x) && Math.round(unit.getPos().y) == Math.round(enemy.getPos().y) - 1) {
						result.add(enemy);
					}					
				}
			}
		}
		return result;
	}
	
	/**
	 * Produces H:MM:SS with unpadded hours and a leading minus for negative input: 3723000 ms
	 * gives 1, 2 and 3, that is "1:02:03".
	 */
	public static String formatMillis(long val) {
	    StringBuilder buf = new StringBuilder(20);
	    String sgn = "";

	    if (val < 0) {
	        sgn = "-";
	        val = Math.abs(val);
	    }

	    append(buf, sgn, 0, (val / 3600000)); 
	    append(buf, ":", 2, ((val % 3600000) / 60000));
	    append(buf, ":", 2, ((val % 60000) / 1000));
	    
	    return buf.toString();
	}
	
	/**
	 * Pads val with zeros to dgt digits. pad starts at dgt-1 and drops once per extra digit of
	 * val, so with dgt 2 the value 2 becomes "02" and 45 stays "45"; a dgt of 0 or 1 adds no
	 * padding.
	 */
	private static void append(StringBuilder tgt, String pfx, int dgt, long val) {
	    tgt.append(pfx);
	    if (dgt > 1) {
	        int pad = (dgt - 1);
	        for (long xa = val;xa > 9 && pad > 0;pad--) {
	            xa /= 10;
	        }
	        for (int xa = 0;xa < pad;xa++) {
	            tgt.append('0');
	        }
	    }
	    tgt.append(val);
	}	
	
	/**
	 * In endless mode the image follows the dimension's plane type; otherwise it follows the world
	 * tile under the enemy squad. The default 334 stays only for a plane type outside 1..9 or a
	 * missing tile; unlisted tile types fall to 149, like types 1 and 16.
	 */
	public static int getBackgroundImage(WarMageGame game, Squad enemySquad) {
		int res = 334; // default
		if (game.getEndless() != null) {
			Plane plane = game.getEndless().getDimension();
			if (plane.getType() == 1) {
				res = 148;
			} else if (plane.getType() == 2) {
				res = 150;
			} else if (plane.getType() == 3) {
				res = 145;
			} else if (plane.getType() == 4) {
				res = 263;
			} else if (plane.getType() == 5) {
				res = 149;
			} else if (plane.getType() == 6) {
				res = 149;
			} else if (plane.getType() == 7) {
				res = 147;
			} else if (plane.getType() == 8) {
				res = 151;
			} else if (plane.getType() == 9) {
				res = 146;
			}
		} else {
			int x = enemySquad.getPos().getRoundedX();
			int y = enemySquad.getPos().getRoundedY();
			Tile tile = World.getInstance().getTile(new Pos(x, y));
			if (tile != null){
				switch(tile.getType()) {
					case 1:
					case 16:
						res = 149; break;
					case 2:
					case 5:
					case 6:
					case 13:
					case 15:
					case 44:
						res = 145; break;
					case 3:
						res = 148; break;
					case 7:
					case 11:
					case 12:
					case 14:
						res = 150; break;
					case 9:
						res = 151; break;
					default:
						res = 149; break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Removes the left gutter, then rescales to the 800- or 1600-wide logical width, but only when
	 * the window is larger than 800x480 in both directions.
	 */
	public static int getMouseX(Viewport viewport) {
		int x = Gdx.input.getX() - viewport.getLeftGutterWidth();
		int screenWidth = getScreenWidth() == 1600 ? 1600 : 800;
		if (Gdx.app.getGraphics().getWidth() > 800 && Gdx.app.getGraphics().getHeight() > 480) {
			x = x * screenWidth / viewport.getScreenWidth();
		}
		return x;
	}

	/**
	 * Always rescales, dividing by the window height minus both gutters: at 800 wide with a
	 * 960-high window and no gutters, y 600 becomes 300.
	 */
	public static int getMouseY(Viewport viewport) {
		int y = Gdx.input.getY() - viewport.getTopGutterHeight();
		int screenheight = getScreenWidth() == 1600 ? 960 : 480;
		y = (int)((float)y * screenheight / (Gdx.app.getGraphics().getHeight() - viewport.getTopGutterHeight() * 2));
		return y;
	}
	
	/**
	 * Turns a logical screen point into hex indices. The x offset is divided by the 54-pixel
	 * column width, y is shifted half a 72-pixel row per column, and the remainders decide whether
	 * the point lies past a slanted edge of the cell. Fixed offsets then move the result into map
	 * coordinates.
	 */
	public static Pos getHexClick(int x, int y) {
		int i = y + 7200;
		float corr = 12.917f + (4521 - i) * 21.533f / 1765.0f;
		int mouseX = x - 18 - 400;
		int mouseY = (int)(i - corr) + 22 + 200;
		int w = 54;
		int h = 72;
		int tx = mouseX / w;
		int rx = mouseX % w;
		mouseY = mouseY + tx * h / 2;
		int ty = -mouseY / h;
		int ry = mouseY % h;
		rx = w - rx;
		ry = ry - h / 2;
		// A point beyond a slanted edge belongs to the next column, one row up in this branch and
		// on the same row in the next.
		if (ry * h / 2 > rx * h) {
			tx = tx + 1; ty = ty - 1;
		}
		if (ry * h / 2 < -rx * h) {
			tx = tx + 1;
		}
		ty += 16;
		ty += 100;
		return new Pos(tx, ty);
	}
	
	
	/**
	 * The same slanted-edge test in camera units, with a 0.75 column pitch and a 1.0 row height.
	 * Nothing is truncated here, so the returned position is fractional.
	 */
	public static Pos getCamHexPos(float x, float y) {
		float mouseX = x;
		float mouseY = y;
		float cw = 0.25f;
		float h = 1.0f;
		float tw = 0.5f;
		float tx = mouseX / (cw + tw);
		float rx = mouseX % (cw + tw);
		mouseY = mouseY - tx * h / 2.0f;
		float ty = mouseY / h;
		float ry = mouseY % h;
		rx = cw + tw - rx;
		ry = ry - h / 2.0f;
		if (2.0f * cw * ry > rx * h) {
			tx = tx + 1.0f; ty = ty - 1.0f;
		}
		if (2.0f * cw * ry < -rx * h) {
			tx = tx + 1.0f;
		}
		tx = tx - 10;
		ty = ty + 4;
		return new Pos(tx, ty);
	}
	
	/**
	 * Hours wrap at 24, so whole days are dropped: 90061000 ms (1 day, 1 h, 1 min, 1 s) gives
	 * "01:01:01"; noHours gives "01:01".
	 */
	public static String formatTime(long timeRemaining, boolean noHours) {
	    long diffSeconds = timeRemaining / 1000 % 60;
	    long diffMinutes = timeRemaining / (60 * 1000) % 60;
	    long diffHours = timeRemaining / (60 * 60 * 1000) % 24;
	    
	    return (noHours == false ? formatTime(diffHours) + ":" : "") + formatTime(diffMinutes) + ":" + formatTime(diffSeconds);
	}
	
	/**
	 * Values 0..9 get a leading zero, so 7 becomes "07".
	 */
	private static String formatTime(Long value) {
		String res;
		if (value > 9) {
			res = value.toString();
		} else {
			res = "0" + value.toString();
		}
		return res;
	}
	
	public static Date getFutureDate(int hours, int minutes, int seconds) {
		Date date = new Date();
		// The L suffixes make each product a long, so large hour counts do not overflow int
		// arithmetic.
		date.setTime(new Date().getTime() + hours * 3600000L + minutes * 60000L + seconds * 1000L);
		return date;
	}
	
	/**
	 * Counts tiles of type 23 at hex distance one from the settlement, excluding its own cell, by
	 * scanning the whole 100x100 map. The count is multiplied by efficiency: one per assigned unit
	 * plus one more for each with skill 14. Three fields and two units, one skilled, give 3 × 3 =
	 * 9; no assigned units gives 0.
	 */
	public static int getWheatProduction(Settlement s) {
		Pos current = new Pos();
		int wheatFields = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				current.set(x, y);
				if (World.getInstance().getTile(current).getType() == 23) {
					if (current.isHexDistanceOne(s.getPos())) {
						if (!current.collide(s.getPos())) {
							wheatFields++;							
						}
					}
				}
			}
		}
		int efficiency = s.getAssignedUnits().size();
		for (Unit unit : s.getAssignedUnits()) {
			if (unit.hasSkill(14)) {
				efficiency++;
			}
		}
		
		return wheatFields * efficiency;
	}
	
	public static void playSound(Loader loader, int soundID) {
		// Plays at the configured volume unscaled.
		playSound(loader, soundID, 1.0f);
	}
	
	public static void playSound(Loader loader, int soundID, float volumeFactor) {
		// The configured volume 0..100 is mapped to 0..1 and multiplied by volumeFactor. A null
		// loader or missing sound plays nothing.
		float volume = Config.getSoundVolume() / 100.0f;
		if (loader != null && loader.soundFetch(soundID) != null) {
			loader.soundFetch(soundID).play(volume  * volumeFactor);
		}
	}
	
	/**
	 * Takes the mouse x shifted by 30 and minus the gutter. In the 1600 layout it subtracts 400
	 * without rescaling; otherwise it rescales as getMouseX does. It then moves 72 pixels per tile
	 * the camera sits away from column 6: camPos.x 7 gives x + 72.
	 */
	public static int getXForHexDetection(Viewport viewport, Pos camPos) {
		int x = Gdx.input.getX() + 30 - viewport.getLeftGutterWidth();
		
		if (getScreenWidth() == 1600) {
			x = x - 400;
		} else {
			int myScreenWidth = 800;
			if (Gdx.app.getGraphics().getWidth() > 800 && Gdx.app.getGraphics().getHeight() > 480) {
				x = x * myScreenWidth / viewport.getScreenWidth();
			}
		}
		
		float xOffset = 6.0f - camPos.x;
		return (int)(x - 72.0f * xOffset);
	}
	
	/**
	 * Mirrors getXForHexDetection vertically, with 240 as the 1600-layout shift and row 5 as the
	 * neutral camera row; camPos.y 5 adds nothing.
	 */
	public static int getYForHexDetection(Viewport viewport, Pos camPos) {
		int y = Gdx.input.getY() - viewport.getTopGutterHeight();
		if (getScreenWidth() == 1600) {
			y = y - 240;
		} else {
			int myScreenHeight = 480;
			y = (int)((float)y * myScreenHeight / (Gdx.app.getGraphics().getHeight() - viewport.getTopGutterHeight() * 2));
		}
		
		float yOffset = 5.0f - camPos.y;
		return (int)(y + 72.0f * yOffset);
	}
	
	/**
	 * Tests the six hex neighbours in this layout: (±1, 0), (0, ±1), (-1, +1) and (+1, -1).
	 * Indices are not bounds-checked, so x and y must be at least one cell inside the array.
	 */
	public static boolean touchesTile(Tile[][] tiles, int x, int y, int type) {
		boolean res = false;
		if (tiles[x + 1][y].getType() == type) res = true;
		if (tiles[x - 1][y].getType() == type) res = true;
		if (tiles[x][y + 1].getType() == type) res = true;
		if (tiles[x][y - 1].getType() == type) res = true;
		if (tiles[x - 1][y + 1].getType() == type) res = true;
		if (tiles[x + 1][y - 1].getType() == type) res = true;
		
		return res;
	}
	
	/**
	 * Returns TRUE if there are AI units close to a player squad
	 * @param squad
	 * @return
	 */
	public static boolean checkIfAIAttacks(Squad squad) {		
		// Short-circuit evaluation makes sure the AI and its main squad exist before they are
		// used; the result is true only while the base stands, the main squad has living members
		// and it is within one hex of the given squad.
		boolean result = AI.getInstance() != null && AI.getInstance().getMainSquad() != null 
				&& AI.getInstance().isBaseDestroyed() == false 
				&& AI.getInstance().getMainSquad().isAllDead() == false
				&& squad.getPos().hexDistance(AI.getInstance().getMainSquad().getPos()) <= 1;		
		return result;		
	}	
    
	/**
	 * Must be set through setFormatter before formatDate or parseDate receive a non-null value.
	 */
	private static DateFormatter formatter;
	
    public static String formatDate(Date date) {
        return date == null ? null : formatter.formatDate(date);
    }
    
    /**
     * A null or empty string returns null without touching the formatter.
     */
    public static Date parseDate(String string) {
        return string == null || string.isEmpty() ? null : formatter.parseDate(string);
    }
    
    private static Scanner scanner = new Scanner();
    
    /**
     * Parses a fixed expiry through the formatter and compares it with the current time in
     * milliseconds, logging each value through info and to standard output; it needs the formatter
     * set first.
     */
    public static boolean eventNogardExpired() {
    	Date eventExpires = parseDate("18-05-31 23-59-59");
    	boolean result = new Date().getTime() > eventExpires.getTime();
    	info("Helper", "eventNogardExpired now: " + new Date().toString());
    	info("Helper", "eventNogardExpired expires: " + eventExpires.toString());
    	info("Helper", "eventNogardExpired result: " + result);
    	System.out.println("Helper eventNogardExpired now: " + new Date().toString());
    	System.out.println("Helper eventNogardExpired expires: " + eventExpires.toString());
    	System.out.println("Helper eventNogardExpired result: " + result);
    	return result;
    }
    
    /**
     * Returns +x or -x for positive and negative value, empty text for 0
     * @param value
     * @return
     */
    public static String bonusText(int value) {
		// For example, 3 gives "+3", -2 gives "-2" and 0 gives "".
		return value == 0 ? "" : value > 0 ? "+" + value : "" + value;
    }
    
    public static String bonusTextPercent(int value) {
		// Each point counts as 5 percent: 3 gives "+15%" and -2 gives "-10%".
		return value == 0 ? "" : value > 0 ? "+" + value * 5 + "%" : value*5 + "%";
    }
    
    /**
     * Registers a fresh animation under the unit's type in the brown or the green map, chosen by
     * team; put replaces any existing entry. Bat summoners and lizardman shamans also register BAT
     * or BLOB in the same map, so the creature they summon has an entry as well.
     */
    public static void addToAnimMap(Unit unit, Map<UnitType, SCAnim> brownAnimMap, Map<UnitType, SCAnim> greenAnimMap) {
    	SCAnim newAnim = new SCAnim(unit.getType(), unit.getTeam());
		if (unit.getTeam().isBrown()) {
			brownAnimMap.put(unit.getType(), newAnim);
			System.out.println(unit.getNiceName() + "ADDED TO BROWN");
		} else {
			greenAnimMap.put(unit.getType(), newAnim);
			System.out.println(unit.getNiceName() + "ADDED TO GREEN");
		}
		
		if (unit.getType() == UnitType.BAT_SUMMONER) {
			SCAnim batAnim = new SCAnim(UnitType.BAT, unit.getTeam());
			if (unit.getTeam().isBrown()) {
    			brownAnimMap.put(UnitType.BAT, batAnim);
    		} else {
    			greenAnimMap.put(UnitType.BAT, batAnim);
    		}
		}
		
		if (unit.getType() == UnitType.LIZARDMAN_SHAMAN) {
			SCAnim blobAnim = new SCAnim(UnitType.BLOB, unit.getTeam());
			if (unit.getTeam().isBrown()) {
    			brownAnimMap.put(UnitType.BLOB, blobAnim);
    		} else {
    			greenAnimMap.put(UnitType.BLOB, blobAnim);
    		}
		}    	
    }
    
    /**
     * Scales the frame delta by game speed over 10: speed 10 leaves it unchanged and speed 20
     * doubles it.
     */
    public static float applyGameSpeed(float deltaTime) {
    	Config.getInstance();
    	return Config.getGameSpeed() * deltaTime / 10.0f;
    }
    
    public static int getScreenWidth() {
    	// Only a window exactly 1600 wide counts as the large layout; every other width maps to
    	// 800.
    	return Gdx.graphics.getWidth() == 1600 ? 1600 : 800;
    }
    
    public static int getScreenHeight() {
    	// Derived from the width, not the real height: 960 when 1600 wide, otherwise 480.
    	return Gdx.graphics.getWidth() == 1600 ? 960 : 480;
    }
    
    public static DateFormatter getFormatter() {
		return formatter;
	}

	public static void setFormatter(DateFormatter formatter) {
		Helper.formatter = formatter;
	}
	
	/**
	 * Use incremental numbers format, like 12345 = 12K, 1234567 = 1235K
	 * @param value
	 * @return
	 */
    public static String incremental(double value) {
    	// Each threshold is ten times its divisor, so a suffix appears only above ten of that
    	// unit: 12345 becomes 12.345, rounded to "12K", while 9999 stays "9999". Rounding uses
    	// Math.round.
    	double displayed = value;
    	String unit = "";
    	if (value > 10000000000000000000.0) {
    		displayed = value / 1000000000000000000.0;
    		unit = "Z";
    	} else if (value > 10000000000000000.0) {
    		displayed = value / 1000000000000000.0;
    		unit = "E";
    	} else if (value > 10000000000000.0) {
    		displayed = value / 1000000000000.0;
    		unit = "P";
    	} else if (value > 10000000000.0) {
    		displayed = value / 1000000000.0;
    		unit = "T";
    	} else if (value > 10000000000.0) {
    		displayed = value / 1000000000.0;
    		unit = "G";
    	} else if (value > 10000000.0) {
    		displayed = value / 1000000.0;
    		unit = "M";
    	} else if (value > 10000.0) {
    		displayed = value / 1000.0;
    		unit = "K";
    	}
    	return "" + Math.round(displayed) + unit;
    }
    
    /**
     * In-place Fisher–Yates: each index swaps with a random index from itself to the end, and the
     * same list is returned; an empty list is left unchanged.
     */
    public static <E> List<E> shuffle(List<E> list) {
    	for (int index = 0; index < list.size(); index++) {
    		Collections.swap(list, index, index + rand.nextInt(list.size() - index));
		}
		return list;
	}
    
    public static void setGame(WarMageGame warMageGame) {
    	game = warMageGame;
    }
    
    /**
     * Writes the message to the logger when one is set; the tag goes only to Gdx.app.
     */
    public static void debug(String tag, String message) {
    	if (logger != null) {
    		logger.debug(message);
    	}
    	Gdx.app.debug(tag, message);
    }
    
    /**
     * In endless dimension type 2, the caster's current mana is added as a bonus; otherwise, or
     * with a null caster, the bonus is 0.
     */
    public static int getEnvironmentMagicBonus(Unit caster) {
    	int res = 0;
    	if (game.getEndless() != null && caster != null) {
    		if (game.getEndless().getDimension().getType() == 2) {
    			res += caster.getMana();
    		}
    	}
    	return res;
    }
    
    /**
     * Summoned units gain 3 in endless dimension type 3; all others gain nothing.
     */
    public static int getApBonus(Unit unit) {    	
    	int res = 0;
    	
    	if (game.getEndless() != null) {    		
			if (unit.isSummoned()) {
	    		if (game.getEndless().getDimension().getType() == 3) {
	    			res += 3;
	    		}
			}
    	}
    	return res;
    }
    
    /**
     * In endless dimension type 4 a dying unit adds a fire arrow with itself as both source and
     * target.
     */
    public static void explodeUponDeath(Unit unit) {
    	if (game.getEndless() != null) {
    		if (game.getEndless().getDimension().getType() == 4) {
    			Dungeon.getInstance().addFirearrow(unit, unit, true);
    		}
    	}
    }    
    
    /**
     * In endless dimension type 5 a shooter with AP above 0 gets 1 + AP + 1, so AP 2 gives 4;
     * otherwise the multiplier is 1.
     */
    public static int getEnvironmentArrowMultiplier(Unit shooter) {
    	int res = 1;
    	if (game.getEndless() != null && shooter.getAp() > 0) {
    		if (game.getEndless().getDimension().getType() == 5) {
    			res += shooter.getAp() + 1;
    		}
    	}
    	return res;
    }
    
    /**
     * In endless dimension type 7 a dying unit leaves a summoned blob for the opposing team on its
     * position, levelled to the unit's level with 10 mana, added straight to the dungeon's unit
     * list.
     */
    public static void SummonBlobUponDeath(Unit unit) {
    	if (game.getEndless() != null) {
    		if (game.getEndless().getDimension().getType() == 7) {
    			Team enemyTeam = unit.getTeam().getEnemy();
    			Unit blob = UnitFactory.getInstance().buildBlob(unit.getPos().getX(), unit.getPos().getY(), enemyTeam);
    			blob.levelUpToLevel(unit.getLevel(), false);
    			blob.setMana(10);
    			blob.setSummoned(true);
    			
    			Dungeon.getInstance().getUnits().add(blob);
    		}
    	}
    }
    
    /**
     * In endless dimension type 8 the multiplier is 1 plus every other unit on the same team in
     * the dungeon list, so three teammates give 4; otherwise it is 1.
     */
    public static int getEnvironmentCloseCombatMultiplier(Unit unit) {
    	int cnt = 1;
    	if (game.getEndless() != null) {
    		if (game.getEndless().getDimension().getType() == 8) {
    			for (Unit mate : Dungeon.getInstance().getUnits()) {
    				if (mate.getTeam() == unit.getTeam() && mate != unit) cnt++;
    			}
    		}
    		return cnt;
    	} else {
    		return cnt;
    	}
    }
    
	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		Helper.logger = logger;
	}
	
	/**
	 * Writes the message to the logger when one is set; the tag goes only to Gdx.app.
	 */
	public static void info(String tag, String message) {
		if (logger != null) {
			logger.info(message);
		}
		Gdx.app.log(tag, message);		
	}
	
	/**
	 * Writes the message to the logger when one is set; the tag goes only to Gdx.app.
	 */
	public static void error(String tag, String message) {
		if (logger != null) {
			logger.error(message);
		}
		Gdx.app.error(tag, message);
	}
	
    /**
     * Reads one name per line, splitting on CRLF line endings.
     */
    public static String getRandomPlayerName(boolean male) {
    	String[] array;
    	if (male) {
    		array = Gdx.files.internal( "data/names/male.txt" ).readString().split("\\r\\n");
    	} else {
    		array = Gdx.files.internal( "data/names/female.txt" ).readString().split("\\r\\n");
    	}
    	// dice(n) gives 1..n, so the index lies in 1..length-1; a one-line file gives dice(0) = 0.
    	String randomName = Arrays.asList(array).get(dice(array.length - 1));
    	return randomName.toString();
    }
    
	/**
	 * When the key is missing, retries with double quotes stripped, so a quoted key finds an
	 * unquoted entry. Any other IllegalArgumentException gives false, and a failing retry throws
	 * to the caller.
	 */
	public static boolean getBoolean(JsonValue jsonData, String key) {
		boolean result;

		try {
			result = jsonData.getBoolean(key);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Named value not found")) {
				result = jsonData.getBoolean(key.replace("\"", ""));
			} else {
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Returns -999 when the key is missing in both forms or on any other exception, since both
	 * attempts catch Exception.
	 */
	public static int getInt(JsonValue jsonData, String key) {
		int result = -999;

		try {
			result = jsonData.getInt(key);
		} catch (Exception e) {
			if (e.getMessage().contains("Named value not found")) {
				try {
					result = jsonData.getInt(key.replace("\"", ""));
				}
				catch (Exception ee) {
					if (ee.getMessage().contains("Named value not found")) {
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Same retry as getBoolean; other IllegalArgumentExceptions give -999, and a failing retry
	 * throws to the caller.
	 */
	public static long getLong(JsonValue jsonData, String key) {
		long result;

		try {
			result = jsonData.getLong(key);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Named value not found")) {
				result = jsonData.getLong(key.replace("\"", ""));
			} else {
				result = -999;
			}
		}

		return result;
	}
	
	/**
	 * Same retry as getLong, with -999 for other IllegalArgumentExceptions.
	 */
	public static float getFloat(JsonValue jsonData, String key) {
		float result;

		try {
			result = jsonData.getFloat(key);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Named value not found")) {
				result = jsonData.getFloat(key.replace("\"", ""));
			} else {
				result = -999;
			}

		}

		return result;
	}
    
	/**
	 * Returns null when the key is missing in both quoted and unquoted form.
	 */
	public static String getString(JsonValue jsonData, String key) {
		String result = null;		
		
		try {
			result = jsonData.getString(key);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Named value not found")) {
				try {
					result = jsonData.getString(key.replace("\"", ""));
				} catch (IllegalArgumentException ee) {
					if (ee.getMessage().contains("Named value not found")) {
					}
				}
			}
		}

		return result;
	}    	
	
	/**
	 * A null string gives null; otherwise the text is parsed and a new Unit fills itself from the
	 * tree through Unit.read.
	 */
	public static Unit readUnitJson(JsonReader reader, String unitStr) {
        Unit unit = null;
        if (unitStr != null) {
        	unit = new Unit();
			JsonValue value = reader.parse(unitStr);
	        unit.read(new Json(), value);
        }
        return unit;
	}
	
	/**
	 * Blanks keys prefix0 through prefix99 by writing empty strings; nothing is flushed here, so
	 * libGDX keeps the change only after the caller flushes.
	 */
	public static void clearOldValues(Preferences prefs, String keyPrefix) {
		for (int cnt = 0; cnt < 100; cnt++) {
			prefs.putString(keyPrefix + cnt, "");
		}
	}	    
}
