/*
 * Shows a scrolling strip of the player's units, up to ten at a time starting at offset, each icon
 * with its level drawn under it. getIndex both moves offset through the arrow buttons and turns a
 * click x into a unit index, and render draws from the same offset, so an arrow click changes what
 * the next render shows. The unit list comes from the Player singleton at construction and can be
 * swapped with setUnits.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectUnitFrame extends Frame {
	
	int height;
	int width;
	float x;
	float y;
	private Loader loader;
	private Button leftButton;
	private Button rightButton;
	private int offset = 0;
	int max;
	ArrayList<Unit> units;
	public static final int FRAME_WIDTH = 696;
	public static final int FRAME_HEIGHT = 74;
	private boolean onHex = false;
	
	/**
	 * Fixes the level-label baseline in render: 7 * 64 - 24 = 424.
	 */
	int row = 7;
	
	public SelectUnitFrame(WarMageGame warMageGame, int x, int y, Loader loader) {
		super(warMageGame, loader, x, y, FRAME_WIDTH, FRAME_HEIGHT);
		this.loader = loader;
		// Re-creates frameArea at the given position and fixed size after the superclass
		// constructor.
		frameArea = new Rectangle(x, y, FRAME_WIDTH, FRAME_HEIGHT);
		
		enabled = false;
		children = new LinkedList<Control>();
		
		leftButton = new Button(loader, 5, 5, 30, 62);
		rightButton = new Button(loader, 661, 5, 30, 62);
		
		units = Player.getInstance().getUnits();
	}
	
	/**
	 * Arrow buttons are tested with coordinates made relative to frameArea; the returned index is
	 * -1 for clicks outside the frame or outside the slot range.
	 */
	public int getIndex(int x, int y) {
		Vector2 cursorPoint = new Vector2(x, y);
		int selUnitIndex = -1;
		for(Control control: children) {
			if(control.withinBounds((int) (x - frameArea.x), (int) (y - frameArea.y))) {
			}
		}
		if(leftButton.withinBounds((int) (x - frameArea.x), (int) (y - frameArea.y))) {
			// Left arrow stops at offset 0.
			offset = Math.max(0, offset - 1);
		}
		if(rightButton.withinBounds((int) (x - frameArea.x), (int) (y - frameArea.y))) {
			// Right arrow stops at the last unit.
			offset = Math.min(offset + 1, Math.max(0, units.size() - 1));
		}
		
		if(frameArea.contains(x, y)) {
			// Each slot is 64 px wide after a 30 px margin, e.g. with frameArea.x 0, x 100 and
			// offset 2: (100 - 30) / 64 + 2 = 1 + 2 = 3.
			selUnitIndex = ((x - 30 - (int) frameArea.x) / 64) + offset;
			// Indices past the tenth visible slot are rejected, matching the ten icons render
			// draws; the 95 and 712 x limits are absolute, not frame-relative.
			if(selUnitIndex > offset + 9 || x < 95 || x > 712) {
				selUnitIndex = -1;
			}
		}
		return selUnitIndex;
	}

	@Override
	public void render(SpriteBatch batch) {
		if(!enabled) return;
		TextureRegion textureRegion = loader.lazyFetch(123);
		width = textureRegion.getRegionWidth();
		height = textureRegion.getRegionHeight();
		x = frameArea.x;
		// Flips frameArea.y, measured from the top, into a y for batch drawing, measured from the
		// bottom.
		y = (Helper.getScreenHeight() - frameArea.y - height);
		// In onHex mode the background is drawn at the origin with its size divided by 72, not at
		// frameArea.
		if(onHex) {
			batch.draw(textureRegion, 0, 0, width / 72f, height / 72f);
			batch.draw(loader.lazyFetch(155), 0, 0);
			batch.draw(loader.lazyFetch(156), (width - 0.5f) / 72f, 0);
		} else {
			batch.draw(textureRegion, x, y, width, height);
			batch.draw(loader.lazyFetch(155), x, y + 7);
			batch.draw(loader.lazyFetch(156), x + width - 55, y + 7);
		}
		for(Control control: children) {
			control.render(batch);
		}
		// Caps the visible range at ten units and at the list size, e.g. 14 units with offset 6
		// draw indices 6 to 13.
		max = Math.min(units.size(), offset + 10);
		for(int cnt = 0 + offset; cnt < max; cnt++) {
			if(units.get(cnt) != null) {
				int yOffset = 0;
				// Fire dragon icons are raised 10 px.
				if(units.get(cnt).getType() == UnitType.FIRE_DRAGON) {
					yOffset = 10;
				}
				// Slots are 64 px apart, the first at x 79.
				batch.draw(units.get(cnt).getTextureRegion(loader), (cnt - offset) * 64 + 15 + 64, Helper.getScreenHeight() - this.getRect().y - 75 + yOffset, 72, 72);
			} else {
				continue;
			}
		}
		for(int cnt = 0 + offset; cnt < max; cnt++) {
			x = (((cnt - offset) * 64) + (64 + 71));
			y = row * 64 - 24;
			if(cnt - offset < units.size()) {
				if(units.get(cnt) != null) {
					font.draw(batch, "" + units.get(cnt).getLevel(), x, y + 18 + WarMageGame.getyCorrection() - this.getRect().y + 28);
				} else {
					continue;
				}
			}
		}
		
		// Shows a placeholder hint when the list is empty.
		if(units.size() == 0) {
			font.draw(batch, "Drag units here", 64 + 61, Helper.getScreenHeight() - this.getRect().y - 30);
		}
	}

	@Override
	public Rectangle getRect() {
		return frameArea; 
	}
	
	@Override
	public void close() {
	}
	
	public void onHex() {
		this.onHex = true;
	}

	@Override
	public void resume(Loader loader) {
		this.loader = loader;
	}

	public ArrayList<Unit> getUnits() {
		return units;
	}

	public void setUnits(ArrayList<Unit> units) {
		this.units = units;
	}


	/**
	 * Sets offset without clamping; if i is past the unit count, max falls below the start and
	 * render draws no icons.
	 */
	public void scrollToPosition(int i) {
		this.offset = i;
	}

}
