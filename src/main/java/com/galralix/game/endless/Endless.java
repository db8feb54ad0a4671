/*
 * Runs the endless arena mode: it tracks gold, an item bag, revival count, crystal and the current
 * Plane, and moves the shared Dungeon singleton from one arena level to the next. After each
 * fight, initNextLevel works out the new level and rewards from the winning team. It then resets
 * the Dungeon, builds a fresh enemy squad through deployEnemies, applies the plane's deploy
 * effects to both sides and restarts the Tick. The plane's highest level reached drives loot
 * eligibility, the starting-level cycle in switchStartingLevel and unlocking the next plane.
 */
package com.galralix.game.endless;

import com.galralix.game.Direction;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.SCAnim;
import com.galralix.game.Sign;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.Tick;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Rarity;
import com.galralix.game.effect.Effect;
import com.galralix.game.gui.IItemHolder;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.screens.DungeonScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

import java.util.List;
import java.util.Map;

public class Endless implements IItemHolder {
	
	private int gold = 0;
	private ItemBag bag = new ItemBag();
	private int revivals = 0;
	
	private long crystal = 0;
	
	/**
	 * Points at one of the shared instances in Plane.planes, so progress written through it is the
	 * same progress that switchToNext and the preferences see.
	 */
	private Plane dimension;
	
	public Endless() {
		gold = 0;
		Plane plane = Plane.planes.get(Plane.HOME_PLANE);
		dimension = plane;
	}
	
	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
	
	public void addGold(int gold) {
		this.gold += gold;
	}
	
	/**
	 * The tick is paused for the whole rebuild and only played again at the end, after both squads
	 * are deployed and their effects applied.
	 */
	public void initNextLevel(WarMageGame game, Team winner, Tick tick, long ticks, Map<UnitType, SCAnim> animMap, 
			Map<UnitType, SCAnim> greenAnimMap, Squad squad, Squad enemySquad, DungeonScreen dungeonScreen) {
		
		tick.pause();
		boolean doHeal = false;
		
		System.out.println("Init next level");
		
		// An enemy win sends the player back to the first level of the current block of ten: level
		// 37 becomes 37/10*10+1 = 31, and level 40 becomes 40-9 = 31, rather than 41.
		if (winner == Team.RIGHT) {
			revivals++;
			doHeal = true;
			int level = Dungeon.getInstance().getLevel();
			if (level % 10 == 0) {
				Dungeon.getInstance().setLevel(level - 9);
			} else {
				Dungeon.getInstance().setLevel(level / 10 * 10 + 1);
			}
		} else if (winner == Team.LEFT) {
			// Boss levels (multiples of ten) give loot only when at or above the plane's record,
			// strip temporary effects and allow a heal; other levels give a fiftieth of the
			// crystal.
			if (Dungeon.getInstance().getLevel() % 10 == 0) {
				if (Dungeon.getInstance().getLevel() >= dimension.getHighestLevelReached()) {
					giveLoot(dungeonScreen, game);
					dungeonScreen.enableLootButton();
				}
				// Integer division groups levels by tens: level 20 gives 10*2.5^2 = 62.5, cast to
				// 62.
				addCrystal((int) (10 * Math.pow(2.5, (Dungeon.getInstance().getLevel() / 10))));
				squad.removeTemporaryEffects();
				doHeal = true;
			} else {
				// Level 35 gives 10*2.5^3/50 = 3.125, cast to 3; below level 20 this rounds down
				// to 0.
				addCrystal((int) (10 * Math.pow(2.5, (Dungeon.getInstance().getLevel() / 10)) / 50));
			}
			Dungeon.getInstance().levelUp();
			
			System.out.println("Player wins next level is: " + Dungeon.getInstance().getLevel());
		}
		
		// Runs after the level change, so a win on the record level raises the saved record by
		// one.
		if (dimension.getHighestLevelReached() < Dungeon.getInstance().getLevel()) {
			dimension.setHighestLevelReached(Dungeon.getInstance().getLevel());
		}
		Dungeon.getInstance().reset();
		Dungeon.getInstance().getSigns().add(new Sign(new Pos(5.5f, 4f), 3f, "ARENA LEVEL " + Dungeon.getInstance().getLevel()));
		
		// The returned squad is a new object; the enemySquad parameter is only reassigned locally,
		// so the caller's reference is not updated here.
		enemySquad = deployEnemies(animMap, greenAnimMap, enemySquad, dungeonScreen, true);
		applyDeployEffects(enemySquad);
		tick.reset();
		// Healing is flagged on the tick only when a heal was earned and someone is actually hurt.
		if (!squad.isAtFullHp() && doHeal) {
			squad.healAll(true, true, 1);
			System.out.println("Going healing.");
			tick.setHealing(true);
		}
		
		Dungeon.getInstance().deploySquad(squad, false);
		applyDeployEffects(squad);
		squad.restoreActions();
		tick.play();
	}
	
	private void applyDeployEffects(Squad squad) {
		// Each unit that fails a constitution check and is not already poisoned gets effect 5,
		// added both to the unit and to the Dungeon.
		if (dimension.getType() == Plane.PLANE_OF_VENOM) {
			for (Unit u : squad.getUnitList()) {
				if (!u.constitutionCheck(5) && !u.hasEffect(5)) {
					Effect poison = new Effect(5, u.getPos().getRoundedX(), u.getPos().getRoundedY(), true);
					poison.setValue(Plane.VENOM_POISON_DAMAGE);
					u.getEffects().add(poison);
					Dungeon.getInstance().addEffect(poison);
				}
			}
		}
		if (dimension.getType() == Plane.NUADHA) {
			for (Unit u : squad.getUnitList()) {
				u.setHp(10);
			}
		}
		// The target is drawn from all Dungeon units, not from the squad passed in; dice-1 turns a
		// 1-based roll into a list index, and an empty list skips the effect.
		if (dimension.getType() == Plane.LAVENDEA) {
			List<Unit> enemies = Dungeon.getInstance().getUnits();
			int dice = Helper.dice(enemies.size()) - 1;
			if (dice >= 0) {
				Unit enemy = Dungeon.getInstance().getUnits().get(dice);
				Dungeon.getInstance().addEffect(6, 
						new Pos(5, 15),
						enemy.getPos(),
						null,
						6);
			}
		}
	}
	
	private void giveLoot(DungeonScreen dungeonScreen, WarMageGame game) {
		// The threshold grows with level: at level 50 the roll must be below 50/5+2 = 12.
		if (Helper.dice(1000) < (Dungeon.getInstance().getLevel() / 5) + 2) {
			dungeonScreen.closeInventory();
			dungeonScreen.getLootFrame().enable();
			dungeonScreen.getLootFrame().addItem(TreasureFactory.getRandomItem(0, Rarity.COMMON, false));
			dungeonScreen.getLootFrame().setCountdown(10.0f);
		}
		// Levels that are multiples of 100 get a rare item; other multiples of ten get a common
		// one; both open the loot frame with a ten-second countdown.
		if (Dungeon.getInstance().getLevel() % 100 == 0) {
			dungeonScreen.closeInventory();
			dungeonScreen.getLootFrame().enable();
			dungeonScreen.getLootFrame().addItem(TreasureFactory.getRandomItem(10, Rarity.RARE, false));
			dungeonScreen.getLootFrame().setCountdown(10.0f);
		} else if (Dungeon.getInstance().getLevel() % 10 == 0) {
			dungeonScreen.closeInventory();
			dungeonScreen.getLootFrame().enable();
			dungeonScreen.getLootFrame().addItem(TreasureFactory.getRandomItem(5, Rarity.COMMON, false));
			dungeonScreen.getLootFrame().setCountdown(10.0f);
		}
		int gold = 0;
		int level = Dungeon.getInstance().getLevel();
		// Level 40 adds Helper.dice(2) gold.
		if (level % 10 == 0) {
			gold += Helper.dice(level / 20);
			game.getEndless().addGold(gold);
		}
	}
	
	private void addCrystal(long crystal) {
		this.crystal += crystal;
	}
	
	public Squad deployEnemies(Map<UnitType, SCAnim> animMap, Map<UnitType, SCAnim> greenAnimMap, Squad enemySquad,
			DungeonScreen dungeonScreen, boolean createNew) {
		// With createNew false, the given squad is reused and only healed back up.
		Squad toDeploy = enemySquad;
		if (createNew) {
			// Old enemy animations are disposed and cleared before the new army fills the map,
			// then every collected animation is loaded.
			for (SCAnim scAnim : animMap.values()) {
				scAnim.dispose();
			}
			animMap.clear();
		
			toDeploy = new Squad(0, 1, 1, null, false);
			toDeploy.setTeam(Team.RIGHT);
			
			toDeploy.buildEndlessArmy(Dungeon.getInstance().getLevel(), Team.RIGHT);
			for (Unit enemy : toDeploy.getUnitList()) {
				enemy.setFacing(Direction.LEFT);
				if (enemy.getTeam().isBrown() && !animMap.containsKey(enemy.getType())) {
					Helper.addToAnimMap(enemy, animMap, greenAnimMap);
				}
			}
			for (SCAnim scAnim : animMap.values()) {
				scAnim.load();
			}
		} else {
			toDeploy.healAllToHp(100000);
		}
		
		if (dungeonScreen != null) {
			dungeonScreen.setEnemySquad(toDeploy);
		}
		return toDeploy;
	}
	
	/**
	 * Heals each unit of enemySquad and pulls it off the live and dead lists so the Dungeon does
	 * not hold it twice when it is redeployed.
	 */
	public void deployEnemies(Tick tick, Squad toDeploy, Squad enemySquad, DungeonScreen dungeonScreen) {
		System.out.println("deployEnemies()");
		for (Unit u : enemySquad.getUnitList()) {
			u.heal(1000000);
			Dungeon.getInstance().getUnits().remove(u);
			Dungeon.getInstance().getDeadUnits().remove(u);
		}
		Dungeon.getInstance().deployEnemies(enemySquad);
		if (dungeonScreen != null) {
			dungeonScreen.setEnemySquad(enemySquad);
		}
		tick.reset();
	}

	public ItemBag getBag() {
		return bag;
	}

	public void setBag(ItemBag bag) {
		this.bag = bag;
	}

	@Override
	public void useItem(Item item) {
		// NOP
	}

	@Override
	public void equipItem(Item item) {
		// NOP
	}

	@Override
	public void unequipItem(Item item) {
		// NOP
	}
	
	@Override
	public void sellItem(Item item) {
		// NOP
	}

	public int getHighestLevelReached() {
		return dimension.getHighestLevelReached();
	}

	public int getRevivals() {
		return revivals;
	}

	public void setRevivals(int revivals) {
		this.revivals = revivals;
	}

	public long getCrystal() {
		return crystal;
	}

	public void setCrystal(long source) {
		this.crystal = source;
	}
	
	public String switchDimension() {
		dimension = dimension.switchToNext();
		return dimension.getName();
	}
	
	public Plane getDimension() {
		return dimension;
	}
	
	public int switchStartingLevel() {
		int newStartingLevel = 1;
		
		int currentStartingLevel = Dungeon.getInstance().getLevel();
		// Steps through the hundreds from 1000 down to 100, advancing one block of a hundred at a
		// time: with a record of 250, a start of 101 matches level 200 and becomes 201, and a
		// start of 201 matches nothing and falls back to 1.
		for (int level = 1000; level > 1; level = level - 100) {
			if (dimension.getHighestLevelReached() >= level - 9) {
				if (currentStartingLevel == level - 109 || currentStartingLevel == (level - 100 + 1)) {
					if (dimension.getHighestLevelReached() >= level + 1) {
						newStartingLevel = level + 1;
					} else {
						newStartingLevel = level - 9;
					}
				}
			}
		}
		
		// Lv 91 special case. If no 100s were reached, start at 91.
		if (dimension.getHighestLevelReached() >= 91) {
			if (currentStartingLevel == 1) {
				if (dimension.getHighestLevelReached() >= 100) {
					newStartingLevel = 101;
				} else {
					newStartingLevel = 91;
				}
			}
		}
		
		// Keeps the start inside the plane: on Home (limit 100), 101 becomes 91.
		if (newStartingLevel > dimension.getLevelLimit()) {
			newStartingLevel = dimension.getLevelLimit() - 9;
		}
		
		Dungeon.getInstance().setLevel(newStartingLevel);
		return newStartingLevel;
	}
	
	public boolean reachedMaxLevel() {
		return dimension.reachedMaxLevel();
	}
}
