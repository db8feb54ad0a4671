/*
 * Holds a battle group of up to sixteen units in a 4-by-4 grid indexed [column][row], together
 * with its map position, movement state, team and remaining moves. Constructors and the build
 * methods fill the grid, mostly through deployEnemyLine, which places units column by column and
 * counts them in headCount so callers can cap army size. On the world map, moveTo or startMovement
 * set a velocity. Repeated move calls then advance pos until it snaps onto moveTarget and the
 * world's squad map is refreshed. For battle, deployToUnits turns grid cells into battlefield
 * coordinates, and the remaining methods heal, share XP, equip loot and query the grid. There are
 * two serialisation paths: writeSquad with gwtLoadSquads uses a flat stream of typed records,
 * while write and read store a single object keyed by quoted names.
 */
package com.galralix.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.effect.Effect;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Squad implements Json.Serializable
{
  /**
   * Grid dimensions used by every loop over formation; the serialised keys run from unit_0_0 to
   * unit_3_3.
   */
  public static final int SQUAD_WIDTH = 4;
  public static final int SQUAD_HEIGHT = 4;
  /**
   * Composition code that buildEnemyArmy maps to a column of three dummy units.
   */
  public static final int DUMMY_SQUAD = 100;
  /**
   * Indexed [column][row]; a null cell is an empty slot, and dead units stay in their cells until
   * removed.
   */
  private Unit[][] formation = new Unit[SQUAD_WIDTH][SQUAD_HEIGHT];
  /**
   * Current map position, fractional while the squad is moving; most lookups use the rounded
   * coordinates.
   */
  private Pos pos = new Pos(0, 0);
  /**
   * Displacement added to pos on each move call; any non-zero component makes isMoving return
   * true.
   */
  private Pos velocity = new Pos(0, 0);
  /**
   * Tile on which the current movement ends; move snaps pos to its rounded coordinates on arrival.
   */
  private Pos moveTarget = new Pos(0, 0);
  private boolean guarding = false;
  private Team team = Team.NONE;
  /**
   * Remaining map moves; spendMove lowers it and clamps it at zero.
   */
  private int moves = 10;
  /**
   * Taken from the static sequence in the no-argument constructor; the loaders may replace it with
   * a stored value.
   */
  Integer id;
  private Date moveRestoredAt = null;
  /**
   * The move restore time is kept as a formatted string so it is written with the squad;
   * getMoveRestoredAt parses it back.
   */
  private String moveRestoredAtStr;
  /**
   * Scratch count that is overwritten on every getHeadCount call.
   */
  int size;
  /**
   * Number of units placed by deployEnemyLine and by the endless boss code. It is the value
   * checked against maxHeadCount, and it is not lowered when units die or are removed.
   */
  int headCount = 0;
  /**
   * Longer-range goal set by goHome or by callers, and cleared by arrived.
   */
  private Pos distantTarget;
  int task = 0;
  /**
   * Route cells set by callers and cleared by arrived.
   */
  private HashSet<PathPos> path;

  /**
   * Record tags that separate the squad header from its unit records in the writeSquad and
   * gwtLoadSquads stream.
   */
  public static final int TYPE_SQUAD_DATA = 1;
  public static final int TYPE_UNIT_DATA = 2;

  /**
   * Returns the array itself, so any change a caller makes to it alters this squad directly.
   */
  public Unit[][] getFormation()
  {
    return formation;
  }
  
  /**
   * Clears every cell holding this exact instance, compared by reference; headCount is left
   * unchanged.
   */
  public void remove(Unit unit)
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] == unit)
        {
          formation[i][j] = null;
        }
      }
    }
  }

  public int getHeadCount()
  {
    return getHeadCount(false);
  }
  
  /**
   * Counts occupied cells whose unit is alive and caches the result in size. A squad of four units
   * with one dead returns 3.
   */
  public int getHeadCount(boolean aliveOnly)
  {
    size = 0;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null && formation[i][j].isAlive())
        {
          size++;
        }
      }
    }
    
    return size;
  }

  /**
   * Places each living unit on the battlefield and adds it to units; dead units and empty cells
   * are skipped. Grid column i becomes battlefield x i + 6 and row j becomes y j + 3, so cell
   * [1][2] lands at (7, 5).
   */
  public void deployToUnits(Collection<Unit> units)
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null && unit.isAlive())
        {
          // Skill 11 drops a barricade in the unit's row at x 5, or at x 6 for an enemy-team unit,
          // and adds it to the battle. The unit's own position is then reassigned by the general
          // placement below.
          if (unit.hasSkill(11))
          {
            int barricadeX = 5;
            
            if (unit.getTeam().isEnemy())
            {
              barricadeX = 6;
            }
            
            Unit barricade = UnitFactory.getInstance().buildBarricade(barricadeX, j + 3, unit.getTeam());
            units.add(barricade);
            unit.setXY(barricadeX, j + 3);
          }
          
          // The effect check stops repeated deployments from stacking a second copy of effect 18.
          if (unit.hasItem(ItemType.RING_OF_PROTECTION) && !unit.hasEffect(18))
          {
            unit.getEffects().add(new Effect(18, null));
          }
          
          // Skill 8 units start at x 1 instead of at their column offset, and keep only the row
          // offset.
          boolean assassin = unit.hasSkill(8);
          
          unit.setXY(assassin ? 1 : (i + 6), j + 3);
          unit.setState(Unit.STATE_IDLE);
          // The move-to target starts at the rounded current position, so a freshly deployed unit
          // has no pending step.
          unit.setMoveTo(new Pos(unit.getPos()));
          unit.getMoveTo().x = (unit.getPos().getRoundedX());
          unit.getMoveTo().y = (unit.getPos().getRoundedY());
          units.add(unit);
        }
      }
    }
  }
  
  private void deployEnemyLine(int x, int y, int length, int level, UnitType type)
  {
    deployEnemyLine(x, y, length, level, type, 0);
  }

  /**
   * Fills column x from row y for length rows with new RIGHT-team units at the given level, placed
   * at battlefield (x + 7, row + 3). A maxHeadCount of 0 means no cap. Otherwise cells are skipped
   * once headCount reaches the cap, so with headCount 2 and a cap of 3 a three-row call places one
   * unit. Occupied target cells are overwritten. x, and y + length, must stay within the 4-by-4
   * grid.
   */
  private void deployEnemyLine(int x, int y, int length, int level, UnitType type, int maxHeadCount)
  {
    for (int j = y; j < y + length; j++)
    {
      if (maxHeadCount == 0 || headCount < maxHeadCount)
      {
        Unit spawned = UnitFactory.getInstance().build(type, x + 7, j + 3, Team.RIGHT);
        spawned.levelUpToLevel(level);
        headCount ++;
        formation[x][j] = spawned;
      }
    }
  }

  public List<Unit> getUnitList()
  {
    return getUnitList(false);
  }  
  
  /**
   * With aliveOnly false, dead units are included. The list is a new LinkedList in column-major
   * order, so adding to it or removing from it leaves the grid alone.
   */
  public List<Unit> getUnitList(boolean aliveOnly)
  {
    List<Unit> result = new LinkedList<Unit>();
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null && (!aliveOnly || unit.isAlive()))
        {
          result.add(unit);
        }
      }
    }
    
    return result;
  }
  
  
  /**
   * Takes the next id from the shared static sequence; the other constructors chain here.
   */
  public Squad()
  {
    id = generateId();
  }
  
  /**
   * Builds an empty squad, because composition 0 places no units. The team is assigned after the
   * chained constructor, since that constructor leaves it NONE when there is no home.
   */
  public Squad(int x, int y, Team team)
  {
    this(0, x, y, null, false);
    this.team = team;
  }

  /**
   * buildEnemyArmy runs before the team check, so randomly built armies receive the team field's
   * value at that point, which is NONE. The PLAYER assignment below changes only the squad's
   * field, not its units.
   */
  public Squad(int composition, int x, int y, Settlement home, boolean guarding)
  {
    this();
    this.guarding = guarding;
    pos.set(x, y);
    moveTarget = new Pos(x, y);
    buildEnemyArmy(composition);
    
    if (home != null && home.getTeam() == Team.PLAYER)
    {
      team = Team.PLAYER;
    }
  }  
  
  /**
   * Fills columns 1 to 3, rows 0 to 2, with nine level-1 units of one type, leaving column 0 and
   * row 3 empty.
   */
  public Squad(UnitType fillingUnit, int x, int y)
  {
    this();
    pos.set(x, y);
    moveTarget = new Pos(x, y);
    deployEnemyLine(1, 0, 3, 1, fillingUnit);
    deployEnemyLine(2, 0, 3, 1, fillingUnit);
    deployEnemyLine(3, 0, 3, 1, fillingUnit);
  }

  /**
   * Maps special composition codes to fixed layouts. Any code not listed, including ordinary level
   * numbers, goes to buildRandomArmy with the code as its level; code 0 leaves the squad empty.
   */
  public void buildEnemyArmy(int composition)
  {
    Helper.dice(5);
    
    switch (composition)
    {
      case 0:
      {
        break;
      }
      
      case DUMMY_SQUAD:
      {
        deployEnemyLine(0, 0, 3, 1, UnitType.DUMMY);
        break;
      }
      
      case 999:
      {
        deployEnemyLine(1, 1, 3, 100, UnitType.BARRICADE);
        deployEnemyLine(2, 1, 3, 100, UnitType.BARRICADE);
        deployEnemyLine(3, 1, 3, 100, UnitType.BARRICADE);
        break;
      }
      
      case 998:
      {
        deployEnemyLine(1, 0, 1, 1, UnitType.LONGBOAT);
        break;
      }
      
      case 997:
      {
        buildAIMain(1);
        break;
      }
      
      case 996:
      {
        // The goblin is placed directly rather than through deployEnemyLine, so headCount stays
        // unchanged.
        Unit goblin = UnitFactory.getInstance().buildGoblin(1.0F, 1.0F, Team.RIGHT);
        formation[2][1] = goblin;
        break;
      }      
      
      case 995:
      {
        buildAIMainNogard();
        break;
      }      
      
      case 903:
      {
        deployEnemyLine(1, 0, 1, 1, UnitType.BUILDER);
        break;
      }      
      
      case 902:
      {
        deployEnemyLine(1, 0, 1, 1, UnitType.WOODCUTTER);
        break;
      }      
      
      case 901:
      {
        deployEnemyLine(1, 0, 1, 1, UnitType.CARRIER);
        break;
      }      
      
      default:
      {
        buildRandomArmy(composition, team);
        break;
      }
    }
  }

  /**
   * Levels 1 and multiples of 10 produce a boss layout. Every other level produces a regular
   * encounter whose unit level is dungeonLevel / 15 + 1, so level 23 gives 2.
   */
  public void buildEndlessArmy(int dungeonLevel, Team team)
  {
    headCount = 0;
    int unitLevel = 1;
    //seed the random generator with the level number so the same level builds the same army
    Helper.initRandomSeed(dungeonLevel);
    if (dungeonLevel % 10 != 0 && dungeonLevel != 1)
    {
      unitLevel = dungeonLevel / 15 + 1;
      
      // Levels ending in 5 get a 3-by-3 block of one random type, and the cap passed is the
      // dungeon level itself. Level 5 therefore stops after five units, while level 15 fills all
      // nine cells.
      if (dungeonLevel % 5 == 0)
      {
        UnitType spawned = UnitType.randomEnemy(true, true, true);
        deployEnemyLine(1, 0, 3, unitLevel, spawned, dungeonLevel);
        deployEnemyLine(2, 0, 3, unitLevel, spawned, dungeonLevel);
        deployEnemyLine(3, 0, 3, unitLevel, spawned, dungeonLevel);
      }
      else
      {
        int maxHeadCount = dungeonLevel % 10;  //each 10 levels has 10 encounters, each one having more enemies than the last
        // Trace for level 23: 23 % 10 is 3 and 23 / 10 + 1 is 3, so at most three units. For level
        // 7 the cap is min(1, 7), which is 1.
        maxHeadCount = Math.min(dungeonLevel / 10 + 1, maxHeadCount);
        UnitType frontLine = UnitType.getFrontLine(true);
        int dice = Helper.dice(15, true);  //it cycles through different field setup configurations 
        // A roll of 4 or less gives no front line. A roll of 5 fills rows 0 and 2, 6 fills rows 0
        // and 1, and 7 or more fills all three rows of column 1, each still subject to the cap.
        if (headCount < maxHeadCount && dice >= 4)
        {
          if (dice == 5)
          {
            deployEnemyLine(1, 0, 1, unitLevel, frontLine, maxHeadCount);
            deployEnemyLine(1, 2, 1, unitLevel, frontLine, maxHeadCount);
          }          
          else
          if (dice == 6)
          {
            deployEnemyLine(1, 0, 2, unitLevel, frontLine, maxHeadCount);
          }          
          else
          if (dice >= 7)
          {
            deployEnemyLine(1, 0, 3, unitLevel, frontLine, maxHeadCount);
          }
        }
        
        //second row support units
        if (headCount < dungeonLevel )
        {
          // The second row is tried whenever headCount is below the dungeon level, and
          // deployEnemyLine still stops placing units at maxHeadCount.
          getSupportRow(2, false, maxHeadCount, true);
        }
        
        //third row support units
        if (headCount < maxHeadCount)
        {
          getSupportRow(3, false, maxHeadCount, true);
        }
  
        //levelup units to match the level
        for (Unit unit : getUnitList())
        {
          // Every unit built above is levelled with false passed as the second argument and moved
          // to the caller's team, replacing the RIGHT team that deployEnemyLine gave it.
          unit.levelUpToLevel(unitLevel, false);
          unit.setTeam(team);
        }        
      }
    }
    else
    {
      //each 10 levels there is a boss
      //a random boss is levelled up by half the dungeon level
      UnitType type = null;
      
      // Level 1 is a single level-1 goblin fighter in the centre cell [2][1]; headCount is not
      // incremented for it.
      if (dungeonLevel == 1)
      {
        type = UnitType.GOBLIN_FIGHTER;
        Unit boss = UnitFactory.getInstance().build(type, 2.0F, 2.0F, Team.RIGHT);
        boss.levelUpToLevel(1);
        formation[2][1] = boss;
      }      
      else
      if (dungeonLevel == 100)
      {
        type = UnitType.DRACONIAN_KING;
        Unit boss = UnitFactory.getInstance().build(type, 2.0F, 2.0F, Team.RIGHT);
        boss.levelUpToLevel(65);
        formation[2][1] = boss;
      }
      else
      if (dungeonLevel == 200)
      {
        type = UnitType.FIRE_MAGE;
        Unit boss = UnitFactory.getInstance().build(type, 2.0F, 2.0F, Team.RIGHT);
        boss.levelUpToLevel(120);
        formation[2][1] = boss;
        
        //surround the boss with gryphons
        deployEnemyLine(1, 1, 1, 1, UnitType.GRYPHON, 30);
        deployEnemyLine(3, 1, 1, 1, UnitType.GRYPHON, 30);
        deployEnemyLine(2, 0, 1, 1, UnitType.GRYPHON, 30);
        deployEnemyLine(2, 2, 1, 1, UnitType.GRYPHON, 30);
      }
      else
      {
        // Other boss levels keep unitLevel at 1, because the regular branch above was skipped. A
        // ranged boss gets four front-line guards around it, capped by the dungeon level, levelled
        // to 1 and moved to the caller's team.
        type = UnitType.randomEnemy(true, true, true);
        
        //surround a ranged boss with front line units
        if (!type.isMelee())
        {
          UnitType tank = UnitType.getFrontLine(true);
          deployEnemyLine(1, 1, 1, 1, tank, dungeonLevel);
          deployEnemyLine(3, 1, 1, 1, tank, dungeonLevel);
          deployEnemyLine(2, 0, 1, 1, tank, dungeonLevel);
          deployEnemyLine(2, 2, 1, 1, tank, dungeonLevel);

          //levelup units to match the level
          for (Unit unit : getUnitList())
          {
            unit.levelUpToLevel(unitLevel, false);
            unit.setTeam(team);
          }        
          
        }
        else
        {
          //a single melee boss
          unitLevel = unitLevel / 2;
        }

        // The boss is levelled to half the dungeon level, so level 30 gives 15. It keeps the RIGHT
        // team even when the guards were reassigned.
        Unit boss = UnitFactory.getInstance().build(type, 2.0F, 2.0F, Team.RIGHT);
        boss.levelUpToLevel(dungeonLevel / 2);
        headCount++;
        
        formation[2][1] = boss;
      }
    }
  }
  
  /**
   * Army size grows with level: a front line from level 5, the second row from level 4 or whenever
   * the grid is still empty, and the third row from level 7.
   */
  public void buildRandomArmy(int level, Team team)
  {
    UnitType frontLine = UnitType.getFrontLine(false);
    int dice = Helper.dice(4);
    
    if (level > 4)
    {
      if (dice == 1)
      {
        deployEnemyLine(1, 0, 1, 1, frontLine);
        deployEnemyLine(1, 2, 1, 1, frontLine);
      }
      else
      if (dice == 2)
      {
        deployEnemyLine(1, 0, 2, 1, frontLine);
      }
      else
      if (dice == 3)
      {
        deployEnemyLine(1, 0, 3, 1, frontLine);
      }
    }
    
    if (level > 3 || getHeadCount() == 0)
    {
      getSupportRow(2, false, 0, false);
    }

    if (level > 6)
    {
      getSupportRow(3, false, 0, false);
    }

    // A budget of level * 12 is divided by the number of living units, with a minimum of 1. Level
    // 7 with nine units gives 84 / 9 = 9, while level 1 with three support units gives 12 / 3 = 4.
    int unitLevel = Math.max(1, level * 12 / getHeadCount());
    
    //levelup units to match the level
    for (Unit unit : getUnitList())
    {
      unit.levelUpToLevel(unitLevel);
      unit.setTeam(team);
    }     
  }
  
  /**
   * Builds the AI's main army: a front line chosen by a dice roll, then two full support rows,
   * with every unit levelled to level.
   */
  private void buildAIMain(int level)
  {
    UnitType frontLine = UnitType.getFrontLine(false);
    int dice = Helper.dice(10);
    
    if (dice <= 3)
    {
      deployEnemyLine(1, 0, 3, 1, frontLine);
    }
    else
      if (dice == 4)
      {
        deployEnemyLine(1, 0, 1, 1, UnitType.getFrontLine(false));
        deployEnemyLine(1, 2, 1, 1, UnitType.getFrontLine(false));
      }
      else
        if (dice == 5)
        {
          deployEnemyLine(1, 0, 1, 1, frontLine);
          deployEnemyLine(1, 2, 1, 1, frontLine);
        }
        else
          if (dice == 6)
          {
            deployEnemyLine(1, 0, 2, 1, frontLine);
          }
          else
          {
              deployEnemyLine(1, 0, 1, 1, UnitType.getFrontLine(false));
              deployEnemyLine(1, 1, 1, 1, UnitType.getFrontLine(false));
              deployEnemyLine(1, 2, 1, 1, UnitType.getFrontLine(false));
          }
    
    getSupportRow(2, true, 0, false);
    getSupportRow(3, true, 0, false);
    
    //levelup units to match the level
    for (Unit unit : getUnitList())
    {
      unit.levelUpToLevel(level);
    }    
  }  

  private void buildAIMainNogard()
  {
    deployEnemyLine(1, 1, 1, 1, UnitType.FIRE_DRAGON);
  }  

  /**
   * Fills rows 0 to 2 of the grid column given by row with one support type. The level argument is
   * passed on as the headCount cap, where 0 means no cap.
   */
  private void getSupportRow(int row,  boolean errorPossible, int level, boolean pseudoRandom)
  {
    UnitType supportLine = UnitType.getSupportLine(errorPossible, pseudoRandom);
    deployEnemyLine(row, 0, 3, 1, supportLine, level);
  }

  public Pos getPos()
  {
    return pos;
  }
  
  /**
   * Starts one map step toward moveTarget, but only while the squad is at rest. With sendUpdate
   * set in a co-op game, it only reports the move over the network. Without sendUpdate it moves
   * locally, provided the target differs from pos and the squad is the player's, the remote
   * player's, the AI main squad, a refugee squad or one containing a worker type. Any other
   * combination does nothing.
   */
  public void startMovement(boolean instantly, boolean sendUpdate)
  {
    if (!isMoving())
    {
      if (sendUpdate && WarMageGame.isCoopGame())
      {
        WarMageGame.getInstance().getNetwork().sendSquadMoves(this, team, moveTarget);
      }
      else if (!sendUpdate && !moveTarget.collide(pos) &&  (this == Player.getInstance().getSquad() || 
          this == RemotePlayer.getInstance().getSquad() || this == AI.getInstance().getMainSquad() || containsUnit(UnitType.WOODCUTTER) || containsUnit(UnitType.MINER) || containsUnit(UnitType.BUILDER) || containsUnit(UnitType.CARRIER) || isRefugee()))
      {
        doVineDamage();
        
        // Velocity is one twentieth of the rounded offset, so a one-tile step moves 0.05 per move
        // call and takes about twenty calls. Vine damage has already run, so a vine tile at the
        // target is replaced before the step begins.
        velocity.x += (moveTarget.getRoundedX() - pos.getRoundedX()) / 20f;
        velocity.y += (moveTarget.getRoundedY() - pos.getRoundedY()) / 20f;
        
        // When any squad other than the AI main squad enters an AI building, the building is
        // burned and the squad map is rebuilt.
        if (World.getInstance().getTile(moveTarget) instanceof Settlement)
        {
          Settlement settlement = (Settlement)World.getInstance().getTile(moveTarget);
          
          if (this != AI.getInstance().getMainSquad() && settlement.isAIBuilding())
          {
            settlement.burnIt(this, moveTarget.getRoundedX(),moveTarget.getRoundedY());

            World.getInstance().refreshSquadMap();
          }
        }
        
        // A trigger under this squad is recorded on the world before it fires.
        MapTrigger trigger = World.getInstance().steppedOnTrigger(this);
        
        if (trigger != null)
        {
          World.getInstance().setTriggeredTrigger(trigger);
          trigger.trigger();
        }
        
        
        if (!sendUpdate)
        {
          //move cost 
          int cost = World.getInstance().getTile(pos).getMoveCost();
          // The cost comes from the tile at the current position, because move has not yet
          // advanced pos.
          spendMove(cost);
        }
      }
    }
  }
  
  /**
   * A type-47 tile at the target is replaced by a new type-38 tile, every unit takes 2 damage and
   * one extra move is spent. The return value reports whether this happened.
   */
  private boolean doVineDamage()
  {
    boolean hit = true;
    if (World.getInstance().getTile(moveTarget).getType() == 47)
    {
      World.getInstance().getTiles()[moveTarget.getRoundedX()][moveTarget.getRoundedY()] = new Tile(38);
      hitAll(2);
      spendMove(1);
      Helper.playSound(WarMageGame.getInstance().getLoader(), 1031, 0.2f);
    }
    else
    {
      hit = false;
    }
    
    return hit;
  }  
  
  /**
   * Sets up a single step toward the home settlement, preferring the horizontal axis; a vertical
   * step is taken only when home.x equals pos.x. The candidate and moveTarget are shifted by the
   * same step, so they differ only when moveTarget was not already on the squad's rounded tile.
   */
  private void moveTowardsHome()
  {
    Pos home = getHome().getPos();
    velocity.set(0, 0);
    Pos newMoveTarget = new Pos(pos.getRoundedX(), pos.getRoundedY());
    
    if (home != null)
    {
      if (home.x < pos.x)
      {
        newMoveTarget.x = newMoveTarget.x - 1;
        moveTarget.x = (moveTarget.x - 1);
        velocity.x = velocity.x - 0.02f;
      }
      if (home.x > pos.x)
      {
        newMoveTarget.x = newMoveTarget.x + 1;
        moveTarget.x = (moveTarget.x + 1);
        velocity.x = velocity.x + 0.02f;
      }
                  
      if (velocity.x == 0)
      {
        if (home.y < pos.y)
        {
          newMoveTarget.y = newMoveTarget.y - 1;
          moveTarget.y = (moveTarget.y - 1);
          velocity.y = velocity.y - 0.02f;
        }
        if (home.y > pos.y)
        {
          newMoveTarget.y = newMoveTarget.y + 1 ;
          moveTarget.y = (moveTarget.y + 1);
          velocity.y = velocity.y + 0.02f;
        }
      }
    }
    
    // how much to change the move target
    if (!newMoveTarget.collide(moveTarget) && World.getInstance().isGroundEmptyAndPassable(moveTarget, this))
    {
      int incX = newMoveTarget.getRoundedX() - moveTarget.getRoundedX();
      int incY = newMoveTarget.getRoundedY() - moveTarget.getRoundedY();
      
      moveTarget = newMoveTarget;
      
      if (incX != 0)
      {
        velocity.x = incX * 1f / 50f;
      }
      if (incY != 0)
      {
        velocity.y = incY * 1f / 50f;
      }
    }  
  }
  
  /**
   * Advances pos by velocity once and reports whether the rounded tile changed. Arrival is
   * detected when both axes are within 0.05 of the target, or when any axis overshoots it. In
   * either case pos snaps to the rounded target, velocity is cleared and the squad map is
   * refreshed.
   */
  public boolean move()
  {
    boolean moved = false;
    
    // Rounded position taken before the step, so that a tile change can be detected.
    Vector2 oldPos = pos.getRounded();

    pos.add(velocity);
    
    if (oldPos.x != pos.getRoundedX() || oldPos.y != pos.getRoundedY())
    {
      moved = true;
    }
    
    float xDiff = Math.abs(pos.x - moveTarget.x);
    float yDiff = Math.abs(pos.y - moveTarget.y);
    
    if (velocity.len() != 0)
    {
      if (xDiff < 0.05f && yDiff < 0.05f)
      {
        velocity.set(0, 0);
        pos.set(new Pos(moveTarget.getRoundedX(), moveTarget.getRoundedY()));
        World.getInstance().refreshSquadMap(this);
      }
      
      if ((velocity.x > 0 && pos.x > moveTarget.x) || 
          (velocity.x < 0 && pos.x < moveTarget.x) || 
          (velocity.y > 0 && pos.y > moveTarget.y) || 
          (velocity.y < 0 && pos.y < moveTarget.y))
      {
        velocity.set(0, 0);
        pos.set(new Pos(moveTarget.getRoundedX(), moveTarget.getRoundedY()));
        World.getInstance().refreshSquadMap(this);
      }
    }
    
    return moved;
  }

  /**
   * Returns true for an empty grid as well as for one whose units are all dead.
   */
  public boolean isAllDead()
  {
    boolean res = true;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null && formation[i][j].isAlive())
        {
          res = false;
        }
      }
    }
    
    return res;
  }

  /**
   * Scratch state for getRepresentativeUnit, reset at the start of each call.
   */
  UnitType lastType;
  int cnt;
  Unit result;
  
  /**
   * Walks the grid column by column and counts runs of type, where a run starts whenever a unit's
   * type differs from that of the previous non-null unit. It returns the unit that starts run
   * number occurance, or null if there are fewer runs; dead units count too. For types A, A, B, A
   * in that order, occurance 1 gives the first A, 2 gives B and 3 gives the last A.
   */
  public Unit getRepresentativeUnit(int occurance)
  {
    lastType = null;
    cnt = 1;
    result = null;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null)
        {
          if (formation[i][j].getType() != lastType)
          {
            if (occurance == cnt)
            {
              result = formation[i][j];
              // Leaves both loops.
              i = SQUAD_WIDTH; j = SQUAD_HEIGHT;
            }
            else
            {
              lastType = formation[i][j].getType();
              cnt++;
            }
          }
        }
      }
    }
    
    return result;
  }

  public boolean isGuarding()
  {
    return guarding;
  }

  public void setGuarding(boolean guarding)
  {
    this.guarding = guarding;
  }

  /**
   * Scans every settlement and returns the last one whose army list contains this squad, or null
   * when none does.
   */
  public Settlement getHome()
  {
    Settlement result = null;
    
    for (Settlement s : World.getInstance().getSettlements())
    {
      if (s.getArmies().contains(this))
      {
        result = s;
      }
    }
    
    return result;
  }
  
  /**
   * Follows the same rule as isAllDead, so an empty grid also counts as all dead.
   */
  public boolean allDead()
  {
    boolean result = true;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null && formation[i][j].isAlive())
        {
          result = false;
        }
      }
    }
    
    return result;
  }

  public Pos getMoveTarget()
  {
    return moveTarget;
  }

  public void healAll(boolean heal, boolean evenTheDead, int amount)
  {
    healAll(heal, evenTheDead, amount, 0);
  }
  
  /**
   * @param heal restore hp and mana
   * @param evenTheDead heal dead units as well, useful for respawning units
   * @param amount restore the hp for the given amount
   * @param percent restore this percentage of the max hp
   */
  public void healAll(boolean heal, boolean evenTheDead, int amount, int percent)
  {
    // Effect 5 is removed from every unit, dead or alive, even when heal is false.
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          unit.removeEffect(5);

          if (unit.isAlive() || evenTheDead)
          {
            if (heal)
            {
              // Amount and percent are independent, and both apply when non-zero. A 10 percent
              // heal gives 4 for a max HP of 45 (450 / 100), and the floor of 1 for a max HP of 5.
              if (amount != 0)
              {
                unit.heal(amount);
              }
              
              if (percent != 0)
              {
                unit.heal(Math.max(1, unit.getMaxHp() * percent / 100));
              }
              
              unit.restoreMana(unit.getMaxMana());
            }
          }
        }  
      }
    }
  }

  /**
   * Puts units back at their deployment coordinates, column + 6 and row + 3, without the
   * skill-based placement that deployToUnits applies.
   */
  public void resetPositions()
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          unit.setXY(i + 6, j + 3);
        }
      }
    }    
  }

  public Team getTeam()
  {
    return team;
  }

  public void setTeam(Team team)
  {
    this.team = team;
  }

  public void setMoveTarget(Pos moveTarget)
  {
    this.moveTarget = moveTarget;
    World.getInstance().refreshSquadMap(this);
  }

  /**
   * Resolves the squad through the world's squad lookup at (x, y). It then requires the given
   * team, an exact rounded position match and at least one living unit; otherwise it returns null.
   */
  public static Squad findAtHex(Collection<Squad> squads, int x, int y, Team team)
  {
    Squad result = null;
    Squad squad = World.getInstance().getSquadAt(x, y);
    
    if (squad != null 
        && squad.getTeam() == team
        && squad.getPos().getRoundedX() == x
        && squad.getPos().getRoundedY() == y)
    {
      if (squad.getHeadCount(true) != 0)
      {
        result = squad;
      }
    }
    
    return result;
  }

  public int getMoves()
  {
    return moves;
  }

  /**
   * Moves are clamped at zero. For example, 10 moves minus a cost of 3 leaves 7, and since that is
   * below the maximum, a restore time is set unless one is already pending.
   */
  public void spendMove(int amount)
  {
    moves = moves - amount;
    moves = Math.max(moves, 0);
    
    if (moves < getMaxMoves() && getMoveRestoredAt() == null)
    {
      setMoveRestoredAt(Helper.getFutureDate(0, 10, 0));
    }
  }
  
  /**
   * Returns 10 in every case.
   */
  public int getMaxMoves()
  {
    if (containsUnit(UnitType.CARRIER))
    {
    }
    
    return 10;
  }  

  public void restoreMoves(int max)
  {
    moves = max;
  }

  public boolean isMoving()
  {
    return velocity.x != 0 || velocity.y != 0;
  }

  /**
   * The share is bonusXP divided by the number of living units, but every unit in the grid
   * receives it. With 100 XP and three of four units alive, each of the four gets 33.
   */
  public void shareXP(int bonusXP)
  {
    int share = bonusXP / Math.max(1, getHeadCount());
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          unit.gainXp(share);
        }
      }
    }
  }

  /**
   * Parses the stored string on every call, so the restore time goes through Helper.formatDate and
   * Helper.parseDate each time.
   */
  public Date getMoveRestoredAt()
  {
    return Helper.parseDate(moveRestoredAtStr);
  }

  public void setMoveRestoredAt(Date moveRestoreCountdown)
  {
    this.moveRestoredAtStr = Helper.formatDate(moveRestoreCountdown);
  }

  /**
   * Every unit in the grid, including dead ones, takes the damage with no attacker.
   */
  public void hitAll(int damage)
  {
    for (Unit unit : getUnitList())
    {
      unit.hit(null, damage);
    }
  }

  
  /**
   * If true, then this squad will be interrupted on moving
   * by the other squad.
   * 
   * @param other
   */
  public boolean isEnemyToSquad(Squad other)
  {
    boolean enemy = false;
    
    // PLAYER, LEFT and any other team defer to the other squad's isEnemyToPlayer. RIGHT treats
    // only PLAYER as hostile, NONE treats PLAYER and AI as hostile, and AI treats PLAYER and NONE
    // as hostile.
    switch (team)
    {
      case PLAYER:
      {
        enemy = other.isEnemyToPlayer();
        break;
      }
      case RIGHT:
      {
        enemy = other.getTeam() == Team.PLAYER;
        break;
      }
      case NONE:
      {
        enemy = other.getTeam() == Team.PLAYER || other.getTeam() == Team.AI;
        break;
      }
      case LEFT:
      {
        enemy = other.isEnemyToPlayer();
        break;
      }
      case AI:
      {
        enemy = other.getTeam() == Team.PLAYER || other.getTeam() == Team.NONE;
        break;
      }
      default:
      {
        // other teams see enemies the way the player does
        enemy = other.isEnemyToPlayer();
      }
    }
    
    return enemy;
  }

  /**
   * RIGHT, NONE and AI squads are hostile to the player. The exception is a squad with at least
   * one living unit whose first unit in grid order is a longboat.
   */
  public boolean isEnemyToPlayer()
  {
    boolean result = false;
    
    result = (team == Team.RIGHT || team == Team.NONE || team == Team.AI);
    
    //special rule: always avoid the longboat
    if (getHeadCount(false) > 0)
    {
      if (getRepresentativeUnit(1).getType() == UnitType.LONGBOAT)
      {
        result = false;
      }
    }
    
    return result;
  }

  /**
   * Aims one tile toward pos, diagonally when both axes differ, and starts movement only if that
   * tile is empty and passable. Velocity grows by a thirtieth of a tile per axis on each call. A
   * null pos or a blocked tile leaves everything unchanged.
   */
  public void moveTo(Pos pos)
  {
    Pos p = getPos();
    int incX = 0;
    int incY = 0;
    
    if (pos != null)
    {
      if (pos.getRoundedX() > p.getRoundedX())
      {
        incX ++;
      }
      else if (pos.getRoundedX() < p.getRoundedX())
      {
        incX --;
      }
      
      if (pos.getRoundedY() > p.getRoundedY())
      {
        incY ++;
      }
      else if (pos.getRoundedY() < p.getRoundedY())
      {
        incY --;
      }
      
      if (World.getInstance().isGroundEmptyAndPassable(new Pos(p.x + incX, p.y + incY), this))
      {
        moveTarget = new Pos(p.x + incX, p.y + incY);
        World.getInstance().refreshSquadMap(this);
        
        if (incX != 0)
        {
          velocity.x += incX / 30f;
        }
        if (incY != 0)
        {
          velocity.y += incY / 30f;
        }
      }
    }
  }

  /**
   * Uses one random living unit from each side; nothing happens if either squad has no living
   * unit.
   */
  public void attack(Squad enemySquad)
  {
    Unit attacker =  pickRandomUnit();
    Unit defender = enemySquad.pickRandomUnit();

    if (attacker != null && defender != null)
    {
      // hit the unit
      defender.hit(attacker, attacker.getCloseCombatDamage());
    }
  }

  private Unit pickRandomUnit()
  {
    Unit unit = null;
    int size = getUnitList(true).size();
    
    if (size > 0)
    {
      // The dice result is used as a 1-based index into the living-unit list, hence the minus one.
      int dice = Helper.dice(size);
      unit = getUnitList(true).get(dice - 1);
    }
    
    return unit;
  }

  public boolean isAtFullHp()
  {
    return !isHealthBelow(100);
  }
  
  /**
   * Compares total current HP with the total of getTempMaxHp(true) over all units, dead ones
   * included, as an integer percent. For example, 30 of 40 is 75, so the squad is below 80 but not
   * below 75. A zero total never counts as below.
   */
  public boolean isHealthBelow(int percentage)
  {
    boolean below = true;
    int totalHP = 0;
    int currentHP = 0;
    
    for (Unit unit : getUnitList(false))
    {
      currentHP += unit.getHp();
      totalHP += unit.getTempMaxHp(true);
    }
    
    if (totalHP == 0 || currentHP * 100 / totalHP >= percentage)
    {
      below = false;
    }
    
    return below;
  }

  public double calculateXp()
  {
    return calculateXp(1);
  }

  /**
   * Sums getXpReward over every unit, dead ones included, then divides by reduction and logs the
   * result.
   */
  public double calculateXp(int reduction)
  {
    double xp = 0;
    
    for (Unit unit : getUnitList())
    {
      xp += unit.getXpReward();
    }
    
    System.out.println("XP reward to be shared: " + xp / reduction);
    return xp / reduction;
  }

  /**
   * Splits xp over the living units. In endless mode each unit gets at least a quarter of the XP it
   * needs to level; a share of 10 with 200 needed gives 50. Does nothing when no unit is alive.
   */
  public void giveXpToSquad(double xp, boolean endless)
  {
    double share = 0;
    
    if (getUnitList(true).size() != 0)
    {
      share = xp / getUnitList(true).size();
    }
    else
    {
      return;
    }
    
    for (Unit unit : getUnitList(true))
    {
      double minXp = unit.getXpNeededToLevelUp() * 25.0 / 100.0;
      
      if (endless)
      {
        unit.gainXp(Math.max(share, minXp));
      }
      else
      {
        unit.gainXp(share);
      }
      
    }
  }

  /**
   * Hands the item to the first humanoid in grid order with an empty slot that matches both the
   * slot type and the unit's combat role. Slot types 1, 3 and 4 are weapons for melee, archer and
   * caster units, and 2 is a shield for melee units. If no unit fits, the item goes to nobody.
   */
  public void giveItem(Item loot)
  {
    for (Unit unit : getUnitList())
    {
      if (unit.isHumanoid())
      {
        if (unit.getWeapon() == null || unit.getWeapon().getType() == ItemType.NO_ITEM)
        {
          if (loot.getSlotType() == 1 && unit.getType().isMelee())
          {
            unit.setWeapon(loot);
            return;
          }
          else
          if (loot.getSlotType() == 3 && unit.getType().isArcher())
          {
            unit.setWeapon(loot);
            return;
          }
          else
          if (loot.getSlotType() == 4 && unit.getType().isCaster())
          {
            unit.setWeapon(loot);
            return;
          }
        }  
          
        if (unit.getShield() == null || unit.getShield().getType() == ItemType.NO_ITEM)
        {
          if (loot.getSlotType() == 2 && unit.getType().isMelee())
          {
            unit.setShield(loot);
            break;
          }
        }
      }
    }
  }

  public void removeTemporaryEffects()
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          unit.removeTemporaryEffects();
        }
      }
    }
  }

  /**
   * Only living units get their action points back.
   */
  public void restoreActions()
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          if (unit.isAlive())
          {
            unit.restoreAp();
          }
        }
      }
    }
  }
  
  /**
   * Heals each unit below hpLevel by the difference between hpLevel and its current HP. Units at
   * or above hpLevel are untouched, and dead units are included in the check.
   */
  public void healAllToHp(int hpLevel)
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null)
        {
          if (unit.getHp() < hpLevel)
          {
            unit.heal(hpLevel - unit.getHp());
          }
        }
      }
    }  
  }

  /**
   * Empties every cell whose unit reports a null type.
   */
  public void clearNullUnits()
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null && unit.getType() == null)
        {
          formation[i][j] = null;
        }
      }
    }
  }

  /**
   * Uses integer percentages, so 29 of 40 HP is 72, which is below 75. An empty grid returns true,
   * and a dead unit counts as 0 percent.
   */
  public boolean allAboveHealthPer(int percentage)
  {
    boolean res = true;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        Unit unit = formation[i][j];
        
        if (unit != null && unit.getHp() * 100 / unit.getMaxHp() < percentage)
        {
          res = false;
        }
      }
    }
    
    return res;
  }

  /**
   * Returns the last squad in the world list that is one hex away and on an enemy team, or null.
   */
  public static Squad findEnemyNearHex(Pos pos)
  {
    Squad res = null;
    
    for (Squad s : World.getInstance().getSquads())
    {
      if (s.getPos().hexDistance(pos) == 1)
      {
        if (s.getTeam().isEnemy())
        {
          res = s;
        }
      }
    }
    
    return res;
  }

  /**
   * Fills the first empty cell in column-major order ([0][0], [0][1] and so on). When the grid is
   * full, the unit is not added.
   */
  public void addToFreeSlot(Unit newUnit)
  {
    boolean exit = false;
    
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] == null && !exit)
        {
          formation[i][j] = newUnit;
          exit = true;
        }
      }
    }
  }

  public void setTeamAll(Team thatTeam)
  {
    for (int i = 0; i < SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null)
        {
          formation[i][j].setTeam(thatTeam);
        }
      }
    }
  }

  /**
   * For each row whose column-0 cell is occupied, swaps columns 0 and 2. Rows with an empty column
   * 0 stay as they are, and columns 1 and 3 are not touched.
   */
  public void mirror()
  {
    for (int j = 0; j < SQUAD_HEIGHT; j++)
    {
      if (formation[0][j] != null)
      {
        Unit left = formation[0][j];
        Unit right = formation[2][j];
        formation[0][j] = right;
        formation[2][j] = left;
      }
    }
  }

  public void stopMovement()
  {
    velocity.x = 0;
    velocity.y = 0;
  }

  /**
   * Sets the position and the target together, so move sees no distance to cover. startMovement
   * with sendUpdate true then only reports the target in a co-op game, and does nothing otherwise.
   */
  public void teleportTo(Pos pos)
  {
    this.pos.set(pos.x, pos.y);
    World.getInstance().refreshSquadMap();
    setMoveTarget(new Pos(pos.x, pos.y));
    startMovement(true, true);
  }

  public void setMoves(int moves)
  {
    this.moves = moves;
  }

  /**
   * Writes one header object of type 1, followed by sixteen unit objects of type 2, one per cell
   * in column-major order, each under the key unit_i_j. The position and each unit are nested as
   * JSON text, and an empty cell is written as "-". gwtLoadSquads depends on exactly this order
   * and count.
   */
  static void writeSquad(Json json, Squad squad)
  {
    json.writeObjectStart();
    Json posJson = new Json();
    String posTxt = posJson.toJson(squad.getPos());
    json.writeValue("type", TYPE_SQUAD_DATA);
    json.writeValue("pos", posTxt);
    json.writeValue("id", squad.getId());
    json.writeValue("moves", squad.getMoves());
    json.writeValue("team", squad.getTeam().toString());
    json.writeObjectEnd();
    
    Unit[][] formation = squad.getFormation();
    
    for (int i = 0; i < Squad.SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < Squad.SQUAD_HEIGHT; j++)
      {
        json.writeObjectStart();
        json.writeValue("type", TYPE_UNIT_DATA);
        if (formation[i][j] != null)
        {
          Json unitJson = new Json();
          String unitTxt = unitJson.toJson(formation[i][j]);
          json.writeValue("unit_" + i + "_" + j, unitTxt);
        }
        else
        {
          json.writeValue("unit_" + i + "_" + j, "-");
        }
        json.writeObjectEnd();  
      }
    }
  }

  /**
   * Reads the records under the squads key in sequence. A type 1 record finishes the previous
   * squad and starts a new one, and type 2 records fill its grid in the same column-major order
   * that writeSquad uses. The cell counters wrap after sixteen records, so each header must be
   * followed by exactly sixteen unit records. With loadToWorld set, the world's squad map is
   * cleared first, each squad is added to the world and the map is rebuilt at the end.
   */
  public static List<Squad> gwtLoadSquads(String jsonText, boolean loadToWorld)
  {
      JsonReader reader = new JsonReader();
      JsonValue root = reader.parse(jsonText);
      
      if (loadToWorld)
      {
        World.getInstance().getSquadMap().clear();
      }
      
      JsonValue current = root.getChild("squads");
      LinkedList<Squad> squads = new LinkedList<Squad>();
      Squad squad = null;     
      Unit[][] formation = null;
      int x = 0;
      int y = 0;
      
      while (current!=null) 
      {
        if (current.getInt("type") == Squad.TYPE_SQUAD_DATA)
        {
          String posString = current.getString("pos");
          Json json = new Json();
          Pos pos = json.fromJson(Pos.class, posString);
  
          String teamString = current.getString("team");
          // Team.valueOf throws if the stored name is not a Team constant.
          Team team = Team.valueOf(teamString);
          int moves = -1;
          
          // A missing or unparsable moves value leaves moves at -1, which keeps the squad's
          // default of 10.
          try
          {
            if (current.getString("moves") != null)
            {
              moves = Integer.parseInt(current.getString("moves"));
            }
          }
          catch (IllegalArgumentException e)
          {
            // ignore it
          }
          
          Json jsonObjectTool = new Json();
          
          if (squad != null)
          {
            if (loadToWorld)
            {
              World.getInstance().addSquad(squad);
            }
            
            squads.add(squad);
          }
          
          // This constructor places no units and draws a fresh id, which the stored id replaces
          // below unless it is missing or -999.
          squad = new Squad(pos.getRoundedX(), pos.getRoundedY(), team);

          Integer id = Helper.getInt(current, "id");
          
          if (id != null && id.intValue() != -999)
          {
            squad.setId(id);
          }
          if (moves != -1)
          {
            squad.setMoves(moves);
          }
          
          formation = squad.getFormation();
        }
        else if (current.getInt("type") == Squad.TYPE_UNIT_DATA)
        {
          String unitString = current.getString("unit_" + x + "_" + y);
          Helper.debug("FileUtil", "unitString " + unitString);
          
          // "-" marks an empty cell; any other text is a complete unit JSON document that is
          // parsed into a new Unit.
          if (unitString.compareTo("-") != 0)
          {
            JsonReader otherReader = new JsonReader();
            JsonValue value = otherReader.parse(unitString);
            Unit unit = new Unit();
            unit.read(new Json(), value);
            formation[x][y] = unit;
          }  
 
          y ++;
          
          if (y >= SQUAD_HEIGHT)
          {
            y = 0;
            x ++;
            if (x >= SQUAD_WIDTH)
            {
              x = 0;
              y = 0;
            }
          }
        }
  
        current = current.next;
      }      
      
            
        // The last squad has no following header to finish it, so it is stored here.
        if (squad != null)
        {
          if (loadToWorld)
          {
            World.getInstance().addSquad(squad);
          }
          
          squads.add(squad);
        }
            
      if (loadToWorld)
      {
        World.getInstance().refreshSquadMap();
      }
      
      return squads;
  }

  /**
   * Shared counter behind generateId; the first squad created gets id 0.
   */
  static Integer sequence = 0;
  
  /**
   * Stores a single object whose keys include their own double quote characters, and the team
   * value is also wrapped in quotes. read looks up the same quoted names, so the two methods must
   * change together.
   */
  @Override
  public void write(Json json)
  {
    json.writeValue("\"moveRestoredAtStr\"", moveRestoredAtStr);
    Json jsonChild = new Json();
    String posJson = jsonChild.toJson(pos);
    json.writeValue("\"pos\"", posJson);
    json.writeValue("\"id\"", id);
    String targetJson = jsonChild.toJson(moveTarget);
    json.writeValue("\"targetJson\"", targetJson);
    json.writeValue("\"team\"", "\"" + team.toString() + "\"");
    Json unitJson = new Json();
    
    for (int i = 0; i < Squad.SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < Squad.SQUAD_HEIGHT; j++)
      {
        if (formation[i][j] != null)
        {
          String unitTxt = unitJson.toJson(formation[i][j]);
          json.writeValue("\"unit_" + i + "_" + j + "\"", unitTxt);
        }
        else
        {
          json.writeValue("\"unit_" + i + "_" + j + "\"", "-");
        }
      }
    }
  }

  /**
   * Reverses write. A missing target falls back to a copy of pos, the team value is stripped of
   * its quotes before Team.valueOf, and a "-" or absent unit key leaves that cell as it was.
   */
  @Override
  public void read(Json json, JsonValue jsonData)
  {
    moveRestoredAtStr = Helper.getString(jsonData, "\"moveRestoredAtStr\"");
    Json jsonChild = new Json();
    String posStr = Helper.getString(jsonData, "\"pos\"");
    
    if (posStr != null)
    {
      pos = jsonChild.fromJson(Pos.class, posStr);
    }
    
    Integer id = Helper.getInt(jsonData, "\"id\"");
    
    if (id == null || id == -999)
    {
      generateId();
    }

    String targetStr = Helper.getString(jsonData, "\"targetJson\"");
    
    if (targetStr != null)
    {
      moveTarget = jsonChild.fromJson(Pos.class, targetStr);
    }
    else
    {
      moveTarget = new Pos(pos);
    }
    
    team = Team.valueOf(Helper.getString(jsonData, "\"team\"").replaceAll("\"", ""));
    
    JsonReader reader = new JsonReader();
    
    for (int i = 0; i < Squad.SQUAD_WIDTH; i++)
    {
      for (int j = 0; j < Squad.SQUAD_HEIGHT; j++)
      {
        String unitStr = Helper.getString(jsonData, "\"unit_" + i + "_" + j + "\"");  
        
        if (unitStr != null && "-".compareTo(unitStr) != 0)
        {
          formation[i][j] = Helper.readUnitJson(reader, unitStr);
        }
      }
    }
  }

  private static Integer generateId()
  {
    // Post-increment, so each call returns the current value and then advances the counter.
    return Squad.sequence++;
  }

  /**
   * Checks every unit in the grid, dead ones included.
   */
  public boolean containsUnit(UnitType type)
  {
    boolean found = false;
    
    for (Unit unit : getUnitList())
    {
      if (unit.getType() == type)
      {
        found = true;
        break;
      }
    }
    
    return found;
  }

  /**
   * Matches the weapon or shield of any unit in the grid, dead ones included.
   */
  public boolean hasItem(ItemType type)
  {
    boolean found = false;
    
    for (Unit unit : getUnitList())
    {
      if ((unit.getWeapon() != null && unit.getWeapon().getType() == type) ||
          (unit.getShield() != null && unit.getShield().getType() == type))
      {
        found = true;
        break;
      }
    }
    
    return found;
  }

  /**
   * Returns true when any listed type is held; an empty list gives false.
   */
  public boolean hasItem(List<ItemType> types)
  {
    boolean found = false;
    
    for (ItemType type : types)
    {
      if (hasItem(type))
      {
        found = true;
        break;
      }
    }
    
    return found;
  }

  public void restoreMoves()
  {
    restoreMoves(getMaxMoves());
  }

  public Pos getDistantTarget()
  {
    return distantTarget;
  }

  public void setDistantTarget(Pos distantTarget)
  {
    this.distantTarget = distantTarget;
  }

  /**
   * Returns true only when a home exists and pos coincides with its position according to
   * Pos.collide.
   */
  public boolean isAtHome()
  {
    return getHome() != null && getHome().getPos().collide(pos);
  }

  public int getTask()
  {
    return task;
  }

  public void setTask(int task)
  {
    this.task = task;
  }

  /**
   * Sets distantTarget to the home position and leaves pos and moveTarget untouched; a squad
   * without a home is unchanged.
   */
  public void goHome()
  {
    if (getHome() != null)
    {
      setDistantTarget(getHome().getPos());
    }
  }

  public int getX()
  {
    return pos.getRoundedX();
  }

  public int getY()
  {
    return pos.getRoundedY();
  }

  public Integer getId()
  {
    return id;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  public boolean isRefugee()
  {
    // Classifies the squad by its first unit in grid order, as returned by
    // getRepresentativeUnit(1). A mixed squad counts as refugee if that one unit is a refugee.
    return getUnitList().size() > 0 && (getRepresentativeUnit(1).getType() == UnitType.REFUGEE || getRepresentativeUnit(1).getType() == UnitType.REFUGEE_FEMALE); 
  }
  
  /**
   * Uses the same first-unit rule as isRefugee; an empty grid gives false.
   */
  public boolean isBuilder()
  {
    boolean result = true;
    
    if (getUnitList().size() > 0)
    {
      if (getRepresentativeUnit(1).getType() != UnitType.BUILDER)
      {
        result = false;
      }
    }
    else
    {
      result = false;
    }
    
    return result;
  }
  
  /**
   * Follows the same first-unit rule as isBuilder, for woodcutters.
   */
  public boolean isWoodcutter()
  {
    boolean result = true;
    
    if (getUnitList().size() > 0)
    {
      if (getRepresentativeUnit(1).getType() != UnitType.WOODCUTTER)
      {
        result = false;
      }
    }
    else
    {
      result = false;
    }
    
    return result;
    
  }

  /**
   * Follows the same first-unit rule as isBuilder, for miners.
   */
  public boolean isMiner()
  {
    boolean result = true;
    
    if (getUnitList().size() > 0)
    {
      if (getRepresentativeUnit(1).getType() != UnitType.MINER)
      {
        result = false;
      }
    }
    else
    {
      result = false;
    }
    
    return result;
  }
  
  /**
   * Follows the same first-unit rule as isBuilder, for carriers.
   */
  public boolean isCarrier()
  {
    boolean result = true;
    
    if (getUnitList().size() > 0)
    {
      if (getRepresentativeUnit(1).getType() != UnitType.CARRIER)
      {
        result = false;
      }
    }
    else
    {
      result = false;
    }
    
    return result;
  }
  
  /**
   * Returns true when the first unit in grid order is any of the four worker types; an empty grid
   * gives false.
   */
  public boolean isWorker()
  {
    boolean result = false;
    
    Unit unit1 = getRepresentativeUnit(1);
    
    if (unit1 != null)
    {
       boolean woodcutter = unit1 != null && unit1.getType() == UnitType.WOODCUTTER;
       boolean miner = unit1 != null && unit1.getType() == UnitType.MINER;
       boolean carrier = unit1 != null && unit1.getType() == UnitType.CARRIER;
       boolean builder = unit1 != null && unit1.getType() == UnitType.BUILDER;
       
       if (woodcutter || carrier || builder || miner)
       {
         result = true;
       }
    }
    
    return result;
  }

  public void makeDeploySounds()
  {
    for (Unit unit : getUnitList())
    {
      unit.playDeploySound();
    }
  }
  
  
  public HashSet<PathPos> getPath()
  {
    return path;
  }

  public void setPath(HashSet<PathPos> path)
  {
    this.path = path;
  }
  
  /**
   * Clears the route and the long-range goal, leaving pos, moveTarget and velocity untouched.
   */
  public void arrived()
  {
    path = null;
    distantTarget = null;
  }
  
  
  /**
   * Marked transient, and neither write nor read stores it, so its value is not saved with the
   * squad.
   */
  transient float alpha = 1;

  public float getAlpha()
  {
    return alpha;
  }

  public void setAlpha(float alpha)
  {
    this.alpha = alpha;
  }

  
}
