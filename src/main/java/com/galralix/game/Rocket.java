package com.galralix.game;

/**
 * A projectile on the battlefield. Nothing launches one, so an update has nothing to move.
 */
public class Rocket {

	public void update(float deltaTime) {
	}
}
