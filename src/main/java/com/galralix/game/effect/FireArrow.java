/*
 * Flies a fire bolt toward a position and resolves its impact; the bolt starts at the caster, or
 * at a fixed point when there is none. update replaces the base behaviour: it moves along the
 * velocity set by retarget and removes the bolt from the dungeon's fire-arrow list after 1.45
 * game-scaled seconds. On arrival it either damages the victim, optionally with a fireball
 * explosion that hits nearby units, or, with no victim, marks itself exploded and reports the hit
 * to the world. The static methods give the level-scaled damage figures.
 */
package com.galralix.game.effect;

import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Unit;
import com.galralix.game.world.World;

public class FireArrow extends Effect {
	public static final float VELOCITY = 0.1f;
	
	// fireball specific variables
	private boolean alreadyExploded = false;
	private boolean explodes;

	Unit victim;
	
	public FireArrow( Dungeon map, Unit caster, Pos target, boolean explodes ) {
		// The base constructor leaves oneShot false and the clock stopped, but this class's update
		// ignores both and drives its own timer.
		super( Effect.FIRE_ARROW, caster );

		// ALLOW NULL-
		this.map = map;
		if( caster == null ) {
			pos = new Pos( 7,10 );
		} else {
			pos = new Pos(caster.getPos().x, caster.getPos().y);
		}
		this.target = new Pos(target.x, target.y);
		
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		bounds.width = 0.6f; bounds.height = 0.6f;
		
		// calculate new position, velocity, and angle
		retarget(VELOCITY);
		angle = calculateAngle( vel.x, vel.y );
		this.explodes = explodes;	
		
		
	}
	
	public FireArrow( Dungeon map, Unit caster, Unit target, boolean explodes ) {
		this( map, caster, target.getPos(), explodes );
		// Only this constructor sets a victim, which selects the unit-damage branch on arrival.
		this.victim = target;
		
	}
	
	public void update( float deltaTime ) {
		deltaTime = Helper.applyGameSpeed( deltaTime );
		
		stateTime += deltaTime;

		if( !alreadyExploded ) {
			// animate arrow
			pos.add(vel);
			bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;

			if( stateTime > 1.45 ) { // fade here, no more than 1.45
				Dungeon.getInstance().getFirearrows().removeValue(this, false);

			}

			// look for collision
			if( pos.cpy().sub(target).len() < 0.2f  ) {


				if( victim != null ) { // shooting at a  unit
					Dungeon.getInstance().getFirearrows().removeValue(this, false);

					Unit shooter = caster;

					int percent = 0;
					if( caster != null) percent += caster.getWeapon().getMagicAttackBonus();
					if( caster != null) percent += caster.getBonus(AbilityType.INTELLIGENCE)*5; // 5% per int!!!
					// For example, base 4 with a 20% bonus gives 120 x 4 / 100 = 4, because
					// integer division drops the 0.8. Fire blast damage applies only if the type
					// was changed after construction.
					int damage = (100+percent) * ( (type==Effect.FIRE_ARROW ? getFireArrowDamage( caster ) : getFireBlastDamage(caster) ) )/100;
					victim.hit( shooter, damage, true ); 
					if( explodes ) {
						System.out.println("Fireball explodes at " + pos.getRoundedX() + " " + pos.getRoundedY() +".");
						Effect effect = new Effect( Effect.FIREBALL, pos.getRoundedX(), pos.getRoundedY(), true );
						Dungeon.getInstance().getEffects().add( effect );

						// damage adjacents to target too
						percent = 0;
						if( caster != null) percent += caster.getWeapon().getMagicAttackBonus();
						if( caster != null) percent += caster.getBonus(AbilityType.INTELLIGENCE)*5; // 5% per int!!!
						damage = getFireballDamage( caster ) * (100+percent)/100;
						damage += Helper.getEnvironmentMagicBonus(shooter);
						// damage units around the impact point
						Helper.AOE( caster, pos, 1.3f, damage  );
					}
				} else {

					// From here update only advances the clock; the bolt no longer moves or times
					// out in this class.
					stateTime = 0;
					alreadyExploded = true;
					World.getInstance().fireballHit( target );

				}

			}
		}
	}
	
	
	public static int getFireArrowDamage(Unit shooter) {
		int min = 1;
		int a = 4;
		int b = 1;
		int exponent = 0;
		if (shooter != null) exponent = (shooter.getLevel()-1);
		
		// formula = 4 x (1.1)^(level-1)
		int level = (int) (a*Math.pow(b+0.1, exponent));		
		
		// The cap only binds at high levels: at level 41, 4 x 1.1^40 = 181 against a cap of 41 x 4
		// = 164. The environment bonus is added to both sides, so it never changes which side
		// wins.
		int hardCap = (exponent+1) * ( min*4 );
		hardCap += Helper.getEnvironmentMagicBonus(shooter) ;
		level +=  Helper.getEnvironmentMagicBonus(shooter) ;
		return Math.min( level, hardCap); // failsafe
	}
	
	public static int getFireBlastDamage(Unit shooter) {
		int min = 1;
		int a = 40;
		int b = 1;
		int exponent = 0;
		if (shooter != null) exponent = (shooter.getLevel()-1);
		
		// formula = 40 x (1.1)^(level-1)
		int level = (int) (a*Math.pow(b+0.1, exponent));		

		// Same shape as the fire arrow, scaled by 40. Level 1 gives 40 plus the environment bonus.
		int hardCap = (exponent+1) * ( min*40 );
		hardCap += Helper.getEnvironmentMagicBonus(shooter) ;
		level +=  Helper.getEnvironmentMagicBonus(shooter) ;
		return Math.min( level, hardCap); // failsafe
	}
	
	public static String getMagicAttackBonusDisplayed(Unit shooter) {
		
		// Shows only the weapon's percentage, so 15 becomes "15%"; it leaves out the intelligence
		// share used in update.
		int percent = shooter.getWeapon().getMagicAttackBonus();
		return percent+ "%";
	}
	
	/**
	 * No environment bonus here; the explosion adds it after scaling.
	 */
	public static int getFireballDamage( Unit shooter ) {
		int min = 1;
		int a = 25;
		int b = 1;
		int exponent = 0;
		if (shooter != null) exponent = (shooter.getLevel()-1);
		
		// formula = 25 x (1.1)^(level-1)
		int level = (int) (a*Math.pow(b+0.1, exponent));		
		
		int hardCap = (exponent+1) * ( min*25 );
		return Math.min( level, hardCap); // failsafe
	}

	public boolean isAlreadyExploded() {
		return alreadyExploded;
	}

	public void setAlreadyExploded(boolean alreadyExploded) {
		this.alreadyExploded = alreadyExploded;
	}

}
