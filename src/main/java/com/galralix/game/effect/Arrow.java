/*
 * Flies an arrow in a straight line from a shooter to the spot its target held at creation, and
 * deals ranged damage there. The constructor copies both positions and calls retarget to get a
 * fixed per-update velocity and a facing angle. update steps along that velocity and drops the
 * arrow from the dungeon's arrow list after a game-speed-scaled lifetime. On arrival, update
 * removes the arrow and hits the victim.
 */
package com.galralix.game.effect;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Unit;

public class Arrow {
	public static final float VELOCITY = 0.1f;
	public float angle; // used for rotation by view
	
	Pos pos = new Pos();
	Vector2 vel = new Vector2();
	Pos target = new Pos();
	Rectangle bounds = new Rectangle();
	float stateTime = 0;
	Dungeon map;
	Unit victim;
	Unit shooter;
	
	public Arrow( Dungeon map, Unit shooter, Unit target ) {
		this.map = map;
		pos = new Pos(shooter.getPos());	
		this.target = new Pos(target.getPos());
		
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		bounds.width = 0.6f; bounds.height = 0.6f;
		
		// calculate new position, velocity, and angle
		retarget();
		
		this.victim = target;
		this.shooter = shooter;
	}
	
	public void retarget() {

		float speed = Helper.applyGameSpeed( VELOCITY );
		vel = Helper.target( pos, target, speed );
		
		// calc angle, originally upward
		angle = calculateAngle( vel.x, vel.y );
	}
	
	/**
	 * Returns the heading in degrees counter-clockwise from +x. For dx=1, dy=1: atan(1)=45, minus
	 * 90 is -45, negated gives 45. A zero dy is nudged so dx/dy stays finite.
	 */
	private float calculateAngle(float dx, float dy) {
		if(dy == 0) dy = 0.000001f;
		
		float answer = (float) Math.toDegrees( Math.atan( dx/dy) ) -90 ;
		// correct error
		if( answer<0 && dy<0 ) answer += 180f;
		// modify as signs are reversed
		return -answer;
	}

	public void update( float deltaTime ) {
		// use vector
		pos.add(vel);
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		
		// update time and destroy
		stateTime+= deltaTime;
		float maxTimeAllowed = 1.85f * ( 1f / Helper.applyGameSpeed(1) ) ; // automatically factor in game speed
		if( stateTime > maxTimeAllowed ) {
			map.getArrows().removeValue(this, false);
		}
		
		// look for collision
		if( pos.cpy().sub(target).len() < 0.2f  ) {
			// destroy arrow, hit unit
			map.getArrows().removeValue(this, false);
			int damage = getArrowDamage( shooter ) + shooter.getWeapon().getRangedCombatBonus() ;
			damage *= Helper.getEnvironmentArrowMultiplier(shooter);
			victim.hit( shooter, damage );

		}
	}

	public Vector2 getPos() {
		return pos;
	}

	public float getStateTime() {
		return stateTime;
	}

	public static int getArrowDamage(Unit shooter) {
		int min = 5;
		int a = 5;
		int b = 1;
		int exponent = (shooter.getLevel()-1);
		// formula = 5 x (1.1)^(level-1)
		int level = (int) (a*Math.pow(b+0.1, exponent));
		
		int myStrBonus = Math.max( 1, shooter.getRangedCombatBonus(AbilityType.DEXTERITY));
		
		int hardCap = (shooter.getLevel() + myStrBonus) * ( min );
		return Math.min( level, hardCap); // failsafe
	}

}
