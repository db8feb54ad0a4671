/*
 * Models one ability score of a unit. Its base value is either passed in or rolled from three
 * six-sided dice, with modifiers for the owner's unit type. getCurrentValue adds matching effect
 * values and equipment bonuses to the base, and getBonus, getCloseCombatBonus and
 * getRangedCombatBonus turn that current value into modifiers through one shared table that
 * differs only above 13. check rolls against the base value alone, and without an owner every
 * added bonus is zero.
 */
package com.galralix.game.units;

import com.galralix.game.Helper;
import com.galralix.game.effect.Effect;

import java.util.HashMap;
import java.util.Map;

public class Ability {
    /**
     * May be null; then roll is skipped, the value starts at 0 and no effect or item bonus
     * applies.
     */
    private Unit unit;
    private AbilityType type;
    private int value;

    public Ability(Unit unit, AbilityType type, int value) {
        this.unit = unit;
        this.type = type;
        this.value = value;
    }

    public Ability(Unit unit, AbilityType type) {
        this.unit = unit;
        this.type = type;

        if (unit != null) {
            value = roll(unit.getType());
        } else {
            value = 0;
        }
    }

    public Ability(AbilityType type, int value) {
        this.unit = null;
        this.type = type;
        this.value = value;
    }

    /**
     * Type bonuses are summed first, then the floor of 1 is applied. A dwarf fighter's
     * constitution with dice 4, 3 and 5 gives 12 + 1 = 13; an orc's charisma with dice 1, 1 and 1
     * gives 3 - 3 = 0, which the floor lifts to 1.
     */
    private int roll(UnitType unitType) {
        int bonus = 0;
        if ((unitType == UnitType.ELF_ARCHER || unitType == UnitType.ELF_CONJURER) && type == AbilityType.DEXTERITY) {
            bonus++;
        }
        if ((unitType == UnitType.DWARF_FIGHTER || unitType == UnitType.DWARF_PALADIN)
                && type == AbilityType.CONSTITUTION) {
            bonus++;
        }
        if ((unitType == UnitType.LIZARDMAN || unitType == UnitType.LIZARDMAN_SHAMAN) && type == AbilityType.WISDOM) {
            bonus++;
        }
        if ((unitType == UnitType.DRAKE_ASSASSIN || unitType == UnitType.DRACONIAN_KING) && type == AbilityType.STRENGTH) {
            bonus++;
        }
        if ((unitType == UnitType.DRAKE_ASSASSIN || unitType == UnitType.DRACONIAN_KING || unitType == UnitType.LIZARDMAN
                || unitType == UnitType.LIZARDMAN_SHAMAN || unitType == UnitType.ORC || unitType == UnitType.ORC_ARCHER)
                && type == AbilityType.CHARISMA) {
            bonus -= 3;
        }

        int result = Math.max(1, Helper.dice(6) + Helper.dice(6) + Helper.dice(6) + bonus);

        // Beast types override the roll entirely, so their intelligence, wisdom and charisma are
        // always 1 whatever the dice or bonuses.
        if ((unitType == UnitType.WOLF || unitType == UnitType.BAT || unitType == UnitType.GRYPHON
                 || unitType == UnitType.RAT || unitType == UnitType.BLOB)
                && (type == AbilityType.INTELLIGENCE || type == AbilityType.WISDOM || type == AbilityType.CHARISMA)) {
            result = 1;
        }

        return result;
    }

    /**
     * Each type adds the value of the unit's effect under the id this switch pairs with it, plus
     * item bonuses; constitution adds two effects. For example, strength base 12 with an effect of
     * value 2 and a +1 strength weapon gives 15.
     */
    public int getCurrentValue() {
        int res = value;
        switch (type) {
            case STRENGTH:
                res += getEffectBonus(8) + getItemBonus();
                break;
            case DEXTERITY:
                res += getEffectBonus(9) + getItemBonus();
                break;
            case CONSTITUTION:
                res += getEffectBonus(10) + getEffectBonus(7) + getItemBonus();
                break;
            case CHARISMA:
                res += getEffectBonus(11) + getItemBonus();
                break;
            case WISDOM:
                res += getEffectBonus(12) + getItemBonus();
                break;
            case INTELLIGENCE:
                res += getEffectBonus(14) + getItemBonus();
                break;
            case PERCEPTION:
                res += getEffectBonus(13) + getItemBonus();
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Weapon and shield each count only when their ability bonus names this same type; each adds
     * that bonus's base value, and the two stack.
     */
    private int getItemBonus() {
        int bonus = 0;
        if (unit != null && unit.getWeapon() != null && unit.getWeapon().getAbilityBonus() != null
                && unit.getWeapon().getAbilityBonus().getType() == type) {
            bonus = unit.getWeapon().getAbilityBonus().getBaseValue();
        }
        if (unit != null && unit.getShield() != null && unit.getShield().getAbilityBonus() != null
                && unit.getShield().getAbilityBonus().getType() == type) {
            bonus += unit.getShield().getAbilityBonus().getBaseValue();
        }
        return bonus;
    }

    /**
     * A missing effect or owner adds 0. The parameter hides the type field and is an effect id,
     * not an AbilityType.
     */
    private int getEffectBonus(int type) {
        int res = 0;
        if (unit != null) {
            Effect buff = unit.getEffect(type);
            if (buff != null) {
                res = buff.getValue();
            }
        }
        return res;
    }

    /**
     * Current values 0 to 3 give -5, 4 to 7 give -4 to -1, 8 to 13 give 0, and 14 or more give the
     * value minus 13, so 16 gives 3.
     */
    public int getBonus() {
        int bonus = 0;
        switch (getCurrentValue()) {
            case 0:
            case 1:
            case 2:
            case 3:
                bonus = -5;
                break;
            case 4:
                bonus = -4;
                break;
            case 5:
                bonus = -3;
                break;
            case 6:
                bonus = -2;
                break;
            case 7:
                bonus = -1;
                break;
            default:
                if (getCurrentValue() >= 14) {
                    bonus = getCurrentValue() - 13;
                }
                break;
        }
        return bonus;
    }

    /**
     * Same table as getBonus up to 13. From 14 the bonus is (value - 12) raised to 1.8 and
     * truncated, so 14 gives 3 and 16 gives 12.
     */
    public int getCloseCombatBonus() {
        int bonus = 0;
        switch (getCurrentValue()) {
            case 0:
            case 1:
            case 2:
            case 3:
                bonus = -5;
                break;
            case 4:
                bonus = -4;
                break;
            case 5:
                bonus = -3;
                break;
            case 6:
                bonus = -2;
                break;
            case 7:
                bonus = -1;
                break;
            default:
                if (getCurrentValue() >= 14) {
                    bonus = (int) Math.pow(getCurrentValue() - 12, 1.8);
                }
                break;
        }
        return bonus;
    }

    /**
     * From 14 the exponent is 2.2, so the bonus climbs faster than the close-combat one: 14 gives
     * 4 and 16 gives 21.
     */
    public int getRangedCombatBonus() {
        int bonus = 0;
        switch (getCurrentValue()) {
            case 0:
            case 1:
            case 2:
            case 3:
                bonus = -5;
                break;
            case 4:
                bonus = -4;
                break;
            case 5:
                bonus = -3;
                break;
            case 6:
                bonus = -2;
                break;
            case 7:
                bonus = -1;
                break;
            default:
                if (getCurrentValue() >= 14) {
                    bonus = (int) Math.pow(getCurrentValue() - 12, 2.2);
                }
                break;
        }
        return bonus;
    }

    /**
     * Builds one independently rolled Ability for each of the seven types, all bound to the same
     * owner.
     */
    public static Map<AbilityType, Ability> getRandomizedAbilities(Unit owner) {
        Map<AbilityType, Ability> abilities = new HashMap<>();
        abilities.put(AbilityType.STRENGTH, new Ability(owner, AbilityType.STRENGTH));
        abilities.put(AbilityType.DEXTERITY, new Ability(owner, AbilityType.DEXTERITY));
        abilities.put(AbilityType.CONSTITUTION, new Ability(owner, AbilityType.CONSTITUTION));
        abilities.put(AbilityType.CHARISMA, new Ability(owner, AbilityType.CHARISMA));
        abilities.put(AbilityType.WISDOM, new Ability(owner, AbilityType.WISDOM));
        abilities.put(AbilityType.INTELLIGENCE, new Ability(owner, AbilityType.INTELLIGENCE));
        abilities.put(AbilityType.PERCEPTION, new Ability(owner, AbilityType.PERCEPTION));
        return abilities;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Succeeds when a Helper.dice(20) result is at most the base value plus bonus, ignoring
     * effects and items. With base 12 and bonus 2, any result up to 14 passes.
     */
    public boolean check(int bonus) {
        return Helper.dice(20) <= value + bonus;
    }

    public int getBaseValue() {
        return this.value;
    }

    public AbilityType getType() {
        return type;
    }
}
