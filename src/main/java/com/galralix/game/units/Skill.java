/*
 * Runs unit skills in two phases, picked by an integer skill type. use is called on the unit's
 * turn. It checks whether the skill can act, and for spells it moves the unit from preparing into
 * casting. afterAnim is called after the animation to launch the effect, spend mana and return the
 * unit to idle. Target searches scan every unit held by the Dungeon singleton. The two enemy
 * searches also turn a non-null user toward the unit they pick.
 */
package com.galralix.game.units;

import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.effect.Arrow;
import com.galralix.game.effect.Effect;
import com.galralix.game.effect.FireArrow;

import java.util.LinkedList;

/**
 * A Skill holds only a type code and a number; the rest of the game state it reads and changes
 * belongs to the Unit passed in and to the Dungeon singleton.
 */
public class Skill {
	
	/**
	 * Type codes compared against skillType in the switches below; since they are used as case
	 * labels, each must stay distinct or the switches stop compiling.
	 */
	public static final int WHIRLWIND = 10;
	public static final int SHOOT_ARROW_CLOSEST = 1;
	public static final int SHOOT_ARROW_WEAKEST = 7;
	public static final int FIRE_ARROW = 2;
	public static final int CAST_BERSERK = 3;
	public static final int AMBUSH = 8;
	public static final int CRITICAL_HIT = 9;
	public static final int MINING = 13;
	public static final int FARMER = 14;
	public static final int MULTIPLY = 15;
	public static final int SUMMON_BAT = 4;
	public static final int FIREBALL = 5;
	public static final int INFLICT_POISON = 6;
	public static final int SUMMON_BLOB = 16;
	public static final int BUILD_BARRICADE = 11;
	public static final int BACKSTAB = 20;
	public static final int BASIC_SPELL_ATTACK = 12;
	public static final int FIRE_BREATH = 21;
	public static final int PLAYER_SKILL_FIREBALL = 17;
	public static final int PLAYER_SKILL_HEAL = 18;
	public static final int PLAYER_SKILL_BLOB = 19;
	private static final boolean NON_BLOB = true;
	private static final boolean NON_BLOBBED_ONLY = true;
	private static final boolean ONLY_NON_BLOBBED = true;
	public static final int SONG = 23;
	public static final int PROTECTION_SHIELD = 22;
	
	
	
	/**
	 * Set once at construction and never changed in this class; it selects the branch in every
	 * switch.
	 */
	private int skillType;
	/**
	 * Starts at 0; in this class only CRITICAL_HIT reads it, as the percent figure in getInfo, and
	 * only levelUp raises it.
	 */
	private int value;

	public Skill(){
		this.value = 0;
	}
	
	/**
	 * Calls the no-argument constructor first so value starts at 0.
	 */
	public Skill(int skillType){
		this();
		this.skillType = skillType;
	}
	
	/**
	 * Returns true when the skill acted or began preparing; types with no case, or an empty one,
	 * return false. closeCombat splits the skills, so WHIRLWIND acts only when it is true and
	 * FIRE_BREATH only when it is false.
	 */
	public Boolean use(Unit user, boolean closeCombat){
		Boolean didSomething = false;
		// In close combat only MULTIPLY and WHIRLWIND can do anything.
		if (closeCombat){
			switch(skillType){
			case CAST_BERSERK:
				break;
			case MULTIPLY:
				didSomething = multiply(user);
				break;
			case SUMMON_BLOB:
				break;
			case WHIRLWIND:
				didSomething = whirlwindAttackAllAround(user);
				break;
			}
		}else{
			switch(skillType){
			case PROTECTION_SHIELD:
				break;
			case SONG:
				didSomething = singASong(user);
				break;
			case FIRE_BREATH:
				boolean enoughMana = false;
				if (user.getMana() >= 65){
					enoughMana = true;
				}
				// Only confirms that 65 mana and a target within 99 units exist, trying
				// non-barricades before barricades; the breath and its mana cost are applied in
				// afterAnim.
				didSomething = enoughMana && closestWithinRange(user, 99f, false) != null;
				if (!didSomething){
					didSomething = enoughMana && closestWithinRange(user, 99f, true) != null;
				}
				break;
			case AMBUSH:
				break;
			case BACKSTAB:
				break;
			case BASIC_SPELL_ATTACK:
				didSomething = prepareBasicSpell(user);
				break;
			case BUILD_BARRICADE:
				break;
			case CAST_BERSERK:
				didSomething = prepareBerserk(user);
				break;
			case CRITICAL_HIT:
				break;
			case FARMER:
				break;
			case FIRE_ARROW:
				didSomething = prepareFirearrows(user);
				break;
			case FIREBALL:
				// Picks the lowest-hp non-barricade enemy anywhere; prepareFireball applies the
				// 99-unit range itself.
				didSomething = prepareFireball(user, weakestEnemy(user, false));
				break;
			case INFLICT_POISON:
				break;
			case MINING:
				break;
			case MULTIPLY:
				didSomething = multiply(user);
				break;
			case SHOOT_ARROW_CLOSEST:
				// Only confirms that a target exists and turns the user toward it; the arrow is
				// fired in afterAnim, which runs the same search again.
				didSomething = closestWithinRange(user, 99f, false) != null;
				if (!didSomething){
					didSomething = closestWithinRange(user, 99f, true) != null;
				}
				break;
			case SHOOT_ARROW_WEAKEST:
				// No range limit: barricades are considered only when no other living enemy is
				// found.
				didSomething = weakestEnemy(user, false) != null;
				if (!didSomething){
					didSomething = weakestEnemy(user, true) != null;
				}
				break;
			case SUMMON_BAT:
				// The SUMMON_BAT code is handled by the rat summoning pair, prepareSummonRat here
				// and summonRat in afterAnim.
				didSomething = prepareSummonRat(user);
				break;
			case SUMMON_BLOB:
				didSomething = prepareSummonBlob(user);
				break;
			case WHIRLWIND:
				break;
			}
		}
		return didSomething;
	}

	/**
	 * Adds each of four effect types to every living non-barricade ally except the user, skipping
	 * types the ally already has, so repeated songs do not stack copies. The user enters state 7
	 * only if at least one ally was found. It then faces the last ally found in list order. The
	 * method returns true even when no ally exists.
	 */
	private Boolean singASong(Unit user) {
		Unit friend = null;
		boolean didIt = true;
		for(Unit unit : Dungeon.getInstance().getUnits()){
			if (!unit.isEnemy(user) && unit!=user && unit.isAlive() && unit.getType()!= UnitType.BARRICADE){
				if (!unit.hasEffect(8)){
					unit.getEffects().add(new Effect(8, user));
				}
				if (!unit.hasEffect(9)){
					unit.getEffects().add(new Effect(9, user));
				}
				if (!unit.hasEffect(10)){
					unit.getEffects().add(new Effect(10, user));
				}
				if (!unit.hasEffect(14)){
					unit.getEffects().add(new Effect(14, user));
				}
				friend = unit;
			}
		}
		if (friend != null){
			user.setState(7);
		}
		user.faceTheTarget(friend);
		return didIt;
	}

	/**
	 * Needs 90 mana and an enemy anywhere, barricades included. The first call sets
	 * STATE_PREPARING_SPELL, and the next call moves to STATE_CASTING so that afterAnim can launch
	 * the blob.
	 */
	private Boolean prepareSummonBlob(Unit user) {
		Boolean didIt = false;
		Unit enemy = closestWithinRange(user, 100000f, true);
		if (user.getMana() < 90 || enemy == null){
			return didIt;
		}
		// State 6: spell being prepared, state 8: ready to cast after the animation
		if (user.getState() == Unit.STATE_PREPARING_SPELL){
			user.setState(Unit.STATE_CASTING);
			didIt = true;
		}else{
			didIt = prepareSpell(user);
		}
		return didIt;
	}
	
	/**
	 * Runs only in STATE_CASTING with at least 90 mana. It aims at the closest enemy within 1000
	 * that is not already engulfed, is not a blob and has a level no higher than the user's. With
	 * no such enemy it falls back to a random empty tile from Helper.
	 */
	private Boolean summonBlob(Unit user) {
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_CASTING){
			if (user.getMana() >= 90){
				Unit enemy = closestWithinRange(user, 1000f, true, true, true, true);
				if (enemy != null){
					Pos pos = new Pos(enemy.getPos());
					if (pos != null){
						user.spendMana(90);
						// Launches the same effect as the random-tile branch and as multiply; only
						// the destination differs.
						Dungeon.getInstance().addEffect(6, user.getPos(), pos, user, 6);
						user.setState(Unit.STATE_IDLE);
						didIt = true;
					}
				} else {
					Pos pos = Helper.pickRandomEmptyTile(50);
					if (pos != null){
						user.spendMana(90);
						Dungeon.getInstance().addEffect(6, user.getPos(), pos, user, 6);
						user.setState(Unit.STATE_IDLE);
						didIt = true;
					}
				}
			}
		}
		return didIt;
	}

	/**
	 * Resolved entirely in use, since afterAnim has no action for MULTIPLY. Needs 30 mana and an
	 * enemy anywhere. A nearby enemy becomes the target at cost 15; otherwise the closest free
	 * spot for the user's team costs 30. Example: with 40 mana and an enemy nearby, 25 mana is
	 * left; with no enemy nearby, 10 is left.
	 */
	private Boolean multiply(Unit user) {
		Boolean didIt = false;
		Unit enemyAnywhere = closestWithinRange(user, 100000f, true);
		if (user.getMana() < 30 || enemyAnywhere == null){
			return didIt;
		}
		
		Pos target = null;
		int manaCost = 30;
		Unit enemyNear = Helper.findEnemyNear(user, true, true);
		if (enemyNear != null){
			target = enemyNear.getPos();
			manaCost = 15;
		}
		if (target == null){
			target = Helper.findClosestFreeSpot(user.getPos(), user.getTeam());
		}

		user.getPos().getRoundedX();
		user.getPos().getRoundedY();
		// target stays null when there is no nearby enemy and no free spot; then no mana is spent
		// and false is returned.
		if (target != null && user.getMana() >= manaCost){
			user.spendMana(manaCost);
			Dungeon.getInstance().addEffect(6, user.getPos(), target, user, 6);
			user.setState(Unit.STATE_IDLE);
			didIt = true;
		}
		return didIt;
	}

	/**
	 * The spell cases act only in the STATE_CASTING that use set. Each case plays its sound
	 * whether or not the action succeeded. Types with no case here return false.
	 */
	public Boolean afterAnim(Unit user){
		Boolean didSomething = false;
		switch(skillType){
		case CAST_BERSERK:
			didSomething = castBerserk(user);
			break;
		case MULTIPLY:
			break;
		case SUMMON_BLOB:
			didSomething = summonBlob(user);
			Helper.playSound(UnitFactory.getLoader(), 1009);
			break;
		case WHIRLWIND:
			didSomething = whirlwindAttackAllAround(user);
			break;
		case SHOOT_ARROW_CLOSEST:
			System.out.println(user.getNiceName() + " shoots");
			// The target is searched again instead of being kept from use; a miss on
			// non-barricades falls back to barricades.
			didSomething = shoot(user, closestWithinRange(user, 99f, false));
			if (!didSomething){
				didSomething = shoot(user, closestWithinRange(user, 99f, true));
			}
			Helper.playSound(UnitFactory.getLoader(), 1007);
			break;
		case SHOOT_ARROW_WEAKEST:
			didSomething = shoot(user, weakestEnemy(user, false));
			if (!didSomething){
				didSomething = shoot(user, weakestEnemy(user, true));
			}
			Helper.playSound(UnitFactory.getLoader(), 1007);
			break;
		case FIRE_ARROW:
			// FIRE_ARROW and FIRE_BREATH share shootFirearrows: the flag sets the mana cost and
			// skips the casting-state check, and the last argument becomes the projectile's type.
			didSomething = shootFirearrows(user, false, 19);
			Helper.playSound(UnitFactory.getLoader(), 1008);
			break;
		case BASIC_SPELL_ATTACK:
			didSomething = basicSpellAttack(user);
			Helper.playSound(UnitFactory.getLoader(), 1008);
			break;
		case SUMMON_BAT:
			didSomething = summonRat(user);
			Helper.playSound(UnitFactory.getLoader(), 1009);
			break;
		case FIREBALL:
			didSomething = shootFireball(user, weakestEnemy(user, false));
			Helper.playSound(UnitFactory.getLoader(), 1006);
			break;
		case FIRE_BREATH:
			didSomething = shootFirearrows(user, true, 20);
			Helper.playSound(UnitFactory.getLoader(), 1027);
			break;
		}
		return didSomething;
	}
	
	

	/**
	 * Strikes each enemy from Helper.findEnemiesNear with the user's close-combat damage, at one
	 * AP per hit, and stops striking once AP reaches 0. Example: with 2 AP and three neighbours,
	 * only the first two in list order are hit. The user ends up facing the last enemy hit.
	 */
	private Boolean whirlwindAttackAllAround(Unit user) {
		Boolean didSomething = false;
		LinkedList<Unit> enemiesNear = Helper.findEnemiesNear(user);
		for (Unit enemy : enemiesNear){
			if (enemy != null){
				if (user.getAp() > 0){
					enemy.hit(user, user.getCloseCombatDamage());
					user.setState(Unit.STATE_ATTACK);
					user.resetStateTime();
					user.reduceAp(1);
					didSomething = true;
					user.faceTheTarget(enemy);
				}
			}
		}
		return didSomething;
	}
	
	/**
	 * Returns the living unit of the given team with the lowest hp; barricades count only when
	 * asked for. The strict comparison keeps the first of equal-hp units, and a unit with 9999 hp
	 * or more is never picked.
	 */
	public Unit weakestInTeam(Team team, boolean targetBaricades){
		int smallestHp = 9999;
		Unit enemy = null;
		for(Unit unit : Dungeon.getInstance().getUnits()){
			if (unit.getTeam() == team){
				
			}
			if (unit.getTeam() == team && unit.isAlive() && (unit.getType()!= UnitType.BARRICADE || targetBaricades)){
				int currentHp = unit.getHp();
				if (currentHp < smallestHp){
					smallestHp = currentHp;
					enemy = unit;
				}
			}
		}
		
		return enemy;
	}
	
	/**
	 * With a user, candidates are units the user treats as enemies; with null, units whose team
	 * reports isEnemy. The hp rule is the same as in weakestInTeam. Example: enemies at 12, 5 and
	 * 5 hp give the first 5-hp unit in list order.
	 */
	public Unit weakestEnemy(Unit user, boolean targetBaricades){
		int smallestHp = 9999;
		Unit enemy = null;
		for(Unit unit : Dungeon.getInstance().getUnits()){
			if(((user != null && user.isEnemy(unit)) || 
					(user == null && unit.getTeam().isEnemy()))
					&& unit.isAlive()
					&& (unit.getType()!= UnitType.BARRICADE || targetBaricades)){
				int currentHp = unit.getHp();
				if (currentHp < smallestHp){
					smallestHp = currentHp;
					enemy = unit;
				}
			}
		}
		if (user != null){
			user.faceTheTarget(enemy);
		}
		return enemy;
	}
	/**
	 * Plain search with all three blob filters off.
	 */
	private Unit closestWithinRange(Unit user, float range, boolean targetBaricades) {
		return closestWithinRange(user, range, targetBaricades, false, false, false);
	}

	/**
	 * Each flag narrows the candidates. nonBlobbedOnly drops units already engulfed, nonBlob drops
	 * blobs, and onlyBlobbable drops units above the user's level. A distance must be below both
	 * range and the starting 9999, so any range above 9999 acts as 9999.
	 */
	public Unit closestWithinRange(Unit user, float range, boolean targetBaricades, boolean nonBlobbedOnly, boolean nonBlob, boolean onlyBlobbable){
		double smallestDist = 9999;
		Unit enemy = null;
		for(Unit unit : Dungeon.getInstance().getUnits()){
			if( unit.isEnemy(user)
					&& unit!=user
					&& unit.isAlive()
					&& (targetBaricades || unit.getType() != UnitType.BARRICADE)
					&& (!nonBlobbedOnly || unit.blobEngulfing() == null)
					&& (!nonBlob || unit.getType() != UnitType.BLOB)
					&& (!onlyBlobbable || blobbable(user, unit))){
				float f;
				// With no user, every candidate scores 1, so the first match in list order wins
				// whenever range is above 1.
				if (user == null){
					f = 1;
				} else {
					f = user.dist(unit);
				}
				if (f < smallestDist && f < range) {
					smallestDist = f;
					enemy = unit;
				}
			}
		}
		if (user != null){
			user.faceTheTarget(enemy);
		}
		return enemy;
	}

	/**
	 * A null shooter accepts any target; otherwise the target's level may equal the shooter's but
	 * not exceed it.
	 */
	private boolean blobbable(Unit shooter, Unit targeted){
		return shooter == null || shooter.getLevel() >= targeted.getLevel();
	}
	
	/**
	 * Returns null for types with no case, such as PROTECTION_SHIELD and the PLAYER_SKILL codes;
	 * the cases that show damage read live numbers from owner.
	 */
	public String getInfo(Unit owner){
		String res = null;
		switch(skillType){
		case FIRE_ARROW:
			// The mana figures in these strings are literals; keep them equal to the costs charged
			// in shootFirearrows, shootFireball, castBerserk, summonRat, summonBlob and multiply.
			res = "Firebolt - damage: " + FireArrow.getFireArrowDamage(owner) + Helper.bonusTextPercent(owner.getBonus(AbilityType.INTELLIGENCE))
			+ " + " + FireArrow.getMagicAttackBonusDisplayed(owner) + " (15mana)";
			break;
		case FIREBALL:
			res = "Fireball - damage: " + FireArrow.getFireballDamage(owner) +  Helper.bonusTextPercent(owner.getBonus(AbilityType.INTELLIGENCE))
			+ " + " + FireArrow.getMagicAttackBonusDisplayed(owner) + " (50mana)";
			break;
		case WHIRLWIND:
			res = "Whirlwind - attack all surrounding enemies";
			break;
		case SHOOT_ARROW_CLOSEST:
			res = "Archery - damage: " + Arrow.getArrowDamage(owner) + Helper.bonusText(owner.getRangedCombatBonus(AbilityType.DEXTERITY)) 
			+ " + " + owner.getWeapon().getRangedCombatBonus() + " - targets closest enemy";
			break;
		case SHOOT_ARROW_WEAKEST:
			res = "Archery - damage: " + Arrow.getArrowDamage(owner) + Helper.bonusText(owner.getBonus(AbilityType.DEXTERITY)) 
			+ " + " + owner.getWeapon().getRangedCombatBonus() + " - target weakest enemy";
			break;
		case CAST_BERSERK:
			res = "Enrage - damage +20% and +1 action (30mana)";
			break;
		case CRITICAL_HIT:
			res = "Instant kill chance " + value + "%.";
			break;
		case AMBUSH:
			res = "Can sneak behind enemies (deploy in first row)";
			break;
		case MULTIPLY:
			res = "Multiply (15-30 mana)";
			break;
		case SUMMON_BAT:
			res = "Summon Rat (40mana)";
			break;
		case INFLICT_POISON:
			res = "Inflicts poison";
			break;
		case SUMMON_BLOB:
			res = "Shoot Blob (90mana)";
			break;
		case BUILD_BARRICADE:
			res = "Builds a barricade in the first row";
			break;
		case BACKSTAB:
			res = "No retribution against this unit in close combat.";
			break;
		case BASIC_SPELL_ATTACK:
			res = "Spell attack with low damage but no mana cost";
			break;
		case MINING:
			res = "Triple efficiency when working at a gold mine.";
			break;
		case FARMER:
			res = "Double efficiency when working at a farm.";
			break;
		case FIRE_BREATH:
			res = "Fire breath - damage: " + FireArrow.getFireBlastDamage(owner) + Helper.bonusTextPercent(owner.getBonus(AbilityType.INTELLIGENCE))
			+ " + " + FireArrow.getMagicAttackBonusDisplayed(owner) + " (65mana)";
			break;
		case SONG:
			res = "+5 Dexterity, Strength and Intelligence to allies.";
		}
		
		return res;
	}
	
	/**
	 * The first call only sets STATE_PREPARING_SPELL. The next call moves to STATE_CASTING if the
	 * enemy is within 99 units and 50 mana remains. Otherwise it returns false and the unit stays
	 * preparing.
	 */
	private Boolean prepareFireball(Unit user, Unit enemy) {
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_PREPARING_SPELL){
			if (enemy != null && user.getMana() >= 50){
				if (user.getPos().cpy().sub(enemy.getPos()).len() <= 99f){
					didIt = true;
					user.setState(Unit.STATE_CASTING);
				}
			}
		}else{
			didIt = prepareSpell(user);
		}
		user.faceTheTarget(enemy);
		return didIt;
	}

	/**
	 * Repeats prepareFireball's mana and range checks against a freshly chosen weakest enemy; it
	 * passes true to addFirearrow where the firebolt and basic-spell paths pass false.
	 */
	private Boolean shootFireball(Unit user, Unit enemy) {
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_CASTING){
			if (enemy != null && user.getMana() >= 50){
				if (user.getPos().cpy().sub(enemy.getPos()).len() <= 99f){
					user.spendMana(50);
					Dungeon.getInstance().addFirearrow(user, enemy, true);
					didIt = true;
					user.setState(Unit.STATE_IDLE);
				}
			}
		}
		user.faceTheTarget(enemy);
		return didIt;
	}
	
	/**
	 * Needs 40 mana, an enemy anywhere and a free spot from Helper.findClosestFreeSpot before the
	 * two-call prepare and cast step runs.
	 */
	private Boolean prepareSummonRat(Unit user) {
		Boolean didIt = false;
		Unit enemy = closestWithinRange(user, 100000f, true);
		if (user.getMana() < 40 || enemy == null){
			return didIt;
		}
		Pos pos = Helper.findClosestFreeSpot(user.getPos(), user.getTeam());
		if (pos == null){
			return didIt;
		} 
		if (user.getState() == Unit.STATE_PREPARING_SPELL){
			user.setState(Unit.STATE_CASTING);
			didIt = true;
		}else{
			didIt = prepareSpell(user);
		}
		return didIt;
	}
	/**
	 * Looks for the free spot again and spends the 40 mana only if one is found. When none is
	 * left, the cast returns false and the unit stays in STATE_CASTING.
	 */
	private Boolean summonRat(Unit user) {
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_CASTING){
			if (user.getMana() >= 40){
				Pos pos = Helper.findClosestFreeSpot(user.getPos(), user.getTeam());
				if (pos != null){
					user.spendMana(40);
					Dungeon.getInstance().addEffect(3, user.getPos(), pos, user, 3);
					user.setState(Unit.STATE_IDLE);
					didIt = true;
				}
			}
		}
		return didIt;
	}

	/**
	 * Proceeds only if a team LEFT unit without effect type 1, a non-barricade enemy anywhere and
	 * 30 mana all exist. The first call turns the user toward that unit.
	 */
	private Boolean prepareBerserk(Unit user) {
		Boolean didIt = false;
		Unit friend = findUnitWithoutEffect(Team.LEFT, user, 1);
		Unit enemy = closestWithinRange(user, 100000f, false);
		if (friend != null && user.getMana() >= 30 && enemy != null){
			if (user.getState() == Unit.STATE_PREPARING_SPELL){
				user.setState(Unit.STATE_CASTING);
				didIt = true;
			}else{
				didIt = prepareSpell(user);
				user.faceTheTarget(friend);
			}
		}
		return didIt;
	}

	/**
	 * Returns the farthest living unit of the team, other than user, that lacks the effect. A unit
	 * at distance 0 is never chosen, because the comparison against 0 is strict.
	 */
	private Unit findUnitWithoutEffect(Team team, Unit user, int effectType) {
		Unit leftFriend;
		Unit friend = null;
		double largestDist = 0;
		for(Unit unit : Dungeon.getInstance().getUnits()){
			if(unit.getTeam() == team && unit!=user && unit.isAlive() && !unit.hasEffect(effectType)){
				double currentDist = user.dist(user, unit);
				if (currentDist > largestDist){
					largestDist = currentDist;
					friend = unit;
				}
			}
		}
		leftFriend = friend;
		return leftFriend;
	}
	/**
	 * Picks the farthest living non-barricade ally without effect type 1. That ally gains one AP
	 * and a hidden berserk effect, and a visible effect runs from the user to it. With no such
	 * ally, no mana is spent and the unit stays casting.
	 */
	private Boolean castBerserk(Unit user) {
		Boolean didIt = false;
		double largestDist = 0;
		Unit friend = null;
		if (user.getState() == Unit.STATE_CASTING){
			if (user.getMana() >= 30){
				for(Unit unit : Dungeon.getInstance().getUnits()){
					if(!unit.isEnemy(user) && unit!=user && unit.isAlive() && !unit.hasEffect(1)
							&&unit.getType() != UnitType.BARRICADE){
						double currentDist = user.dist(user, unit);
						if (currentDist > largestDist){
							largestDist = currentDist;
							friend = unit;
						}
					}
				}
			}
		}
		if (friend != null){
			user.spendMana(30);
			user.setState(Unit.STATE_IDLE);
			Effect spellEffect = new Effect(Dungeon.getInstance(), 2, user.getPos(), friend.getPos(), user, 1);
			Dungeon.getInstance().addEffect(spellEffect);
			Effect berserkEffect = new Effect(Dungeon.getInstance(), 1, user.getPos(), friend.getPos(), user, 1);
			// The copy attached to the friend is not drawn; the effect added to the dungeon just
			// above is the visible one.
			berserkEffect.setVisible(false);
			if (friend != null){
				friend.gainAp(1);
				friend.getEffects().add(berserkEffect);
			}
			didIt = true;
		}
		user.faceTheTarget(friend);
		return didIt;
	}
	
	/**
	 * Returns false for a null enemy, which lets afterAnim retry with barricades allowed.
	 */
	private Boolean shoot(Unit user, Unit enemy){
		boolean didIt = false;
		if (enemy != null){
			Dungeon.getInstance().addArrow(user, enemy);
			didIt = true;
		}
		user.faceTheTarget(enemy);
		return didIt;
	}
	
	/**
	 * Moves to casting when any living unit of another team lies within 99 units and 15 mana
	 * remains. With several such units, the user ends up facing the last one in list order.
	 */
	private Boolean prepareFirearrows(Unit user){
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_PREPARING_SPELL){
			for(Unit unit : Dungeon.getInstance().getUnits()){
				if(unit.getTeam() != user.getTeam() && unit.isAlive() && user.getMana() >= 15){
					if (user.getPos().cpy().sub(unit.getPos()).len() <= 99f){
						didIt = true;
						user.setState(Unit.STATE_CASTING);
						user.faceTheTarget(unit);
					}
				}
			}
		}else{
			didIt = prepareSpell(user);
		}
		return didIt;
	}

	/**
	 * No range or mana check: any living unit of another team, anywhere, is enough.
	 */
	private Boolean prepareBasicSpell(Unit user) {
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_PREPARING_SPELL){
			for(Unit unit : Dungeon.getInstance().getUnits()){
				if(unit.getTeam() != user.getTeam() && unit.isAlive()){
					didIt = true;
					user.setState(Unit.STATE_CASTING);
					user.faceTheTarget(unit);
				}
			}
		}else{
			didIt = prepareSpell(user);
		}
		return didIt;
	}
	/**
	 * Shared first step of the two-call spells; because it always returns true, the fireball,
	 * firebolt and basic-spell paths report an action on the first call without checking targets.
	 */
	private Boolean prepareSpell(Unit user) {
		user.setState(Unit.STATE_PREPARING_SPELL);
		return true;
	}
	/**
	 * Fires one projectile at every living unit of another team within 99 units and charges the
	 * cost per target while mana lasts. Example: 40 mana and three firebolt targets hit the first
	 * two, leaving 25 then 10, and skip the third.
	 */
	private Boolean shootFirearrows(Unit user, boolean breath, int type){
		Boolean didIt = false;
		int manaCost;
		if (breath){
			manaCost = 65;
		}else{
			manaCost = 15;
		}
		// A breath fires without the spell preparation step
		if (breath || user.getState() == Unit.STATE_CASTING){
			for(Unit unit : Dungeon.getInstance().getUnits()){
				if(unit.getTeam() != user.getTeam() && unit.isAlive() && user.getMana() >= manaCost){
					if (user.getPos().cpy().sub(unit.getPos()).len() <= 99f){
						FireArrow arrow = Dungeon.getInstance().addFirearrow(user, unit, false);
						arrow.setType(type);
						user.spendMana(manaCost);
						didIt = true;
						user.setState(Unit.STATE_IDLE);
						user.faceTheTarget(unit);
					}
				}
			}
		}
		return didIt;
	}
	
	/**
	 * The !didIt check limits this to the first living unit of another team in list order, with no
	 * range limit and no mana cost.
	 */
	private Boolean basicSpellAttack(Unit user){
		Boolean didIt = false;
		if (user.getState() == Unit.STATE_CASTING){
			for(Unit unit : Dungeon.getInstance().getUnits()){
				if(!didIt && unit.getTeam() != user.getTeam() && unit.isAlive()){
					Dungeon.getInstance().addFirearrow(user, unit, false);
					didIt = true;
					user.setState(Unit.STATE_IDLE);
					user.faceTheTarget(unit);
				}
			}
		}
		return didIt;
	}

	public int getSkillType(){
		return skillType;
	}
	
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Only CRITICAL_HIT grows, one point per level, shown by getInfo as its percent; other types
	 * are left unchanged.
	 */
	public void levelUp() {
		switch(skillType){
		case Skill.CRITICAL_HIT:
			value = value + 1;
			break;
		}
	}
}
