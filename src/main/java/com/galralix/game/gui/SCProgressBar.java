/*
 * Draws a horizontal fill bar whose filled width is scaled from an integer value of 0 to 100,
 * placed at its own x/y plus the parent frame's origin when a parent is set. It never reports a
 * hit, so it only displays progress.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.WarMageGame;

public class SCProgressBar extends Control {

	private static final int WIDTH = 200;
	private static final int HEIGHT = 27;
	private int value = 0;
	private int x;
	private int y;
	private Frame parent;
	WarMageGame game;
	private Rectangle rect;
	Vector2 vect = new Vector2(); 
	
	public SCProgressBar(WarMageGame game, int x, int y) {
		this.game = game;
		this.setXY(x, y);
		// rect keeps the constructor position; later setXY calls move only the drawn position.
		rect = new Rectangle(x, y, WIDTH, HEIGHT);
	}

	@Override
	public void render(SpriteBatch batch) {
		vect.x = x;
		vect.y = y;
		if(parent != null) {
			vect.x += parent.getFrameArea().x;
			vect.y += parent.getFrameArea().y;
		}
		TextureRegion border = game.getLoader().lazyFetch(175);
		batch.draw(border, vect.x, vect.y);
		
		TextureRegion mid = game.getLoader().lazyFetch(176);
		// Maps value onto the 186 px inner width, e.g. 50 gives 50 * 186 / 100 = 93 px.
		int lineWidth = value * 186 / 100;
		mid.setRegionWidth(lineWidth);
		batch.draw(mid, vect.x + 7, vect.y + 5, lineWidth, 14);
		// The tail cap is drawn only once the fill is wider than 4 px, overlapping the fill's last
		// 3 px.
		if(lineWidth > 4) {
			TextureRegion tail = game.getLoader().lazyFetch(178);
			batch.draw(tail, vect.x + 7 + lineWidth - 3, vect.y + 5);
		}
	}
	
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public boolean withinBounds(int x, int y) {
		return false;
	}

	@Override
	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Rectangle getRect() {
		return rect;
	}

	public Frame getParent() {
		return parent;
	}

	public void setParent(Frame parent) {
		this.parent = parent;
	}

}
