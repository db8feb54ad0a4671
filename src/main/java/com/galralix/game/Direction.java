/*
 * Movement directions plus NO_DIRECTION and STOP_MOVING values.
 */
package com.galralix.game;

public enum Direction {
  NO_DIRECTION,
  LEFT,
  RIGHT,
  UP,
  DOWN,
  STOP_MOVING;
}
