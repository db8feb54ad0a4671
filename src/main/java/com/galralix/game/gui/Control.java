package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Base of every button and frame: an enabled state plus the drawing, placement and hit-test
 * members that each control defines.
 */
public abstract class Control {

	protected boolean enabled;

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public abstract Rectangle getRect();

	public abstract void render(SpriteBatch batch);

	public abstract void setXY(int x, int y);

	public abstract boolean withinBounds(int x, int y);
}
