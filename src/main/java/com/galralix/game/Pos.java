package com.galralix.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * A position. Can work with both float and int; store float but round when checking collide.
 */
public class Pos extends Vector2 implements Json.Serializable {
   /**
    * Constructor for int values
    */
   public Pos(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Constructor for float values
    */
   public Pos(float x, float y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Default constructor with 0 value for each directions.
    */
   public Pos() {
      x = 0;
      y = 0;
   }

   /**
    * Clone constructor
    */
   public Pos(Pos a) {
      this.x = a.x;
      this.y = a.y;
   }

   /**
    * Return true if two position is a collide (both rounded values are equal.)
    */
   public boolean collide(Pos a) {
      // Null is treated as no collision.
      return a != null && a.getRoundedX() == getRoundedX() && a.getRoundedY() == getRoundedY();
   }

   /*
    * Return a vector of this Pos
    */
   public Vector2 getVect() {
      return new Vector2(x, y);
   }

   /**
    * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
    */
   public Vector2 getRounded() {
      return new Vector2(Math.round(x), Math.round(y));
   }

   public float getX() {
      return x;
   }

   public float getY() {
      return y;
   }

   public int getRoundedX() {
      return Math.round(x);
   }

   public int getRoundedY() {
      return Math.round(y);
   }

   /**
    * Check if the distance between this and another position is exactly 1. (adjacent)
    */
   public boolean isHexDistanceOne(Pos p) {
      return isHexDistanceOne(p.getRoundedX(), p.getRoundedY());
   }

   /**
    * Check adjacency by testing this position against each hex neighbour of (x, y).
    */
   public boolean isHexDistanceOne(int x, int y) {
      // Offsets tried around (x, y): (+1,0), (+1,-1); (0,+1), (0,-1); (-1,+1), (-1,0). Each
      // loop stops at the first match.
      boolean collide = false;

      for (int i = 0; i <= 1 && !collide; i++) {
         collide = collide(new Pos(x + 1, (y + 0) - i));
      }

      for (int i = 0; i <= 2 && !collide; i += 2) {
         collide = collide(new Pos(x, (y + 1) - i));
      }

      for (int i = 0; i <= 1 && !collide; i++) {
         collide = collide(new Pos(x - 1, (y + 1) - i));
      }

      return collide;
   }

   public boolean collide(int x, int y) {
      return getRoundedX() == x && getRoundedY() == y;
   }

   /*
    * Calculate the distance between this and another position, accept null
    */
   public int hexDistance(Pos a) {
      // Null gives a huge distance, so it never counts as near. The int cast truncates the sum
      // before halving. For example, (0,0) to (2,-1) gives (2 + 1 + 1) / 2 = 2.
      return a == null ? 9999999 : (int) (Math.abs(this.x - a.x) + Math.abs((this.x + this.y) - (a.x + a.y)) + Math
            .abs(this.y - a.y)) / 2;
   }

   /**
    * Equality uses rounded coordinates, so (1.2, 3) equals (1.4, 3).
    */
   @Override
   public boolean equals(Object obj) {
      boolean r = true;
      if (this == obj) {
         r = true;
      } else if (obj == null) {
         r = false;
      } else {
         Pos other = (Pos) obj;
         if (getRoundedX() != other.getRoundedX()) {
            r = false;
         } else if (getRoundedY() != other.getRoundedY()) {
            r = false;
         }
      }
      return r;
   }

   @Override
   public int hashCode() {
      // Built from rounded values so it stays consistent with equals. (2,3) and (3,2) share a
      // hash.
      return getRoundedX() * getRoundedY();
   }

   @Override
   public String toString() {
      // Format "Pos 12 11" without comma.
      return "Pos " + getRoundedX() + " " + getRoundedY();
   }

   /**
    * Parse from a format of "Pos 12 13"
    */
   public void parse(String line) {
      // Expects "Pos x y" with single spaces. Token 0 is ignored.
      String[] strs = line.split(" ");
      this.x = Float.parseFloat(strs[1]);
      this.y = Float.parseFloat(strs[2]);
   }

   @Override
   public void read(Json json, JsonValue jsonData) {
      // an empty value is a null pos, don't try to parse it.
      if (jsonData.size != 0) {
         x = jsonData.getFloat("x");
         y = jsonData.getFloat("y");
      }
   }

   @Override
   public void write(Json json) {
      // write x and y value to JSON
      json.writeValue("x", x);
      json.writeValue("y", y);
   }

   @Override
   public Vector2 set(float x, float y) {
      return super.set(x, y);
   }
}
