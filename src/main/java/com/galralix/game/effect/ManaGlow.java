/*
 * Drifts a small glowing mote toward a target, then fades it out. update advances its own clock.
 * Before arrival it occasionally re-aims, adds random jitter to the velocity and moves. After
 * arrival it stops moving and counts fadeOut down until enabled is cleared. getAlpha turns that
 * state into a display opacity, and reset lets one instance be reused.
 */
package com.galralix.game.effect;

import com.badlogic.gdx.graphics.Color;
import com.galralix.game.Helper;
import com.galralix.game.Pos;

public class ManaGlow extends Effect {

	static final float VELOCITY = 0.02f;
	private boolean targetReached = false;
	private boolean brightenAtFinish = true;
	float fadeOut = 1.0f; // 1= first, 0= last
	float alpha = 0.8f;
	private Color color = Color.WHITE;
	
	public ManaGlow( Pos start, Pos target ) {
		super( Effect.MANA_GLOW, null );
		
		this.pos = new Pos(start);
		this.target = new Pos(target.x, target.y);
		
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		bounds.width = 0.6f; bounds.height = 0.6f;
		
		// calculate new position, velocity, and angle
		retarget(VELOCITY);
		angle = calculateAngle( vel.x, vel.y );
		
		
	}
	
	public void update(float rawDelta) {
		float deltaTime = Helper.applyGameSpeed( rawDelta );
		stateTime += deltaTime;
		
		if( targetReached ) {
			retarget( VELOCITY / 100 );
		} else {
			// A roll of 1 on dice(10) re-aims at full speed; between re-aims, drift builds up in
			// vel. A roll of 5 below adds (5-3)/1380, about 0.0015.
			if( Helper.dice(10) == 1 ) retarget(VELOCITY); // time to retarget
			// random drift
			float r1 = (float) (Helper.dice(5)-3)/1380;
			float r2 = (float) (Helper.dice(5)-3)/1380;
			vel.add( r1, r2 );
			pos.add(vel);
		}
		// Alpha wanders freely here, and getAlpha clamps it when read.
		this.alpha += (float) (Helper.dice(5)-2)/10;
		
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		
		if( pos.cpy().sub(target).len() < 0.2f  ) {
			targetReached = true;
		}
		
		// fade over time
		if( targetReached ) {
			fadeOut -= deltaTime;
			if( fadeOut < 0 ) {
				this.enabled = false;
			}
		}
	}
	
	public float getAlpha() {
		
		// Before arrival, or when not brightening, opacity is capped by both 2 x stateTime and
		// 0.4, so at stateTime 0.1 it is at most 0.2. After arrival, fadeOut runs from 1 down
		// toward 0.
		if(targetReached == false || brightenAtFinish==false ) {
			alpha = Math.min( alpha , stateTime*2 );
			alpha = Math.min( alpha , 0.4f );

		} else {
			return fadeOut;
		}
		return alpha;
	}

	public void setTargetReached(boolean targetReached) {
		this.targetReached = targetReached;
		
	}

	public void reset( Pos start, Pos target2 ) {
		fadeOut = 1.0f;
		alpha = 0.8f;
		this.pos = new Pos(start);
		this.target = new Pos(target2.x, target2.y);
		
		bounds.x = pos.x + 0.2f; bounds.y = pos.y + 0.2f;
		bounds.width = 0.6f; bounds.height = 0.6f;
		
		// calculate new position, velocity, and angle
		retarget(VELOCITY/100);
		angle = calculateAngle( vel.x, vel.y );
		this.stateTime = 0;
		
		this.targetReached = false;
		enabled = true;
		this.color = Color.WHITE;
		this.brightenAtFinish =true;
		
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setBrightenAtFinish(boolean brightenAtFinish) {
		this.brightenAtFinish = brightenAtFinish;
		
	}

}
