/*
 * Lists the seven ability kinds that Ability rolls and pairs with effect bonuses, and gives each a
 * capitalized name for display.
 */
package com.galralix.game.units;

public enum AbilityType {
    STRENGTH, DEXTERITY, CONSTITUTION, CHARISMA, WISDOM, INTELLIGENCE, PERCEPTION;

    /**
     * Each constant has its own case, so the null default is reached only by a constant that has
     * no case here.
     */
    public String getDisplayedName() {
        String s;
        switch (this) {
            case STRENGTH:
                s = "Strength";
                break;
            case DEXTERITY:
                s = "Dexterity";
                break;
            case CONSTITUTION:
                s = "Constitution";
                break;
            case CHARISMA:
                s = "Charisma";
                break;
            case WISDOM:
                s = "Wisdom";
                break;
            case INTELLIGENCE:
                s = "Intelligence";
                break;
            case PERCEPTION:
                s = "Perception";
                break;
            default:
                s = null;
                break;
        }
        return s;
    }
}
