/*
 * Models one combat unit on a grid-based dungeon map: its stats, equipment, skills, effects,
 * animation state and its smooth movement between cells. Each turn doAction spends action points
 * (ap). With an adjacent enemy it uses a close-combat skill or attacks; otherwise it uses a ranged
 * skill, waits, or starts a one-cell step through move. Each frame, update glides the unit toward
 * the chosen cell and advances its timers. hit, heal and recalcMaxHp keep hp, maxHp and the death
 * or revival state in step with the unit and dead-unit lists of the shared Dungeon instance, while
 * write and read persist the unit as JSON in one of two layouts.
 */
package com.galralix.game.units;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Direction;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Pos;
import com.galralix.game.Sign;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Effect;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;

import java.util.LinkedList;
import java.util.Map;

public class Unit implements Json.Serializable {

    /**
     * State codes kept in the state field; the values are neither contiguous nor ordered by
     * meaning, and the code compares them only for equality.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUN = 1;
    public static final int STATE_ATTACK = 7;
    public static final int STATE_SHOOT = 10;
    public static final int STATE_CASTING = 8;
    public static final int STATE_PREPARING_SPELL = 6;
    public static final int STATE_DYING = 4;
    public static final int STATE_DEAD = 5;
    public static final int STATE_SPAWN = 3;
    public static final int STATE_BLOB_EATING = 9;

    /**
     * Flag passed to useSkills: true asks for close-combat skills, !CLOSE_COMBAT asks for ranged
     * ones.
     */
    private static final boolean CLOSE_COMBAT = true;
    /**
     * Per-second acceleration that processKeys sets along the step axis; update scales it by the
     * frame time before adding it to vel.
     */
    static final float ACCELERATION = 5f;
    /**
     * Velocity limit that update applies to vel.x only.
     */
    static final float MAX_VEL = 25f;
    /**
     * Factor that update multiplies into vel.x on every frame in which there is no horizontal
     * acceleration.
     */
    static final float DAMP = 0.1f;
    private Team team;
    private int hp;
    private int mana;
    /**
     * The constructor overwrites this with a wisdom-based value.
     */
    private int maxMana = 100;
    private int damage;
    private int maxHp = 15;
    /**
     * Per-level hp base; recalcMaxHp derives maxHp from it, the constitution bonus and the level.
     */
    private int baseHp = 10;
    /**
     * Base action points per turn, before getMaxAp adds the item, effect and environment bonuses.
     */
    int maxAp = 1;
    UnitType type;
    private int level;
    private double xp;
    /**
     * accel and vel drive the glide, and moveTo is the target cell. bounds is a 0.6 by 0.8 box
     * whose x sits 0.2 to the right of pos.x, and tryMove copies bounds back into pos.
     */
    Vector2 accel = new Vector2();
    Vector2 vel = new Vector2();
    Vector2 moveTo = new Vector2();
    public Rectangle bounds = new Rectangle();
    Direction facing;
    private Pos pos = new Pos();
    Direction moveDir;
    /**
     * Units start in the spawn state; update switches them to idle once stateTime passes 0.4.
     */
    int state = STATE_SPAWN;
    public float stateTime = 0;
    /**
     * Action points left this turn; reduceAp subtracts without a floor, so the value may go
     * negative.
     */
    int ap;
    private int armor;
    Rectangle r[] = new Rectangle[] { new Rectangle(), new Rectangle(),
            new Rectangle(), new Rectangle(), new Rectangle(), new Rectangle() };
    private LinkedList<Skill> skills;
    private LinkedList<Effect> effects;
    private int storePrice;
    private Item weapon;
    private Item shield;
    /**
     * Ability scores keyed by type; every accessor here calls get on this map and needs an entry
     * for the requested AbilityType.
     */
    Map<AbilityType, Ability> abilities;
    /**
     * Hunger level, kept between 0 and 100 by increaseSaturation and decreaseSaturation.
     */
    private int saturation;
    private int manaRegen;
    /**
     * Countdown that hit resets to 100 on death and that update reduces while the unit is dying or
     * dead.
     */
    private int dieTime = 100;
    private Color color = Color.WHITE;
    private boolean summoned = false;
    private String owner;

    public Unit() {
        this.state = STATE_SPAWN;
        // Abilities must be rolled before maxMana is set below, because getBonus reads the
        // abilities map.
        abilities = Ability.getRandomizedAbilities(this);
        stateTime = 0;
        moveDir = Direction.NO_DIRECTION;
        this.facing = moveDir;
        // ap starts at the plain maxAp field; initBonuses later adds the bonuses through getMaxAp.
        ap = maxAp;
        hp = 15;
        skills = new LinkedList<Skill>();
        effects = new LinkedList<Effect>();
        this.armor = 0;
        this.damage = 10;
        level = 1;
        xp = 0;
        storePrice = 1000;
        // Example: a wisdom bonus of 2 gives 100 + 10 = 110 max mana.
        maxMana = 100 + (getBonus(AbilityType.WISDOM) * 5);
        mana = maxMana;
        manaRegen = 10;
        // Empty items are used here instead of null, because getArmor, getMaxMana and
        // getCloseCombatDamage dereference shield and weapon directly.
        weapon = new Item(ItemType.NO_ITEM);
        shield = new Item(ItemType.NO_ITEM);
        saturation = 100;
    }

    /**
     * Places the unit at (x, y) for a team, then aligns moveTo and bounds with that position.
     */
    public Unit(float x, float y, Team team) {
        this();
        this.team = team;
        this.pos.x = x;
        this.pos.y = y;
        initMoveVectors();
    }

    /**
     * Sets ap to the full bonus-inclusive maximum; read calls this last, once weapon and shield
     * are loaded.
     */
    public void initBonuses() {
        ap = getMaxAp();
    }

    /**
     * With moveTo equal to pos, tryMove sees zero distance and no step is pending; bounds.x
     * carries the 0.2 offset that tryMove removes again.
     */
    public void initMoveVectors() {
        this.moveTo.x = new Float(pos.x);
        this.moveTo.y = new Float(pos.y);
        this.bounds.width = 0.6f;
        this.bounds.height = 0.8f;
        this.bounds.x = new Float(pos.x + 0.2f);
        this.bounds.y = new Float(pos.y);
    }

    /**
     * hp alone does not decide this: a unit in the dying or dead state counts as not alive even
     * when its hp is positive.
     */
    public boolean isAlive() {
        return hp > 0 && state != STATE_DEAD && state != STATE_DYING;
    }

    /**
     * The hp argument is the per-level base, not the resulting maximum. At level 1 with no
     * constitution bonus, setHpDamage(10, 4) gives maxHp 5, and hp is filled to that value.
     */
    public void setHpDamage(int hp, int damage) {
        maxHp = recalcMaxHp(hp);
        this.hp = maxHp;
        baseHp = hp;
        this.damage = damage;
    }

    /**
     * Sums a per-level gain over levels 1 to level, with each gain at least 3 and smaller gains
     * past levels 10 and 20. Example: with baseHp 10 and a constitution bonus of 0, each level up
     * to 10 gives 5 and later levels give 3, so level 12 yields 50 + 6 = 56. Any rise over the old
     * maxHp is healed, and the parameter shadows the baseHp field.
     */
    public int recalcMaxHp(int baseHp) {
        int oldMaxHp = maxHp;
        int gainPerLevel = Math.max(3, baseHp / 2
                + getBonus(AbilityType.CONSTITUTION) * 2);
        int gainAfterLevel10 = Math.max(3, baseHp / 3
                + getBonus(AbilityType.CONSTITUTION) * 2);
        int gainAfterLevel20 = Math.max(3, baseHp / 4
                + getBonus(AbilityType.CONSTITUTION));
        int res = 0;
        for (int i = 1; i <= level; ++i) {
            if (i > 20)
                res += gainAfterLevel20;
            else if (i > 10)
                res += gainAfterLevel10;
            else
                res += gainPerLevel;
        }
        // heal calls recalcMaxHp again, but by then maxHp already equals res, so the nested gain
        // is 0 and the recursion stops there.
        int gain = res - oldMaxHp;
        maxHp = res;
        if (gain > 0)
            heal(gain);
        // Clamps hp when maxHp has dropped, for example after the constitution bonus fell.
        hp = Math.min(hp, maxHp);
        return res;
    }

    /**
     * Per-frame step: turns moveDir into acceleration, integrates velocity, moves bounds and pos
     * through tryMove, and advances the state timers and the unit's effects. When ignoreGameSpeed
     * is true, deltaTime skips Helper.applyGameSpeed.
     */
    public void update(float deltaTime, boolean ignoreGameSpeed) {
        if (!ignoreGameSpeed)
            deltaTime = Helper.applyGameSpeed(deltaTime);
        processKeys();
        // accel is scaled in place and then reset to plus or minus ACCELERATION by processKeys on
        // the next frame while moving. Each frame therefore adds ACCELERATION times deltaTime to
        // vel, for example 5 * 0.02 = 0.1.
        accel.scl(deltaTime);
        vel.add(accel.x, accel.y);

        // Only horizontal velocity is damped and clamped; vertical motion stops when tryMove
        // zeroes vel.y on arrival.
        if (accel.x == 0)
            vel.x *= DAMP;

        if (vel.x > MAX_VEL) {
            vel.x = MAX_VEL;
        }
        if (vel.x < -MAX_VEL) {
            vel.x = -MAX_VEL;
        }

        // vel becomes this frame's displacement for tryMove and is then scaled back so it stays a
        // per-second velocity. The 0.001 floor avoids dividing by zero when deltaTime is 0.
        vel.scl(deltaTime);

        // A unit inside a living blob does not move, and neither does a unit in the blob-eating
        // state.
        if (blobEngulfing() == null && state != STATE_BLOB_EATING)
            tryMove();
        vel.scl(1 / Math.max(0.001f, deltaTime));

        if (state == STATE_SPAWN && state != STATE_BLOB_EATING
                && stateTime > 0.4f)
            state = STATE_IDLE;
        // This local dieTime, in scaled seconds, decides when dying becomes dead and is separate
        // from the dieTime field; fire dragons take 5 instead of 2.
        if (state == STATE_DYING) {
            float dieTime = 2.0f * Helper.applyGameSpeed(1f);
            if (this.type == UnitType.FIRE_DRAGON)
                dieTime = 5.0f * Helper.applyGameSpeed(1f);
            if (stateTime > dieTime)
                state = STATE_DEAD;
        }
        stateTime += deltaTime;

        // The int field takes a float subtraction through compound assignment, which truncates:
        // 100 - 0.02 becomes 99.
        if (state == STATE_DYING || state == STATE_DEAD)
            dieTime -= deltaTime;
        // effects can be replaced through setEffects, so update checks it for null before
        // iterating.
        if (effects != null) {
            for (Effect effect : effects)
                effect.update(deltaTime);
        }
    }

    /**
     * Returns a living blob, other than this unit, whose position collides with this unit's
     * through Pos.collide. When several match, the last one in the dungeon's unit list wins.
     */
    public Unit blobEngulfing() {
        Unit result = null;
        for (Unit unit : Dungeon.getInstance().getUnits()) {
            if (unit != this) {
                if (unit.getType() == UnitType.BLOB && unit.isAlive()) {
                    if (unit.getPos().collide(pos))
                        result = unit;
                }
            }
        }
        return result;
    }

    /**
     * The blob-side counterpart of blobEngulfing: finds a living non-blob unit whose position
     * collides with this one, and the last match wins.
     */
    public Unit blobEngulfed() {
        Unit result = null;
        for (Unit unit : Dungeon.getInstance().getUnits()) {
            if (unit != this) {
                if (unit.getType() != UnitType.BLOB && unit.isAlive()) {
                    if (unit.getPos().collide(pos))
                        result = unit;
                }
            }
        }
        return result;
    }

    /**
     * Removes the effect that getFirstEffect returns; for type 17, its front and back particle
     * effects are also disposed.
     */
    public void removeEffect(int effectType) {
        Effect effect = getFirstEffect(effectType);
        if (effect != null) {
            effects.remove(effect);
            if (effect.getType() == 17) {
                if (effect.getParticleFront() != null) {
                    effect.getParticleFront().dispose();
                }
                if (effect.getParticleBack() != null) {
                    effect.getParticleBack().dispose();
                }
            }
        }
    }

    /**
     * The loop keeps overwriting result, so it returns the last matching effect in list order, or
     * null when none matches.
     */
    public Effect getFirstEffect(int effectType) {
        Effect result = null;
        for (Effect effect : effects) {
            if (effect.getType() == effectType) {
                result = effect;
            }
        }
        return result;
    }

    /**
     * Turns moveDir into acceleration; STOP_MOVING, which has no case here, and NO_DIRECTION leave
     * accel unchanged, and tryMove zeroes it when a step ends.
     */
    private void processKeys() {
        float touchX0 = ((float) Gdx.input.getX(0) / Gdx.graphics.getWidth()) * 480.0f;
        float touchX1 = ((float) Gdx.input.getX(1) / Gdx.graphics.getWidth()) * 480.0f;
        float touchY0 = 320 - ((float) Gdx.input.getY(0) / Gdx.graphics
                .getHeight()) * 320.0f;

        switch (moveDir) {
        case LEFT:
            accel.x = -ACCELERATION;
            break;
        case RIGHT:
            accel.x = ACCELERATION;
            break;
        case UP:
            accel.y = ACCELERATION;
            break;
        case DOWN:
            accel.y = -ACCELERATION;
            break;
        case NO_DIRECTION:
            break;
        }
    }

    public void hit(Unit hitter, int damage) {
        hit(hitter, damage, false, false);
    }

    public void hit(Unit hitter, int damage, boolean ignoreArmor) {
        hit(hitter, damage, ignoreArmor, false);
    }

    /**
     * Applies a hit in this order: the attacker's bonus and poison, the damage roll against armor,
     * the critical check, then hp loss, signs, death handling and sounds. hitter is null for
     * damage without an attacker, such as poison ticks and blob engulfing.
     */
    public void hit(Unit hitter, int damage, boolean ignoreArmor,
            boolean noSplash) {
        if (hitter != null) {
            // The compound assignment on an int truncates: 10 becomes 12, while 4 stays 4.
            if (hitter.hasEffect(1))
                damage *= 1.2f;
            // A hitter with skill 6, learned or provided by an item, adds a hidden, repeating
            // effect 5 to this unit and to the dungeon, and only once; takePoisonDamage later
            // applies and shows it.
            boolean poisonUnit = hitter.hasSkill(6);
            if (poisonUnit && !hasEffect(5)) {
                Effect poisonEffect = new Effect(5, this.getPos().getRoundedX(), this.getPos()
                        .getRoundedY(), true);
                this.getEffects().add(poisonEffect);
                poisonEffect.setVisible(false);
                poisonEffect.setOneShot(false);
                Dungeon.getInstance().getEffects().add(poisonEffect);
            }
        }
        int damageDone = 0;
        // Without ignoreArmor, the roll is reduced by the armor field alone rather than getArmor,
        // so the shield bonus plays no part here; the result is at least 1. Example: armor 3 and a
        // roll of 2 still deal 1.
        if (ignoreArmor)
            damageDone = Helper.dice(damage);
        else if (damage <= 1) { // let even the layest apprentice do some damage!
            damageDone = 1;
        } else
            damageDone = Math.max(Helper.dice(damage) - armor, 1);

        // If the hitter has skill 9 and Helper.dice(100) is at most that skill's value, the damage
        // becomes the target's current hp, which brings hp to exactly 0.
        if (hitter != null && hitter.hasSkill(9)) {
            Skill crit = hitter.getSkill(9);
            if (crit != null && Helper.dice(100) <= crit.getValue()) {
                damageDone = hp;
            }
        }

        if (damageDone > 0 && isAlive()) {
            // An effect 18 absorbs this whole hit and is removed; no damage, splash or damage sign
            // follows.
            if (hasEffect(18)) {
                removeEffect(18);
            } else {
                // Damage interrupts spell preparation, shown as a sign a little above the unit.
                if (state == STATE_PREPARING_SPELL) {
                    state = STATE_IDLE;
                    Pos signPos = new Pos();
                    signPos.set(pos.getX(), pos.getY() + 0.3f);
                    Dungeon.getInstance().getSigns().add(new Sign(signPos, 1f, "Interrupted"));
                }
                if (!noSplash)
                    Dungeon.getInstance().addSplash(pos.x, pos.y);
                hp -= damageDone;
                Dungeon.getInstance().getSigns().add(new Sign(new Pos(pos.x + 0.35f, pos.y), 1f, "" + damageDone));
                // On death the explode and blob-summon helpers run and the unit is added to the
                // dead-units list; it is not removed from the unit list here. ap, state, stateTime
                // and dieTime are then reset for the dying animation.
                if (hp <= 0) {
                    Helper.explodeUponDeath(this);
                    Helper.SummonBlobUponDeath(this);
                    Dungeon.getInstance().getDeadUnits().add(this);
                    ap = 0;
                    state = STATE_DYING;
                    stateTime = 0;
                    hp = 0;
                    dieTime = 100;
                    playDieSound();
                } else
                    playHurtSound();
            }
        }
        // The hit sound plays for any non-null hitter, even when the hit was absorbed or the
        // target was already dead.
        if (hitter != null)
            playHitSound();
    }

    /**
     * Each sound helper plays only for the unit types listed in its switch; other types stay
     * silent.
     */
    private void playMoveSound() {
        switch (type) {
            case FIRE_DRAGON:
                Helper.playSound(UnitFactory.getLoader(), 1024);
                break;
        }
    }

    private void playHurtSound() {
        switch (type) {
        case FIRE_DRAGON:
            Helper.playSound(UnitFactory.getLoader(), 1026);
            break;
        }
    }

    private void playHitSound() {
        switch (type) {
        case DWARF_FIGHTER:
            Helper.playSound(UnitFactory.getLoader(), 1001);
            break;
        case DWARF_PALADIN:
            Helper.playSound(UnitFactory.getLoader(), 1001);
            break;
        case BAT:
            Helper.playSound(UnitFactory.getLoader(), 1010);
            break;
        case GRYPHON:
            Helper.playSound(UnitFactory.getLoader(), 1005);
            break;
        case DRAKE_ASSASSIN:
            Helper.playSound(UnitFactory.getLoader(), 1002);
            break;
        case GOBLIN_FIGHTER:
            Helper.playSound(UnitFactory.getLoader(), 1003);
            break;
        case FIRE_DRAGON:
            Helper.playSound(UnitFactory.getLoader(), 1025);
            break;
        }
    }

    private void playDieSound() {
        switch (type) {
        case DWARF_FIGHTER:
            Helper.playSound(UnitFactory.getLoader(), 1011);
            break;
        case DWARF_PALADIN:
            Helper.playSound(UnitFactory.getLoader(), 1011);
            break;
        case GRYPHON:
            Helper.playSound(UnitFactory.getLoader(), 1014);
            break;
        case DRAKE_ASSASSIN:
            Helper.playSound(UnitFactory.getLoader(), 1012);
            break;
        case GOBLIN_FIGHTER:
            Helper.playSound(UnitFactory.getLoader(), 1013);
            break;
        case FIRE_DRAGON:
            Helper.playSound(WarMageGame.getInstance().getLoader(),
                    1028, 0.2f);
            break;
        }
    }

    public void playDeploySound() {
        switch (type) {
            case FIRE_DRAGON:
                Helper.playSound(WarMageGame.getInstance().getLoader(), 1028, 0.2f);
                break;
        }
    }

    /**
     * An item's provided skill counts only when it is nonzero, so a query for type 0 can match
     * only a learned skill.
     */
    public boolean hasSkill(int type) {
        // A learned skill counts, and so does one that the weapon or the shield provides.
        return getSkill(type) != null
                || (weapon != null && weapon.getSkillProvided() != 0 && weapon.getSkillProvided() == type)
                || (shield != null && shield.getSkillProvided() != 0 && shield.getSkillProvided() == type);
    }

    /**
     * Returns the last learned skill of that type, or null; item-provided skills are not in this
     * list.
     */
    public Skill getSkill(int type) {
        Skill result = null;
        for (Skill skill : skills) {
            if (skill.getSkillType() == type) {
                result = skill;
            }
        }
        return result;
    }

    /**
     * Starts a one-cell step: sets moveDir and facing, checks for blocking units and effects, and
     * points moveTo at the neighbouring rounded cell, while update carries out the glide. Returns
     * true if a step started or if the move was blocked, which still costs 1 ap. It returns false
     * only for a direction with no case, such as NO_DIRECTION.
     */
    public Boolean move(Direction dir) {
        Boolean didMove = false;
        Boolean blocked = false;
        // moveDir must be set before the blocking checks, since checkIfUnitBlocks and
        // blockedByEffect read the field rather than dir.
        moveDir = dir;
        this.facing = moveDir;

        if (moveBlockedBy() != null) {
            blocked = true;
        }
        if (blockedByEffect() != null) {
            blocked = true;
        }
        if (!blocked) {
            switch (dir) {
            case LEFT:
                moveTo = getMoveTo(pos.getRounded(), -1, 0);
                didMove = true;
                break;
            case RIGHT:
                moveTo = getMoveTo(pos.getRounded(), 1, 0);
                didMove = true;
                break;
            case UP:
                moveTo = getMoveTo(pos.getRounded(), 0, 1);
                didMove = true;
                break;
            case DOWN:
                moveTo = getMoveTo(pos.getRounded(), 0, -1);
                didMove = true;
                break;
            // STOP_MOVING targets the current rounded cell and snaps bounds onto it, and it still
            // counts as a move.
            case STOP_MOVING:
                moveTo = getMoveTo(pos.getRounded(), 0, 0);
                bounds.x = pos.getRounded().x + 0.2f;
                bounds.y = pos.getRounded().y;
                didMove = true;
                break;
            }
        } else {
            // When blocked, 1 ap is spent anyway and the step direction becomes STOP_MOVING.
            reduceAp(1);
            if (isAlive())
                state = STATE_IDLE;
            moveDir = Direction.STOP_MOVING;
        }
        if (didMove && !blocked) {
            state = STATE_RUN;
            playMoveSound();
        }
        return (!didMove && !blocked) ? false : true;
    }

    /**
     * Returns a new vector, so assigning it replaces moveTo instead of changing a vector that
     * getMoveTo handed out earlier.
     */
    public Vector2 getMoveTo(Vector2 vector, int xOffset, int yOffset) {
        Vector2 result = new Vector2();
        result.x = vector.x + xOffset;
        result.y = vector.y + yOffset;
        return result;
    }

    /**
     * Adds this frame's displacement to bounds and ends the step once pos is within 0.2 of moveTo,
     * measured as full distance rather than along one axis. Arrival zeroes the acceleration and
     * velocity of the moving axis and idles a living unit. pos is copied from bounds only at the
     * end, so the distance test uses the position from before this frame's displacement.
     */
    private void tryMove() {
        bounds.x += vel.x;
        bounds.y += vel.y;
        Vector2 vectorForDistanceCalc = pos.cpy().sub(moveTo);
        if ((moveDir == Direction.RIGHT || moveDir == moveDir.LEFT)
                && vectorForDistanceCalc.len() < 0.2) {
            moveDir = Direction.NO_DIRECTION;
            accel.x = 0;
            vel.x = 0;
            if (isAlive())
                state = STATE_IDLE;
        }
        if ((moveDir == Direction.UP || moveDir == Direction.DOWN)
                && vectorForDistanceCalc.len() < 0.2) {
            moveDir = Direction.NO_DIRECTION;
            if (isAlive())
                state = STATE_IDLE;
            accel.y = 0;
            vel.y = 0;
        }

        pos.x = bounds.x - 0.2f;
        pos.y = bounds.y;
    }

    private void fetchCollidableRects() {
        int minX = (int) bounds.x;
        int minY = (int) Math.floor(bounds.y);
        int maxX = (int) (bounds.x + bounds.width);
        int minY2 = (int) Math.floor(bounds.y);
        int maxX2 = (int) (bounds.x + bounds.width);
        int maxY = (int) (bounds.y + bounds.height);
        int minX2 = (int) bounds.x;
        int maxY2 = (int) (bounds.y + bounds.height);

        Dungeon map = Dungeon.getInstance();

        for (Unit unit : map.getUnits()) {
            if (unit != this) {
                r[0].set(unit.bounds);
            }
        }
    }

    /**
     * Nearest living enemy by distance between positions, or null when there is none. Because the
     * search starts from a bound of 9999, an enemy at least that far away is never picked.
     */
    private Unit findClosestEnemy() {
        double smallestDist = 9999;
        Unit enemy = null;
        for (Unit unit : Dungeon.getInstance().getUnits()) {
            if (unit.isEnemy(this) && unit != this && unit.isAlive()) {
                double currentDist = dist(this, unit);
                if (currentDist < smallestDist) {
                    smallestDist = currentDist;
                    enemy = unit;
                }
            }
        }
        return enemy;
    }

    /**
     * Returns the first unit that holds or is heading into the cell next to this one in moveDir.
     * Living units are checked first, then units on the dead list that are still dying, so a unit
     * still in its death animation keeps blocking.
     */
    private Unit moveBlockedBy() {
        Unit result = null;
        for (Unit unit : Dungeon.getInstance().getUnits()) {
            if (unit != this && unit.isAlive()) {
                result = checkIfUnitBlocks(unit);
                if (result != null)
                    return result;
            }
        }
        for (Unit unit : Dungeon.getInstance().getDeadUnits()) {
            if (unit != this && unit.getState() == STATE_DYING) {
                result = checkIfUnitBlocks(unit);
                if (result != null)
                    return result;
            }
        }
        return result;
    }

    /**
     * Compares rounded cells: the other unit blocks if either its moveTo target or its current
     * position is the neighbouring cell in moveDir. A cell that is being entered and a cell that
     * is being left therefore both count as taken. Example: a unit at (3,5) moving RIGHT is
     * blocked by a unit whose moveTo rounds to (4,5).
     */
    private Unit checkIfUnitBlocks(Unit unit) {
        Unit result = null;
        if ((moveDir == Direction.RIGHT)
                && Math.round(pos.x) + 1 == Math.round(unit.getMoveTo().x)
                && Math.round(pos.y) == Math.round(unit.getMoveTo().y)) {
            result = unit;
        }
        if (moveDir == moveDir.LEFT
                && Math.round(pos.x) - 1 == Math.round(unit.getMoveTo().x)
                && Math.round(pos.y) == Math.round(unit.getMoveTo().y)) {
            result = unit;
        }
        if (moveDir == Direction.UP
                && Math.round(pos.x) == Math.round(unit.getMoveTo().x)
                && Math.round(pos.y) + 1 == Math.round(unit.getMoveTo().y)) {
            result = unit;
        }

        if (moveDir == Direction.DOWN
                && Math.round(pos.x) == Math.round(unit.getMoveTo().x)
                && Math.round(pos.y) - 1 == Math.round(unit.getMoveTo().y)) {
            result = unit;
        }

        if ((moveDir == Direction.RIGHT)
                && Math.round(pos.x) + 1 == Math.round(unit.pos.x)
                && Math.round(pos.y) == Math.round(unit.pos.y)) {
            result = unit;
        }
        if (moveDir == moveDir.LEFT
                && Math.round(pos.x) - 1 == Math.round(unit.pos.x)
                && Math.round(pos.y) == Math.round(unit.pos.y)) {
            result = unit;
        }
        if (moveDir == Direction.UP && Math.round(pos.x) == Math.round(unit.pos.x)
                && Math.round(pos.y) + 1 == Math.round(unit.pos.y)) {
            result = unit;
        }
        if (moveDir == Direction.DOWN && Math.round(pos.x) == Math.round(unit.pos.x)
                && Math.round(pos.y) - 1 == Math.round(unit.pos.y)) {
            result = unit;
        }
        return result;
    }

    /**
     * Applies the same neighbouring-cell test to dungeon effects of type 3 or 6 that have a
     * target, and returns the last such effect found, or null.
     */
    private Effect blockedByEffect() {
        Effect result = null;
        for (Effect e : Dungeon.getInstance().getEffects()) {
            if (e.getTarget() != null)
                if (e.getType() == 6
                        || e.getType() == 3) {
                    if ((moveDir == Direction.RIGHT)
                            && Math.round(pos.x) + 1 == Math.round(e.getTarget().x)
                            && Math.round(pos.y) == Math.round(e.getTarget().y)) {
                        result = e;
                    }
                    if (moveDir == Direction.LEFT
                            && Math.round(pos.x) - 1 == Math.round(e.getTarget().x)
                            && Math.round(pos.y) == Math.round(e.getTarget().y)) {
                        result = e;
                    }
                    if (moveDir == Direction.UP
                            && Math.round(pos.x) == Math.round(e.getTarget().x)
                            && Math.round(pos.y) + 1 == Math.round(e.getTarget().y)) {
                        result = e;
                    }
                    if (moveDir == Direction.DOWN
                            && Math.round(pos.x) == Math.round(e.getTarget().x)
                            && Math.round(pos.y) - 1 == Math.round(e.getTarget().y)) {
                        result = e;
                    }
                }
        }
        return result;
    }

    /**
     * Grows by a factor of 1.2 per level: level 1 gives 120 and level 5 about 248.8.
     */
    public double getXpReward() {
        return 100 * Math.pow(1.2, level);
    }

    /**
     * There are two sides: LEFT and MERCENARY against RIGHT, NONE and AI. A null other counts as
     * an enemy exactly when this unit is on the right-hand side.
     */
    public boolean isEnemy(Unit other) {
        Boolean result = false;
        if (other == null) {
            result = isTeamRight();
        } else if (other.isTeamLeft() && isTeamRight()) {
            result = true;
        } else if (other.isTeamRight() && isTeamLeft()) {
            result = true;
        }
        return result;
    }

    /**
     * Adds xp and levels up at most once per call. levelUp sets xp to the old threshold, so the
     * min keeps it there and any excess is dropped: at level 1, gaining 1200 gives level 2 with xp
     * 1000, and the next threshold is 2000.
     */
    public void gainXp(double gain) {
        xp += gain;
        double needed = getXpNeededToLevelUp();
        if (needed <= xp) {
            levelUp();
            xp = Math.min(1 + needed, xp);
        }
    }

    public double getXp() {
        return xp;
    }

    public void levelUp() {
        levelUp(false);
    }

    /**
     * Raises the level by one and grows the stats: hp through recalcMaxHp, mana by 10% capped at
     * 10, armor by 1 if nonzero, damage by 10% clamped to 1 through 10, and mana regen by 10%
     * truncated. Each learned skill then levels up, and hp and mana are refilled.
     */
    private void levelUp(boolean showSign) {
        xp = getXpNeededToLevelUp();
        level++;
        // increase hp, mana and damage
        maxHp = recalcMaxHp(baseHp);
        hp = maxHp;
        // Example: maxMana 100 gains 10, while 50 gains only 5.
        int manaGain = (int) Math.min(10, maxMana * 0.1);
        maxMana += manaGain;
        mana = maxMana;
        if (armor != 0)
            armor++;
        // Example: damage 5 or 10 gains 1, while 150 gains the cap of 10.
        int damageGain = Math.max(1, (int) (damage * 0.1));
        damageGain = Math.min(10, damageGain);
        damage += damageGain;
        // The truncation means a regen below 10 never grows: 5 * 1.1 = 5.5 becomes 5, while 10
        // becomes 11.
        manaRegen = (int) (manaRegen * 1.1);
        for (Skill skill : skills)
            skill.levelUp();
        if (showSign)
            Dungeon.getInstance().getSigns().add(new Sign(pos, 3f, "Level up!"));
    }

    /**
     * Doubles with each level: 1000 at level 1 and 2000 at level 2.
     */
    public double getXpNeededToLevelUp() {
        return 500.0 * Math.pow(2, level);
    }

    /**
     * The remaining xp in units of 100: at level 1 with 400 xp this is 6.
     */
    public double getCrystalsNeededToLevelUp() {
        return getXpNeededToLevelUp() / 100.0 - xp / 100.0;
    }

    /**
     * Negative amounts are ignored, but nothing stops ap from going below zero.
     */
    public void reduceAp(int value) {
        ap -= Math.max(0, value);
    }

    /**
     * Refills ap from getMaxAp, so the current bonuses apply, and logs the new value.
     */
    public void restoreAp() {
        System.out.println(getNiceName() + " ap restored to " + getMaxAp());
        ap = getMaxAp();
    }

    public int getAp() {
        return ap;
    }

    /**
     * Adds up the base maxAp, 1 while effect 1 is active, the weapon and shield action bonuses,
     * and Helper.getApBonus. Example: maxAp 1, effect 1 and a weapon with a bonus of 1 give 3
     * before the environment bonus.
     */
    public int getMaxAp() {
        int itemBonus;
        if (weapon != null)
            itemBonus = weapon.getActionBonus();
        else
            itemBonus = 0;

        itemBonus += ((shield != null) ? shield.getActionBonus() : 0);

        int environmentBonus = Helper.getApBonus(this);
        return maxAp + (hasEffect(1) ? 1 : 0) + itemBonus + environmentBonus;
    }

    /**
     * Also refills ap, but to the base value without bonuses.
     */
    public void setMaxAp(int maxAp) {
        this.maxAp = maxAp;
        ap = maxAp;
    }

    public boolean isTeamRight() {
        return team == Team.RIGHT || team == Team.NONE || team == Team.AI;
    }

    public boolean isTeamLeft() {
        return team == Team.LEFT || team == Team.MERCENARY;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setActions(int value) {
        ap = value;
    }

    /**
     * One AI turn step. A unit inside a blob loses 100 ap, goes idle and takes 5 damage with no
     * hitter, which normally leaves it no ap to act. A blob holding a victim turns its ap into
     * mana. With ap left, the unit faces an adjacent enemy with a close-combat skill or a plain
     * attack followed by the enemy's retaliation; otherwise it uses a ranged skill, waits, or
     * steps toward the nearest enemy. Each branch costs 1 ap, and the result tells whether
     * anything happened.
     */
    public Boolean doAction() {
        Boolean didSomething = false;
        // The adjacent enemy is looked up before engulfment and blob eating are handled.
        Unit enemyNear = Helper.findEnemyNear(this, false, false);
        if (blobEngulfing() != null) {
            reduceAp(100);
            state = STATE_IDLE;
            this.hit(null, 5);
        }
        if (type == UnitType.BLOB && this.blobEngulfed() != null
                && this.blobEngulfed().isAlive()) {
            blobEats();
        }
        if (ap > 0) {
            if (enemyNear != null) {
                // chance for the use of close combat skill
                didSomething = useSkills(CLOSE_COMBAT) != null;
                if (!didSomething) {
                    // attacking the enemy
                    int dmg = getCloseCombatDamage();
                    enemyNear.hit(this, dmg);
                    // Facing changes only for horizontal offsets; an enemy in the same column
                    // leaves it as it was.
                    if (enemyNear.getPos().getRoundedX() > this.pos
                            .getRoundedX())
                        this.facing = Direction.RIGHT;
                    if (enemyNear.getPos().getRoundedX() < this.pos
                            .getRoundedX())
                        this.facing = Direction.LEFT;
                    this.state = Unit.STATE_ATTACK;
                    // An enemy that is itself inside a blob does not strike back.
                    if (enemyNear.blobEngulfing() == null) {
                        enemyNear.retaliate(this);
                    }
                    didSomething = true;
                }
                // stateTime is reset even when a skill was used, so the new state's animation
                // starts over.
                stateTime = 0f;
                reduceAp(1);
            } else {
                // chance for the use of distant combat skill

                // first perform all distant combat skills
                Skill usedSkill = useSkills(!CLOSE_COMBAT);
                // A skill can put the unit into spell preparation; that state is then kept, and
                // only other states are replaced by an animation state below.
                didSomething = usedSkill != null;
                if (!didSomething) {
                    // then check, if we shall wait for an enemy to get closer
                    didSomething = waitForEnemyToGetCloser();
                    if (!didSomething)
                        // if no meaningful move was made, then try to attack
                        // instead
                        didSomething = moveTowardsEnemy(findClosestEnemy());
                } else {
                    // distant combat skill was used
                    if (state != Unit.STATE_PREPARING_SPELL) {
                        // The animation state follows the unit type: casters cast, archers shoot,
                        // and all others attack.
                        if (this.type.isCaster())
                            state = Unit.STATE_CASTING;
                        else if (this.type.isArcher())
                            state = Unit.STATE_SHOOT;
                        else
                            state = Unit.STATE_ATTACK;
                        stateTime = 0;
                    }
                }
                reduceAp(1);
            }
        }
        return didSomething;
    }

    /**
     * Returns true if any living enemy's target cell lies within 1.0 of this unit, and doAction
     * then spends the ap standing still. Using moveTo means an enemy still gliding in counts by
     * its destination.
     */
    private Boolean waitForEnemyToGetCloser() {
        boolean haveToWait = false;
        double smallestDist = 9999;
        for (Unit unit : Dungeon.getInstance().getUnits()) {
            if (unit.isEnemy(this) && unit != this && unit.isAlive()) {
                double currentDist = dist(this.getPos(), unit.getMoveTo());
                if (currentDist < smallestDist) {
                    smallestDist = currentDist;
                }
            }
        }
        if (smallestDist <= 1.0)
            haveToWait = true;
        return haveToWait;
    }

    /**
     * Each remaining ap becomes 5 mana, so 2 ap give 10, and ap then drops to 0.
     */
    private void blobEats() {
        if (ap > 0)
            addMana(ap * 5);
        reduceAp(ap);
    }

    /**
     * Strikes back with close-combat damage unless either side is dead, this unit is a blob
     * holding a victim, or the attacker has skill 20. It strikes through hit, which never
     * retaliates, so exchanges do not chain.
     */
    public void retaliate(Unit enemy) {
        if (enemy != null && enemy.isAlive() && isAlive()
                && !(type == UnitType.BLOB && blobEngulfed() != null)
                && !enemy.hasSkill(20)) {
            int dmg = getCloseCombatDamage();
            enemy.hit(this, dmg);
            state = Unit.STATE_ATTACK;
            stateTime = 0f;
        }
    }

    /**
     * Tries the learned skills in list order and calls use on none after the first success;
     * item-provided skills are not tried.
     */
    private Skill useSkills(boolean closeCombat) {
        Skill usedSkill = null;
        for (Skill skill : skills) {
            if (usedSkill == null && skill.use(this, closeCombat))
                usedSkill = skill;
        }
        return usedSkill;
    }

    /**
     * Heads for the enemy's target cell rather than its current cell.
     */
    private Boolean moveTowardsEnemy(Unit enemy) {
        Boolean didMove = false;
        if (enemy != null)
            didMove = moveTowardsPos(Math.round(enemy.getMoveTo().x),
                    Math.round(enemy.getMoveTo().y));
        return didMove;
    }

    /**
     * Closes the x distance first, then y, with one step per call. On the target cell itself it
     * spends 1 ap and idles. A blocked move still returns true, because move does.
     */
    public Boolean moveTowardsPos(int enemyX, int enemyY) {
        boolean didMove = false;
        int x = pos.getRoundedX();
        int y = pos.getRoundedY();
        if (enemyX > x) {
            if (move(Direction.RIGHT)) {
                didMove = true;
            }
        } else if (enemyX < x) {
            if (move(Direction.LEFT)) {
                didMove = true;
            }
        } else if (enemyY > y) {
            if (move(Direction.UP)) {
                didMove = true;
            }
        } else if (enemyY < y) {
            if (move(Direction.DOWN)) {
                didMove = true;
            }
        } else {
            reduceAp(1);
            if (isAlive()) {
                state = Unit.STATE_IDLE;
            }
        }
        return didMove;
    }

    public Boolean hasEffect(int type) {
        Boolean result = false;
        for (Effect e : effects) {
            if (e.getType() == type)
                result = true;
        }
        return result;
    }

    public Effect getEffect(int type) {
        Effect result = null;
        for (Effect e : effects) {
            if (e.getType() == type)
                result = e;
        }
        return result;
    }

    public void setManaRegenRate(int value) {
        manaRegen = value;
    }

    /**
     * addMana, manaRegen and restoreMana cap at the maxMana field rather than getMaxMana, so a
     * shield's mana bonus does not raise this cap.
     */
    public void addMana(int value) {
        mana += value;
        mana = Math.min(maxMana, mana);
    }

    public void manaRegen() {
        mana += manaRegen;
        mana = Math.min(maxMana, mana);
    }

    public void restoreMana(int manaGain) {
        mana += manaGain;
        mana = Math.min(maxMana, mana);
    }

    public double dist(Unit unit1, Unit unit2) {
        return unit1.getPos().cpy().sub(unit2.getPos()).len();
    }

    public double dist(Vector2 pos, Vector2 pos2) {
        return pos.cpy().sub(pos2).len();
    }

    public Pos getPos() {
        return pos;
    }

    public int getState() {
        return state;
    }

    /**
     * Only learned skills go in this list; getSkills adds the item-provided ones on the fly.
     */
    public void addSkill(int skillType, int value) {
        Skill skill = new Skill(skillType);
        skill.setValue(value);
        skills.add(skill);
    }

    public void addSkill(int skillType) {
        addSkill(skillType, 0);
    }

    public UnitType getType() {
        return type;
    }

    /**
     * Changing the type re-rolls all abilities and discards earlier values; read assigns type
     * directly and so avoids this.
     */
    public void setType(UnitType type) {
        this.type = type;
        rerollAbilities();
    }

    private void rerollAbilities() {
        abilities = Ability.getRandomizedAbilities(this);
    }

    /**
     * A woodcutter carrying wood uses a separate texture fetched by id; every other unit uses the
     * texture for its type, team and facing.
     */
    public TextureRegion getTextureRegion(Loader loader) {
        if (type == UnitType.WOODCUTTER && weapon != null && weapon.getType() == ItemType.WOOD)
            return loader.lazyFetch(349, false, this.team);
        else
            return loader.getTextureRegion(type, team, facing);
    }

    /**
     * Includes the shield bonus, unlike the armor value that hit subtracts; shield must not be
     * null.
     */
    public int getArmor() {
        return armor + shield.getBonus();
    }

    public void setArmor(int armor) {
        this.armor = armor;
    }

    public LinkedList<Effect> getEffects() {
        return effects;
    }

    /**
     * Replaces the list wholesale; update tolerates null here, while hasEffect and getFirstEffect
     * iterate the list directly.
     */
    public void setEffects(LinkedList<Effect> effects) {
        this.effects = effects;
    }

    public Team getTeam() {
        return team;
    }

    public int getMana() {
        return mana;
    }

    /**
     * Has no floor, so mana may go negative.
     */
    public void spendMana(int amount) {
        mana -= amount;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getHp() {
        return hp;
    }

    /**
     * Moves the unit instantly: sets pos and bounds in place, cancels any step and momentum, and
     * idles the unit unless it is dying or dead. moveTo is left unchanged.
     */
    public void setXY(float x, float y) {
        this.pos.x = x;
        this.pos.y = y;
        this.bounds.x = new Float(pos.x + 0.2f);
        this.bounds.y = new Float(pos.y);
        moveDir = Direction.NO_DIRECTION;
        accel.x = 0;
        accel.y = 0;
        vel.x = 0;
        vel.y = 0;
        if (state != STATE_DEAD && state != STATE_DYING)
            state = STATE_IDLE;
    }

    /**
     * Adopts the given Pos object itself, so later changes to that object move the unit. Unlike
     * setXY, it keeps momentum, moveDir and state.
     */
    public void setPos(Pos pos) {
        this.pos = pos;
        this.bounds.x = new Float(pos.x + 0.2f);
        this.bounds.y = new Float(pos.y);
    }

    public int getLevel() {
        return level;
    }

    public int getBaseDamage() {
        return damage;
    }

    /**
     * Example: damage 10, a weapon bonus of 2, saturation 95 (+5) and a strength bonus of 1 give
     * 18, which is then multiplied by the environment multiplier. weapon must not be null.
     */
    public int getCloseCombatDamage() {
        int result = damage + getWeapon().getCloseCombatBonus()
                + getHungerModifier()
                + getCloseCombatBonus(AbilityType.STRENGTH);
        int multiplier = Helper.getEnvironmentCloseCombatMultiplier(this);
        return result * multiplier;
    }

    /**
     * Saturation of 90 or more adds 5, 10 or less subtracts 5, and anything between adds nothing.
     */
    public int getHungerModifier() {
        int mod = 0;
        if (saturation >= 90)
            mod = 5;
        else if (saturation <= 10)
            mod = -5;
        return mod;
    }

    /**
     * With no item-provided skills this returns the live skills list itself. Otherwise it builds a
     * new list of the learned skills plus new Skill objects for the weapon and shield skills.
     */
    public LinkedList<Skill> getSkills() {
        LinkedList<Skill> list;
        if ((weapon != null && weapon.getSkillProvided() != 0)
                || (shield != null && shield.getSkillProvided() != 0)) {
            list = new LinkedList<Skill>();
            list.addAll(skills);
            if (weapon != null && weapon.getSkillProvided() != 0)
                list.add(new Skill(weapon.getSkillProvided()));
            if (shield != null && shield.getSkillProvided() != 0)
                list.add(new Skill(shield.getSkillProvided()));
        } else
            list = skills;
        return list;
    }

    public void heal(int hp) {
        heal(hp, false);
    }

    /**
     * Recomputes maxHp first, then adds hp up to a cap that is halved while saturation is 0,
     * unless healSaturation is true. A positive heal revives a dying or dead unit to idle, and if
     * hp was 0 or less the unit moves from the dead list back to the unit list. Example: maxHp 20,
     * saturation 0 and hp 4, then heal(10) gives 10. The hp parameter shadows the field.
     */
    public void heal(int hp, boolean healSaturation) {
        int oldHp = this.hp;
        recalcMaxHp(baseHp);
        int tempMaxHp = getTempMaxHp(!healSaturation);
        this.hp = Math.min(tempMaxHp, this.hp + hp);
        if (hp > 0 && (state == STATE_DEAD || state == STATE_DYING))
            state = STATE_IDLE;
        if (oldHp <= 0 && hp > 0) {
            if (Dungeon.getInstance().getDeadUnits().contains(this))
                Dungeon.getInstance().getDeadUnits().remove(this);
            if (!Dungeon.getInstance().getUnits().contains(this))
                Dungeon.getInstance().getUnits().add(this);
        }
    }

    /**
     * Keys are written with literal double quotes inside them, and read looks up the same quoted
     * keys. On WebGL, skills are written as numbered flat pairs, skill0 with skillValue0 and so
     * on; elsewhere they go out as one nested JSON string. In both layouts a separate Json turns
     * weapon and shield into strings.
     */
    @Override
    public void write(Json json) {
        json.writeValue("\"hp\"", hp);
        json.writeValue("\"damage\"", damage);
        json.writeValue("\"maxHp\"", maxHp);
        json.writeValue("\"maxMana\"", maxMana);
        json.writeValue("\"baseHp\"", baseHp);
        json.writeValue("\"maxAp\"", maxAp);
        json.writeValue("\"level\"", level);
        json.writeValue("\"xp\"", xp);
        json.writeValue("\"x\"", pos.x);
        json.writeValue("\"y\"", pos.y);
        // The team and type values also carry embedded quotes, which read strips again.
        json.writeValue("\"team\"", "\"" + team.toString() + "\"");
        json.writeValue("\"type\"", "\"" + type.toString() + "\"");
        json.writeValue("\"armor\"", armor);
        json.writeValue("\"storePrice\"", storePrice);
        // Only the base ability values are saved, not getCurrentValue.
        json.writeValue("\"strength\"", abilities.get(AbilityType.STRENGTH)
                .getBaseValue());
        json.writeValue("\"dexterity\"", abilities.get(AbilityType.DEXTERITY)
                .getBaseValue());
        json.writeValue("\"constitution\"",
                abilities.get(AbilityType.CONSTITUTION).getBaseValue());
        json.writeValue("\"intelligence\"",
                abilities.get(AbilityType.INTELLIGENCE).getBaseValue());
        json.writeValue("\"charisma\"", abilities.get(AbilityType.CHARISMA)
                .getBaseValue());
        json.writeValue("\"wisdom\"", abilities.get(AbilityType.WISDOM)
                .getBaseValue());
        json.writeValue("\"perception\"",
                abilities.get(AbilityType.PERCEPTION).getBaseValue());
        json.writeValue("\"saturation\"", saturation);
        Json jsonChild = new Json();
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            for (int i = 0; i < skills.size(); ++i) {
                json.writeValue("\"skill" + i + "\"", skills.get(i)
                        .getSkillType());
                json.writeValue("\"skillValue" + i + "\"",
                        skills.get(i).getValue());
                Helper.info("Unit", "skill string: \"skill" + i + "\"_"
                        + skills.get(i).getSkillType());
            }
            String weaponJson = jsonChild.toJson(weapon);
            json.writeValue("\"weapon\"", weaponJson);

            String shieldJson = jsonChild.toJson(shield);
            json.writeValue("\"shield\"", shieldJson);
        } else {
            String weaponJson = jsonChild.toJson(weapon);
            json.writeValue("\"weapon\"", weaponJson);

            String shieldJson = jsonChild.toJson(shield);
            json.writeValue("\"shield\"", shieldJson);
            String skillsJson = jsonChild.toJson(skills);
            json.writeValue("\"skills\"", skillsJson);
        }
    }

    /**
     * An empty object leaves the unit unchanged. hp is clamped to maxHp, while mana and ap start
     * full. The flat layout is read on WebGL or when neither a quoted nor a plain skills key
     * exists. Otherwise the nested layout is read, where each parse that throws
     * IllegalArgumentException falls back to an empty list or an empty item.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        if (jsonData.size != 0) {
            damage = Helper.getInt(jsonData, "\"damage\"");
            baseHp = Helper.getInt(jsonData, "\"baseHp\"");
            // -999 marks a missing value
            if (baseHp == -999)
                baseHp = 10;
            maxHp = Helper.getInt(jsonData, "\"maxHp\"");
            hp = Helper.getInt(jsonData, "\"hp\"");
            hp = Math.min(hp, maxHp);
            maxMana = Helper.getInt(jsonData, "\"maxMana\"");
            mana = maxMana;
            maxAp = Helper.getInt(jsonData, "\"maxAp\"");
            ap = maxAp;
            level = Helper.getInt(jsonData, "\"level\"");
            // xp is read as a long, so any fractional part is lost.
            xp = Helper.getLong(jsonData, "\"xp\"");

            pos.x = Helper.getFloat(jsonData, "\"x\"");
            pos.y = Helper.getFloat(jsonData, "\"y\"");
            team = Team.valueOf(Helper.getString(jsonData, "\"team\"")
                    .replaceAll("\"", ""));
            // type is assigned directly rather than through setType, so the abilities are not
            // re-rolled and the values set below stay.
            type = UnitType.valueOf(Helper.getString(jsonData, "\"type\"")
                    .replaceAll("\"", ""));
            armor = Helper.getInt(jsonData, "\"armor\"");
            storePrice = Helper.getInt(jsonData, "\"storePrice\"");
            abilities.get(AbilityType.STRENGTH).setValue(
                    Helper.getInt(jsonData, "\"strength\""));
            abilities.get(AbilityType.DEXTERITY).setValue(
                    Helper.getInt(jsonData, "\"dexterity\""));
            abilities.get(AbilityType.CONSTITUTION).setValue(
                    Helper.getInt(jsonData, "\"constitution\""));
            abilities.get(AbilityType.INTELLIGENCE).setValue(
                    Helper.getInt(jsonData, "\"intelligence\""));
            abilities.get(AbilityType.CHARISMA).setValue(
                    Helper.getInt(jsonData, "\"charisma\""));
            abilities.get(AbilityType.WISDOM).setValue(
                    Helper.getInt(jsonData, "\"wisdom\""));
            abilities.get(AbilityType.PERCEPTION).setValue(
                    Helper.getInt(jsonData, "\"perception\""));

            if (Gdx.app.getType() == Application.ApplicationType.WebGL
                    || (!jsonData.has("\"skills\"") && !jsonData
                            .has("skills"))) {
                JsonReader reader = new JsonReader();

                // This layout does not restore saturation; it starts at 100.
                saturation = 100;

                // read weapon, use an empty weapon if nothing was found
                weapon = new Item(ItemType.NO_ITEM);
                String weaponStr = Helper.getString(jsonData, "\"weapon\"");
                if (weaponStr != null && !weaponStr.isEmpty()) {
                    JsonValue data = reader.parse(weaponStr);
                    Item item = new Item();
                    item.read(json, data);
                    weapon = item;
                }

                // read shield
                shield = new Item(ItemType.NO_ITEM);
                String shieldStr = Helper.getString(jsonData, "\"shield\"");
                if (shieldStr != null && !shieldStr.isEmpty()) {
                    JsonValue data = reader.parse(shieldStr);
                    Item item = new Item();
                    item.read(json, data);
                    shield = item;
                }

                skills = new LinkedList<Skill>();
                // read up to 10 skills, stopping at the first missing one
                for (int i = 0; i < 10; ++i) {
                    int type = Helper.getInt(jsonData, "\"skill" + i + "\"");
                    // Setting i to 101 ends the loop at the first missing index, so only skills
                    // numbered without a gap from 0 are read.
                    if (type != -999) {
                        Skill skill = new Skill(type);
                        skill.setValue(Helper.getInt(jsonData, "\"skillValue"
                                + i + "\""));
                        skills.add(skill);
                    } else
                        i = 101;
                }
            } else {
                Helper.debug("\"Unit", "has skills\"");
                try {
                    // A missing saturation falls back to 100 only when Helper.getInt throws
                    // IllegalArgumentException.
                    saturation = Helper.getInt(jsonData, "\"saturation\"");
                } catch (IllegalArgumentException e) {
                    saturation = 100;
                }

                Json jsonChild = new Json();

                try {
                    skills = new LinkedList<Skill>();
                    String skillsJson = Helper
                            .getString(jsonData, "\"skills\"");
                    skills.addAll((LinkedList<Skill>) jsonChild.fromJson(
                            skills.getClass(), skillsJson));
                } catch (IllegalArgumentException e) {
                    skills = new LinkedList<Skill>();
                }

                try {
                    String weaponJson = Helper.getString(jsonData, "\"weapon\"");
                    // The literal text null maps to an empty item; weapon.getClass() relies on
                    // weapon still holding the constructor's item at this point.
                    if ("null".compareTo(weaponJson) == 0)
                        weapon = new Item(ItemType.NO_ITEM);
                    else
                        weapon = jsonChild.fromJson(weapon.getClass(),
                            weaponJson);
                } catch (IllegalArgumentException e) {
                    weapon = new Item(ItemType.NO_ITEM);
                }

                try {
                    String shieldJson = Helper.getString(jsonData, "\"shield\"");
                    if ("null".compareTo(shieldJson) == 0)
                        shield = new Item(ItemType.NO_ITEM);
                    else
                        shield = jsonChild.fromJson(shield.getClass(),
                            shieldJson);
                } catch (IllegalArgumentException e) {
                    shield = new Item(ItemType.NO_ITEM);
                }
            }
            // ap is set last, once weapon and shield exist, because getMaxAp reads their action
            // bonuses.
            initBonuses();
        }
    }

    /**
     * Deals the value of the effect 5 that getFirstEffect returns as armored, splash-free damage
     * with no hitter, then shows that effect and restarts its timer.
     */
    public void takePoisonDamage() {
        Effect effect = getFirstEffect(5);
        if (effect != null) {
            this.hit(null, effect.getValue(), false, true);
            if (!effect.getVisible())
                effect.setVisible(true);
            effect.setTimePassing(true);
            effect.resetStateTime();
        }
    }

    /**
     * Removes the last effect of type 5 and of type 1 from both this unit and the dungeon; when
     * none exists, null is passed to both removals.
     */
    public void removeTemporaryEffects() {
        Effect effect = getFirstEffect(5);
        effects.remove(effect);
        Dungeon.getInstance().getEffects().removeValue(effect, true);

        effect = getFirstEffect(1);
        effects.remove(effect);
        Dungeon.getInstance().getEffects().removeValue(effect, true);
    }

    /**
     * Leaving spell preparation stops every effect 17 from emitting. Entering it removes any
     * existing effect 17, disposing its particles, and attaches a new one to the unit. Setting the
     * same state changes nothing.
     */
    public void setState(int state) {
        if (this.state != state) {
            if (this.state == Unit.STATE_PREPARING_SPELL) {
                for (Effect effect : effects) {
                    if (effect.getType() == 17) {
                        effect.stopEmitting();
                    }
                }
            }
        }
        if (this.state != state) {
            if (state == Unit.STATE_PREPARING_SPELL) {
                if (hasEffect(17))
                    removeEffect(17);
                effects.add(new Effect(Dungeon.getInstance(), 17,
                        this.pos, null, this, 10000));
            }
        }
        this.state = state;
    }

    public float dist(Unit unit) {
        return getPos().cpy().sub(unit.getPos()).len();
    }

    public void levelUpToLevel(int level) {
        levelUpToLevel(level, false);
    }

    /**
     * Calls levelUp once for each level missing, so going from 3 to 6 calls it three times; a
     * target at or below the current level does nothing. xp ends at the threshold of the level
     * just left.
     */
    public void levelUpToLevel(int level, boolean showSign) {
        for (int i = this.level; i < level; ++i)
            levelUp(showSign);
    }

    public int getStorePrice() {
        return storePrice;
    }

    public void setStorePrice(int storePrice) {
        this.storePrice = storePrice;
    }

    public String getNiceName() {
        return UnitType.getNiceName(type) + (isMercenary() ? " (mercenary)" : "");
    }

    /**
     * The perception bonus times 10.
     */
    public int getSpotBonus() {
        return abilities.get(AbilityType.PERCEPTION).getBonus() * 10;
    }

    public boolean strengthCheck(int bonus) {
        return abilities.get(AbilityType.STRENGTH).check(bonus);
    }

    public boolean spotCheck(int bonus) {
        return abilities.get(AbilityType.PERCEPTION).check(bonus);
    }

    public boolean charismaCheck(int bonus) {
        return abilities.get(AbilityType.CHARISMA).check(bonus);
    }

    public boolean constitutionCheck(int bonus) {
        return abilities.get(AbilityType.CONSTITUTION).check(bonus);
    }

    public boolean intelligenceCheck(int bonus) {
        return abilities.get(AbilityType.INTELLIGENCE).check(bonus);
    }

    public boolean dexterityCheck(int bonus) {
        return abilities.get(AbilityType.DEXTERITY).check(bonus);
    }

    public Item getWeapon() {
        return weapon;
    }

    public void setWeapon(Item weapon) {
        this.weapon = weapon;
    }

    public Item getShield() {
        return shield;
    }

    public void setShield(Item shield) {
        this.shield = shield;
    }

    public float getStateTime() {
        return stateTime;
    }

    public void resetStateTime() {
        stateTime = 0;
    }

    /**
     * Scales the stored maxMana by the shield's percentage bonus with integer division: 100 with a
     * bonus of 20 gives 120, and 95 with a bonus of 5 gives 99.
     */
    public int getMaxMana() {
        return maxMana * (shield.getManaBonus() + 100) / 100;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * After an attack, shot or cast that fits the unit type, each learned skill's afterAnim runs,
     * and only the last skill's result is returned. Living units then go idle through setState,
     * except bards, which keep their state.
     */
    public boolean afterAnim() {
        Boolean didSomething = false;
        if ((this.state == Unit.STATE_SHOOT && this.type.isArcher())
                || (this.state == Unit.STATE_ATTACK && !this.type.isArcher())
                || (this.state == Unit.STATE_CASTING && this.type.isCaster())) {
            for (Skill skill : skills) {
                didSomething = skill.afterAnim(this);
            }
        }

        // go to the idle state, but if it's not a death state
        if (this.isAlive() && type != UnitType.BARD)
            this.setState(Unit.STATE_IDLE);

        return didSomething;
    }

    public Vector2 getVel() {
        return vel;
    }

    public int getAbility(AbilityType type) {
        return abilities.get(type).getCurrentValue();
    }

    public void gainAp(int i) {
        ap += i;
    }

    public int getSaturation() {
        return saturation;
    }

    public void increaseSaturation(int saturation) {
        this.saturation += saturation;
        this.saturation = Math.min(100, this.saturation);
    }

    public void decreaseSaturation(int saturation) {
        this.saturation -= saturation;
        this.saturation = Math.max(0, this.saturation);
    }

    public Direction getFacing() {
        return facing;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
    }

    public void faceTheTarget(Unit enemy) {
        if (enemy != null) {
            if (enemy.getPos().getRoundedX() > this.getPos().getRoundedX())
                this.facing = Direction.RIGHT;
            if (enemy.getPos().getRoundedX() < this.getPos().getRoundedX())
                this.facing = Direction.LEFT;
        }
    }

    /**
     * With food, saturation refills to 100 and the unit heals 1. Without food, saturation drops by
     * 20, so five missed meals take it from 100 to 0. At 0, each further miss costs 1 hp, but only
     * while hp is above half of maxHp. Returns whether the unit was fed.
     */
    public boolean eat(int foodAvailable) {
        boolean fed = true;
        if (foodAvailable > 0) {
            // unit is fed, restore its saturation
            this.increaseSaturation(100);
            heal(1);
        } else {
            this.decreaseSaturation(20);
            if (this.saturation == 0 && hp > maxHp / 2)
                hp--;
            fed = false;
        }
        return fed;
    }

    /**
     * Maps the unit's skills to slot code 3, 4 or 1; skills 1 and 7 are checked before the group
     * 2, 3, 4, 5 and 16.
     */
    public int getItemSlotType() {
        int res;
        if (hasSkill(1) || hasSkill(7))
            res = 3;
        else if (hasSkill(2) || hasSkill(5)
                || hasSkill(16) || hasSkill(3)
                || hasSkill(4))
            res = 4;
        else
            res = 1;
        return res;
    }

    public void setHp(int value) {
        hp = value;
    }

    public void setStateTime(float value) {
        stateTime = value;
    }

    /**
     * Applies a consumable. Potions other than power and healing add an effect of a fixed type.
     * heal caps the heal potion's huge amount, and the potion of power's 10000 xp still raises
     * only one level, since gainXp levels once per call. maxHp is recomputed for every item
     * because recalcMaxHp reads the current constitution bonus.
     */
    public void use(Item item) {
        switch (item.getType()) {
        case POTION_OF_POWER:
            gainXp(10000.0);
            break;
        case HEAL_POTION:
            heal(999999);
            break;
        case POTION_OF_ENDURANCE:
            effects.add(new Effect(10, this));
            heal(40);
            break;
        case POTION_OF_OGRE_STRENGTH:
            effects.add(new Effect(8, this));
            break;
        case POTION_OF_MIND:
            effects.add(new Effect(14, this));
            break;
        case POTION_OF_ENLIGHTENMENT:
            effects.add(new Effect(12, this));
            break;
        case POTION_OF_AWARENESS:
            effects.add(new Effect(13, this));
            break;
        case POTION_OF_CHARM:
            effects.add(new Effect(11, this));
            break;
        case POTION_OF_AGILITY:
            effects.add(new Effect(9, this));
            break;
        }
        recalcMaxHp(getBaseHp());
    }

    public boolean isHumanoid() {
        return type.isHumanoid();
    }

    public int getDieTime() {
        return dieTime;
    }

    public void setDieTime(int dieTime) {
        this.dieTime = dieTime;
    }

    /**
     * Only miners and peasants count as workers.
     */
    public boolean isWorker() {
        boolean res = false;

        switch (type) {
        case MINER:
            res = true;
            break;
        case PEASANT:
            res = true;
            break;
        }
        return res;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Vector2 getMoveTo() {
        return moveTo;
    }

    public void setMoveTo(Vector2 moveTo) {
        this.moveTo = moveTo;
    }

    public boolean isSummoned() {
        return summoned;
    }

    public void setSummoned(boolean summoned) {
        this.summoned = summoned;
    }

    /**
     * The intelligence bonus is multiplied by 5; every other ability returns its raw bonus.
     */
    public int getBonus(AbilityType type) {
        return type == AbilityType.INTELLIGENCE ? abilities.get(type)
                .getBonus() * 5 : abilities.get(type).getBonus();
    }

    public int getRangedCombatBonus(AbilityType type) {
        return abilities.get(type).getRangedCombatBonus();
    }

    public int getCloseCombatBonus(AbilityType type) {
        return abilities.get(type).getCloseCombatBonus();
    }

    public boolean isMercenary() {
        return team == Team.MERCENARY;
    }

    public int getBaseHp() {
        return baseHp;
    }

    public void setBaseHp(int baseHp) {
        this.baseHp = baseHp;
    }

    /**
     * Any ability type may be passed, whatever the parameter is called.
     */
    public void setAbility(AbilityType constitution, int value) {
        abilities.get(constitution).setValue(value);
    }

    public void incStateTime(float deltaTime) {
        stateTime += deltaTime;
    }

    public boolean hasItem(ItemType type) {
        return (weapon != null && weapon.getType() == type)
                || (shield != null && shield.getType() == type);
    }

    /**
     * True at hp 0, or when hp as an integer percentage of maxHp is below the threshold: 7 of 15
     * is 46%, which counts as damaged for a threshold of 50.
     */
    public boolean isDamaged(int threshold) {
        boolean damaged = true;
        if (hp != 0) {
            int percentage = hp * 100 / getMaxHp();
            if (percentage >= threshold)
                damaged = false;
        }
        return damaged;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Halves maxHp with integer division while saturation is 0 and applySaturation is true, so 15
     * becomes 7.
     */
    public int getTempMaxHp(boolean applySaturation) {
        int tempMaxHp = getMaxHp();
        if (saturation == 0 && applySaturation) {
            tempMaxHp /= 2;
        }
        return tempMaxHp;
    }
}
