/*
 * Models a timed game effect, identified by an integer type code: a spell projectile, an on-unit
 * buff or a one-off animation. The constructors choose the setup: a fixed-spot animation, a
 * unit-attached buff whose timer runs only for potion types, or a projectile aimed from source to
 * target with an optional child effect. Each update moves the effect, advances its clock while
 * time is passing and ticks any particles. Once the clock passes 0.45, update expires buffs, fires
 * the child effect and removes one-shot effects from the dungeon's effect list. Projectiles keep
 * their clock stopped until they reach the target, so the 0.45 counts from arrival.
 */
package com.galralix.game.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

public class Effect {

	public static final int BERSERK = 1;
	public static final int SPELL = 2;
	public static final int SUMMON_RAT = 3;
	public static final int FIREBALL = 4;
	public static final int POISONED = 5;
	public static final int SPAWN_BLOB = 6;
	public static final int STR_BUFF = 8;
	public static final int DEX_BUFF = 9;
	public static final int CON_BUFF = 10;
	public static final int CHA_BUFF = 11;
	public static final int WIS_BUFF = 12;
	public static final int PER_BUFF = 13;
	public static final int INT_BUFF = 14;
	public static final int RAIN_DROP = 15;
	public static final int HEAL = 16;
	public static final int CASTING_GLOW = 17;
	public static final int PROTECTION_SHIELD = 18;
	public static final int FIRE_ARROW = 19;
	public static final int DRAGON_BREATH = 20;
	public static final int MANA_GLOW = 21;
	public static final int TELEPORT = 22;
	
	public static final float BERSERK_MULTIPLIER = 1.2f;
	public static final int RAINDROP_FALL_SPEED = 150;
	/**
	 * HP_BUFF fills code 7 and is handled as a potion alongside the ability buffs.
	 */
	public static final int HP_BUFF = 7;
	
	protected float angle; // used for rotation by view
	
	protected int type = 1;
	/*
	 * 1 = berserk // currently this is just a target list of all effects
	 * 2 = spell range
	 * 3 = summoned rat
	 * 4 = fireball explosion
	 * 5 = apply poison
	 * 6 = spawn a blob
	 */
	int value = 5;
	protected float stateTime = 0;
	protected Rectangle bounds = new Rectangle();
	
	Vector2 vel = new Vector2();
	private Boolean visible = true; 
	private Boolean oneShot = true; // will remove self after animation runs
	private Boolean seeker = false;
	private ParticleEffect particleFront =null;
	private ParticleEffect particleBack =null;
	boolean enabled = true; // disable to terminate
	
	protected Pos pos; // this is the center
	protected Pos target;
	/**
	 * When false, update leaves stateTime untouched, so every time threshold below waits.
	 */
	private boolean passTime;
	protected Unit caster; // the unit that casted this effect, if exists.  may be null.
	Dungeon map;
	float speed;
	int childEffect; // optional child effect when stateTime > 0.45
	private Team team;
	
    public Effect( int type, int x, int y, boolean animated ) {
    	this.pos = new Pos( x, y );
    	this.type = type;
    	this.passTime = animated;
    }
    
    public Effect( int type, Unit caster ) {
    	this.type = type;
    	this.caster = caster;
    	// Only the buff types start their clock here, so their 3600 expiry counts from attachment.
    	// pos stays null, and update then skips movement.
    	this.passTime = isPotion(); // solely used to decide if potion timer runs or not
    	oneShot = false;
    }

    public Effect(Dungeon map, int type, Pos source, Pos target, Unit caster, int childEffect ) {
    	this.map = map;
    	this.type = type;
    	
    	this.pos = new Pos();
    	
    	this.target = target;
    	// The source is copied, but target is kept by reference, so a caller moving that Pos also
    	// moves the aim point.
    	this.pos.set( source.cpy() );
    	
    	this.speed = Helper.applyGameSpeed( 0.1f );
    	vel = new Vector2(0,0);
    	// With a null target the projectile stays still and never meets the arrival check.
    	if( target != null ) vel = Helper.target( source, target, speed );
    	this.passTime = false;
    	this.childEffect = childEffect;
    	this.caster = caster;
    	
    	this.team = Team.NONE;
    	// Overrides the false above: projectile clocks start stopped and are switched on at
    	// arrival.
    	this.passTime = isPotion();
    	if( this.caster != null) this.team = caster.getTeam();
    
    	if(type == Effect.CASTING_GLOW ) {
    		particleFront = new ParticleEffect();
    		particleFront.load(Gdx.files.internal("data/effects/particles/casting_front"), Gdx.files.internal("data/effects/particles/") );
    		particleFront.scaleEffect(0.01f, 0.03f);
    		particleFront.start();
    		
    		particleBack = new ParticleEffect();
    		particleBack.load(Gdx.files.internal("data/effects/particles/casting_back"), Gdx.files.internal("data/effects/particles/") );
    		particleBack.scaleEffect(0.01f, 0.03f);
    		particleBack.start();

    	}

    }
    
    public void doTargeting( int speedMultiplier ) {
    	// Requires a target. The multiplier scales the base game-speed-adjusted 0.1 speed.
    	vel = Helper.target(pos, target, speed * speedMultiplier );
    	
    }
    

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
    
	public Pos getPos() {
		return pos;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}
	
	public void update(float deltaTime) {
		
		// The clock and the particles both run on game-speed-adjusted time. The per-update
		// movement below is not scaled by delta.
		float multipliedDelta = Helper.applyGameSpeed( deltaTime );
		
		// update location
		if(pos != null) {
			if(vel != null ) pos.add(vel);

			bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
			
		}
		
		// update time
		if(this.isTimePassing() ){
			stateTime += multipliedDelta;

		}
		
		if( particleFront != null ) particleFront.update( multipliedDelta );
		if( particleBack != null ) particleBack.update( multipliedDelta );
		
		// Seekers re-aim at the stored target point on each update, which needs a non-null target.
		if(seeker ) vel = Helper.target( pos, target, speed ); // good for seeking arrows
		
		// check for end of animation- if not looping, remove from game
		if( stateTime >  0.45 ) {
			
			switch( type ) {
			case Effect.STR_BUFF:
			case Effect.DEX_BUFF:
			case Effect.CON_BUFF:
			case Effect.CHA_BUFF:
			case Effect.WIS_BUFF:
			case Effect.PER_BUFF:
			case Effect.INT_BUFF:
			case Effect.HP_BUFF:
				// Buff expiry: 3600 game-scaled seconds after attachment, the buff is detached and
				// max HP is recomputed. Current HP is then clamped so it never sits above the
				// lowered maximum.
				if( stateTime > 3600  ) {
					if( caster != null ) {
						caster.getEffects().remove( this );
						caster.recalcMaxHp(caster.getBaseDamage() );
						if( caster.getHp() > caster.getMaxHp()) {
							caster.setHp(caster.getMaxHp());
						}
						
					}
				}
				break;
			}
			
			switch( childEffect ) {
			case Effect.HEAL:
					// Heals whatever unit stands at the target point, if any, by 50.
					Unit unitAffected = Helper.findUnitAt(Dungeon.getInstance(), target);
					if( unitAffected != null ) unitAffected.heal( 50 );
					break;
			case Effect.SUMMON_RAT:
					// spawn a bat... :)
					Unit bat = UnitFactory.getInstance().buildBat(pos.getX(), pos.getY(), caster.getTeam() );
					bat.levelUpToLevel(caster.getLevel(),false);
					bat.setSummoned(true); // make it unstable :)  must move to be permanent
					map.getUnits().add(bat);

					break;
			case Effect.BERSERK:
				unitAffected = Helper.findUnitAt(Dungeon.getInstance(), target);
				if( unitAffected != null && unitAffected.getEffect(Effect.BERSERK) != null ) {
					unitAffected.getEffect(Effect.BERSERK).setVisible(true);
				}
				break;
			case Effect.SPAWN_BLOB:

				// Without a caster, the blob is level 1 and takes whatever team this effect holds.
				int level = 1;
				if( caster != null) {
					team = caster.getTeam();
					level=caster.getLevel();
				}
				Unit blob = UnitFactory.getInstance().buildBlob(pos.getX(), pos.getY(), team);
				blob.levelUpToLevel(level,false);
				// For example, a caster with 40 mana yields a blob with 30.
				if( this.caster != null ) blob.setMana( caster.getMana() - 10 ); // base it on current mana- make it worth the spell
				blob.setActions(0); // it attacked earlier
				blob.setSummoned(true); // make it unstable :)  must move to be permanent
				map.getUnits().add(blob);
				
				// if it engulfs, it should go into engulf state
				if( blob.blobEngulfed() != null) {
					blob.setState(9); // state is engulfed
				}
				
				break;
			}

			
			if( oneShot == true ) {
				Dungeon.getInstance().getEffects().removeValue(this, false);
			}
		}
		
		if( target != null ) {
		// look for collision with target
			if( pos.cpy().sub(target).len() < 0.1f  ) {
				passTime = true;
				vel.x = 0;
				vel.y = 0;
			}
		}

		if( type == Effect.RAIN_DROP ) {
			// Rain drops stop once they fall below the target's height, not by distance, so target
			// must be set.
			if( pos.y < target.y ) {
				passTime = true;
				vel.x = 0;
				vel.y = 0;
			}
		}
		
		// special case for poison, vanish after 0.2 sec
		if( type == Effect.POISONED && (stateTime > 0.2f)  ) {
			this.visible = false;
		}
	}

	public boolean isTimePassing() {
		return passTime;
	}

	public void setTimePassing(boolean timePass) {
		this.passTime = timePass;
	}

	public float getStateTime() {
		return stateTime;
	}

	public void resetStateTime() {
		this.stateTime = 0;
		
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean getOneShot() {
		return oneShot;
	}

	public void setOneShot(Boolean oneShot) {
		this.oneShot = oneShot;
	}

	public Pos getTarget() {
		return target;
	}

	public void setTarget(Pos target) {
		this.target = target;
	}

	public Unit getCaster() {
		return caster;
	}

	public void setCaster(Unit caster) {
		this.caster = caster;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setSeeker(Boolean seeker) {
		this.seeker = seeker;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public ParticleEffect getParticleFront() {
		return particleFront;
	}

	public void setParticleFront(ParticleEffect particleFront) {
		this.particleFront = particleFront;
	}

	public ParticleEffect getParticleBack() {
		return particleBack;
	}

	public void setParticleBack(ParticleEffect particleBack) {
		this.particleBack = particleBack;
	}
	
	public void stopEmitting() {
		// allowCompletion lets the first emitter of each layer finish its live particles without
		// spawning new ones, so the glow dies down rather than vanishing at once.
		if( this.particleBack != null ) particleBack.getEmitters().first().allowCompletion();
		if( this.particleFront != null ) particleFront.getEmitters().first().allowCompletion();
		
	}

	/**
	 * Buff types, including HP_BUFF, count as potions. This decides whether the constructors start
	 * the clock.
	 */
	public boolean isPotion() {
		switch( this.type ) {
		case STR_BUFF:
		case DEX_BUFF:
		case CON_BUFF:
		case CHA_BUFF:
		case WIS_BUFF:
		case PER_BUFF:
		case INT_BUFF:
		case HP_BUFF:
			return true;
		}
		return false;
	}

	public Vector2 getVel() {
		return vel;
	}

	/**
	 * Aims from the current position at a copy of target, using the given speed after game-speed
	 * scaling, then refreshes the facing angle. target must be non-null.
	 */
	public void retarget(float velocity) {
		float speed = Helper.applyGameSpeed( velocity );
		Pos targetPos = new Pos();
		targetPos.set(this.target);
		vel = Helper.target( pos, targetPos, speed );
		
		// calc angle, originally upward
		angle = calculateAngle( vel.x, vel.y );
	}
	
	/**
	 * Returns degrees counter-clockwise from +x. For dx=0, dy=-1: atan(-0) is -0, minus 90 is -90,
	 * and the dy<0 correction makes 90, which is negated to -90 for straight down.
	 */
	protected float calculateAngle(float dx, float dy) {
		if(dy == 0) dy = 0.000001f;
		
		float answer = (float) Math.toDegrees( Math.atan( dx/dy) ) -90 ;
		// correct error
		if( answer<0 && dy<0 ) answer += 180f;
		// modify as signs are reversed
		return -answer;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Cleared by ManaGlow when its fade ends.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
		
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
	
}
