/*
 * A short-lived effect fixed at its start position that removes itself from its dungeon's splash
 * list after 0.08 seconds.
 */
package com.galralix.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Splash {

	Vector2 startPos = new Vector2();
	Vector2 pos = new Vector2();
	Vector2 vel = new Vector2();
	Rectangle bounds = new Rectangle();
	float stateTime = 0;
	static final float VELOCITY = 6;
	Dungeon map;

	public Splash (Dungeon map, float x, float y) {
		this.map = map;
		this.startPos.set(x,  y);
		this.pos.set(x, y);
		// The bounds form a 0.6-unit square inset by 0.2 on each side, centred within a one-unit
		// square starting at x, y.
		this.bounds.x = x + 0.2f;
		this.bounds.y = y + 0.2f;
		this.bounds.width = 0.6f;
		this.bounds.height = 0.6f;
		vel.set(-VELOCITY, 0);
	}

	public void update (float deltaTime) {
		this.pos.set(startPos);
		bounds.x = pos.x + 0.2f;
		bounds.y = pos.y + 0.2f;
		stateTime = stateTime + deltaTime;
		if (stateTime > 0.08)
			map.splashes.removeValue(this, false);
	}

	public Vector2 getPos () {
		return pos;
	}

	public float getStateTime () {
		return stateTime;
	}
}
