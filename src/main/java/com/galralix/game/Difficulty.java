/*
 * Five ordered difficulty levels, each with a display name and a level number that rises with
 * declaration order; next and last step through that order and stop at the ends.
 */
package com.galralix.game;

public enum Difficulty {
  APPRENTICE,
  LIBRARIAN,
  SORCERER,
  ARCHMAGE,
  WARMAGE;

  public String getDisplayedName() {
    String name = null;
    switch (this) {
      case APPRENTICE:
        name = "Apprentice";
        break;
      case LIBRARIAN:
        name = "Librarian";
        break;
      case SORCERER:
        name = "Sorcerer";
        break;
      case ARCHMAGE:
        name = "Archmage";
        break;
      case WARMAGE:
        name = "Warmage";
        break;
    }
    return name;
  }

  /**
   * Clamps at the top: SORCERER.next() is ARCHMAGE, while WARMAGE.next() stays WARMAGE.
   */
  public Difficulty next() {
    return ordinal() + 1 < Difficulty.values().length ? Difficulty.values()[ordinal() + 1] : this;
  }

  public Difficulty last() {
    return ordinal() - 1 >= 0 ? Difficulty.values()[ordinal() - 1] : this;
  }

  /**
   * Yields 5, 10, 20, 35 or 50; every constant has a case, so the starting 8 is never returned.
   */
  public int getLevel() {
    int level = 8;
    switch (this) {
      case APPRENTICE:
        level = 5;break;
      case LIBRARIAN :
        level = 10;break;
      case SORCERER  :
        level = 20;break;
      case ARCHMAGE  :
        level = 35;break;
      case WARMAGE   :
        level = 50;break;
    }
    return level;
  }
}
