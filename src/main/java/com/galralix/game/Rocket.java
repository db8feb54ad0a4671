package com.galralix.game;

import com.badlogic.gdx.math.Vector2;

/**
 * A projectile on the battlefield that flies on at its velocity each tick.
 */
public class Rocket {

	private Vector2 pos = new Vector2();
	private Vector2 velocity = new Vector2();

	public void update(float deltaTime) {
		pos.mulAdd(velocity, deltaTime);
	}
}
