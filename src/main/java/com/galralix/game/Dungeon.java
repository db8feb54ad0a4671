/*
 * Keeps the battle state in one shared instance: live and dead units, rockets, splashes, arrows,
 * fire arrows, spell effects and signs, plus a level counter, granted gold loot and a battle flag.
 * deploySquad and deployEnemies fill the unit list. update advances every entity by the frame
 * delta, moveDeadUnits shifts units that are no longer alive into the dead set, and reset empties
 * the lists between battles. The getters return the collections themselves rather than copies, so
 * callers add to and read the shared state directly.
 */
package com.galralix.game;

import com.badlogic.gdx.utils.Array;
import com.galralix.game.effect.Arrow;
import com.galralix.game.effect.Effect;
import com.galralix.game.effect.FireArrow;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Dungeon {
  /**
   * Tile codes are compared only by plain equality, in match and isDeadly.
   */
  static int EMPTY         = 0x000000;
  public static int TILE          = 0xffffff;
  static int START         = 0xff0000;
  static int END           = 0xff00ff;
  static int DISPENSER     = 0xff0100;
  static int SPIKES        = 0x00ff00;
  static int ROCKET        = 0x0000ff;
  static int MOVING_SPIKES = 0xffff00;
  static int LASER         = 0x00ffff;

  private static Dungeon instance = null;

  int[][] tiles;

  private boolean battleOngoing = false;

  private int grantedGoldLoot = 0;

  /**
   * Starts at 1; levelUp adds one, setLevel overwrites it, and reset leaves it unchanged, as it
   * does battleOngoing.
   */
  int level = 1;

  private List<Unit> units = new LinkedList<>();
  /**
   * A set, so a unit moved here by several moveDeadUnits calls is held once.
   */
  private Set<Unit> deadUnits = new HashSet<>();

  Array<Rocket> rockets = new Array<Rocket>();
  Array<Splash> splashes= new Array<Splash>();
  Array<Arrow>  arrows = new Array<Arrow>();
  Array<FireArrow>  firearrows = new Array<FireArrow>();

  private Array<Effect> effects = new Array<>(); // fireballs, spells etc

  private LinkedList<Sign> signs = new LinkedList<>();


  private Dungeon() {
    super();
  }

  public static Dungeon getInstance() {
		if (instance == null) {
			instance = new Dungeon();
		}		
	    return instance;
	  }

  public void reset() {
    grantedGoldLoot = 0;
    // Dead units' own effect lists are emptied before the set is dropped, so a unit object reused
    // later starts with no leftover effects.
    for(Unit unit : deadUnits) {
      unit.getEffects().clear();
    }
    units.clear();
    deadUnits.clear();
    rockets.clear();
    splashes.clear();
    arrows.clear();
    firearrows.clear();
    effects.clear();
    signs.clear();
  }

  public void deploySquad(Squad squad, boolean evenTheDead) {
    // Cell [i][j] of the 4x4 formation goes to row y = 3 + j, and to column x = 2 + i unless the
    // unit is an assassin; for example [1][2] lands at (3, 5).
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        Unit unit = squad.getFormation()[i][j];

        // Units that are not alive are placed only when evenTheDead is true.
        if (unit != null && (evenTheDead || unit.isAlive())) {

          // Skill 11 adds a barricade at x = 5, y = j + 3 on the unit's own team.
          if (unit.hasSkill(11)) { // engineering
            Unit barricade = UnitFactory.getInstance().buildBarricade(5, j + 3, unit.getTeam());
            if (!units.contains(unit)) {
              units.add(barricade);
            }
            if (unit.getTeam() == Team.LEFT) {
              unit.setXY(5f, 3f + j);
            } else {
              unit.setXY(6f, 3f + j);
            }
          }

          // The hasEffect check adds effect 18 at most once, so a redeploy doesn't stack it.
          if (unit.hasItem(ItemType.RING_OF_PROTECTION) && !unit.hasEffect(18)) {
            unit.getEffects().add(new Effect(18, null));
          }

          boolean assassin = unit.hasSkill(8);
          // The contains check keeps a redeployed unit from being listed twice; on a LinkedList it
          // scans the whole list.
          if (!units.contains(unit)) {
            units.add(unit);
          }
          // By precedence this is assassin ? 10 : (2 + i), so every unit with skill 8 starts in
          // column 10 and the others fill columns 2 to 5.
          unit.setXY(assassin ? 10:2 + i, 3 + j);
          // Pointing the move target at the deployment cell leaves the unit idle where it stands
          // instead of heading to an earlier target.
          unit.getMoveTo().x = unit.getPos().getRoundedX();
          unit.getMoveTo().y = unit.getPos().getRoundedY();
          unit.setState(Unit.STATE_IDLE);
          unit.setMoveTo(new Pos(unit.getPos()));
        }
      }
    }
  }

  public void deployEnemies(Squad squad) {
    if (squad != null) {
      squad.deployToUnits(units);
    }
  }
  
  public boolean match(int src, int dst) {
    return src == dst;
  }

  public void addSplash(float x, float y) {
	  Splash splash = new Splash(this, x, y);
	  splashes.add(splash);
  }

	public void update(float deltaTime) {
    
    // Units and signs are walked with iterators, so adding to or removing from those lists inside
    // an update throws ConcurrentModificationException.
    for(Unit unit : units) {
      unit.update(deltaTime, false);
    }

    // Only units still in STATE_DYING are updated here, so a unit keeps updating through its dying
    // state after moveDeadUnits has taken it out of units.
    for(Unit unit : Dungeon.getInstance().getDeadUnits()) {
      if (unit.getState() == Unit.STATE_DYING) {
        unit.update(deltaTime, false);
      }
    }

    int i;
    // The loop reads size on each pass, so a rocket added during an update is also updated in this
    // frame; the later index loops behave the same way.
    for (i = 0; i < rockets.size; i++) {
      Rocket rocket = rockets.get(i);
      rocket.update(deltaTime);
    }

    for (i = 0; i < splashes.size; i++) {
      Splash splash = splashes.get(i);
      splash.update(deltaTime);
    }

    //and effects
    for (i = 0; i < effects.size; i++) {
      Effect effect = effects.get(i);
      effect.update(deltaTime);
    }

    for (i = 0; i < arrows.size; i++)
      arrows.get(i).update(deltaTime);

    for (i = 0; i < firearrows.size; i++)
      firearrows.get(i).update(deltaTime);

    for(Sign sign : signs) {
      sign.update(deltaTime);
    }
	}

    /**
     * Hits each unit on the team for 1000 with no attacker; hit units stay in units until
     * moveDeadUnits runs.
     */
    public void killTeam(Team team) {
      for(Unit unit : units) {
        if (unit.getTeam() == team) {
          unit.hit(null, 1000);
        }
      }
    }

  public void levelUp() {
		level++;
	}

  /**
   * Only SPIKES counts; MOVING_SPIKES, LASER and the other codes are not deadly here.
   */
  public boolean isDeadly(int tileId) {
    return tileId == SPIKES;
  }

	public synchronized List<Unit> getUnits() {
		return units;
  }

  public synchronized  Set<Unit> getDeadUnits() {
    return deadUnits;
  }

  /**
   * The arrow is registered first, so update moves it every frame until it is removed from arrows.
   */
  public Arrow addArrow(Unit shooter, Unit target) {
    Arrow arrow = new Arrow(this, shooter, target);
    arrows.add(arrow);
    return arrow;
  }

  public FireArrow addFirearrow(Unit shooter, Unit target, boolean explodes) {
    FireArrow arrow = new FireArrow(this, shooter,target, explodes);
    firearrows.add(arrow);
    return arrow;
  }

  public void addEffect(int type, Pos pos, Pos target, Unit caster, int childEffect) {
    effects.add(new Effect(this, type, pos, target, caster, childEffect));
  }

  public void addEffect(Effect effect) {
    effects.add(effect);
  }

  public Array<Effect> getEffects() {
    return effects;
  }

  public synchronized LinkedList<Sign> getSigns() {
    return signs;
  }

  public int getLevel() {
    return level;
  }

  public Array<Splash> getSplashes() {
    return splashes;
  }

  public Array<FireArrow> getFirearrows() {
    return firearrows;
  }

  public Array<Arrow> getArrows() {
    return arrows;
  }

  public boolean isBattleOngoing() {
    return battleOngoing;
  }

  public void setBattleOngoing(boolean battleOngoing) {
    this.battleOngoing = battleOngoing;
  }

  public void setLevel(int newLevel) {
    this.level = newLevel;
  }

  /**
   * Signs marked deleted stay in the list and are skipped here, so the count can be smaller than
   * signs.size().
   */
  public int getSignsSize() {
    int cnt = 0;
    for(Sign sign : signs) {
      if (!sign.isDeleted()) {
        cnt++;
      }
    }
    return cnt;
  }

  /**
   * Builds a new list instead of removing in place, which avoids changing units while walking it.
   */
  public void moveDeadUnits() {
    List<Unit> newUnits = new LinkedList<>();

    for(Unit unit : units) {
      if (unit.isAlive()) {
        newUnits.add(unit);
      } else {
        deadUnits.add(unit);
      }
    }

    // Callers still holding a list from an earlier getUnits keep the old one, dead units included.
    units = newUnits;
  }

  public int getGrantedGoldLoot() {
    return grantedGoldLoot;
  }

  public void setGrantedGoldLoot(int grantedGoldLoot) {
    this.grantedGoldLoot = grantedGoldLoot;
  }
}
