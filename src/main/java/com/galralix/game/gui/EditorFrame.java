/*
 * Reuses the dialog panel as an editor palette: in item, tile or squad mode it draws a ten-column
 * grid of item icons, terrain tiles or unit sprites. It turns a click position into a cell index.
 * The constructor adds its own page arrows and builds one dummy unit per unit type for the squad
 * grid. withinBounds handles the inherited buttons and pages through the grid, and callers read
 * the picked cell with getClickedThing, which uses the same mode and page as render.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Tile;

import java.util.ArrayList;
import java.util.List;

public class EditorFrame extends DialogFrame {
	public static final int MODE_ITEM = 1;
	public static final int MODE_TILE = 2;
	public static final int MODE_SQUAD = 3;
	
	int mode = MODE_ITEM;
	/**
	 * Page counter kept apart from the dialog's recipe page; item and squad modes move through it
	 * in steps of 30 cells.
	 */
	int page = 1;
	
	/**
	 * These arrows are separate from the parent's private arrows, which stay in children but
	 * remain disabled.
	 */
	private Button leftButton;
	private Button rightButton;
	private List<Unit> dummies = new ArrayList<Unit>();
	
	public EditorFrame(WarMageGame game, Loader loader, int x, int y, boolean noButtons, int textureId) {
        super(game, loader, x, y, noButtons, textureId, true);
        // OK is disabled, so only close, cancel and the arrows respond to clicks.
        okButton.disable();
           
        leftButton = new Button(loader, 65, 5, 50, 50,
        		155);
        leftButton.setParent(this);
        leftButton.setHexMapCoords(true);
        children.add(leftButton);
		
		rightButton = new Button(loader, 180, 5, 50, 50,
				156);
		rightButton.setParent(this);
		rightButton.setHexMapCoords(true);
		children.add(rightButton);
		
		// Dummies follow UnitType order, so squad cell i shows the i-th unit type.
		for(UnitType type: UnitType.values()) {
			dummies.add(UnitFactory.getInstance().build(type, 1.0f, 1.0f, Team.NONE));
		}
	}
		
	@Override
	public boolean withinBounds(int x, int y) {
		// Only the arrows set didIt, so a click on OK, close or cancel still returns false.
		boolean didIt = false;
		
		if(enabled) {
			if (okButton.isEnabled()
					&& okButton.withinBounds(x, y)) {
				System.out.println("okButton click");
				okButtonClick();
			} 
			
			if (closeButton.isEnabled() && closeButton.withinBounds(x, y)) {
				System.out.println("closeButton click");
				disable();
			}
			
			if (cancelButton != null && cancelButton.isEnabled()
					&& cancelButton.withinBounds(x, y)) {
				cancelClicked();
				System.out.println("cancelButton click");
				disable();
			}
			
			// The !didIt checks let a single click move at most one page.
			if(!didIt && leftButton.withinBounds(x, y)) {
				page = Math.max(1, page - 1);
				didIt = true;
				System.out.println("left button clicked");
			}
			
			if(!didIt && rightButton.withinBounds(x, y)) {
				// The last page comes from the item count in every mode: with 65 item types,
				// ceil(65/30) = 3.
				int max = (int) Math.ceil((float)ItemType.values().length / 30f);
				page = Math.min(max, page + 1);
				didIt = true;
				System.out.println("right button clicked");
			}
		}
		
		return didIt;
	}
	
	/**
	 * Returns -1 outside the frame, otherwise column + row*10. Item and squad modes add the page
	 * offset, so page 2, column 3, row 1 gives 13 + 30 = 43.
	 */
	public int getClickedThing(int x, int y) {
		int res = -1;
		
		if(enabled) {
			if(frameArea.contains(x, Helper.getScreenHeight() - y)) {
				// Cells are 72 pixels wide and tall and are measured from the raw click y, while
				// the bounds test above uses the flipped y.
				int xx = (x - 50 - X + 288) / 72;
				int yy = (y - 160 - Y + 216 + 36) / 72;

				System.out.println("frameArea click somewhere: " + xx + " " + yy);
				res = xx + yy * 10;
				
				// Tile mode adds no page offset because its grid is drawn on a single page.
				switch(mode) {
				case MODE_ITEM:
				case MODE_SQUAD:
					res += (page - 1) * 30;
					break;
				}
			}
		}
		
		return res;
	}
	
	public void render(SpriteBatch batch) {
		float x = frameArea.getX();
		float y = frameArea.getY();
		if (enabled) {
			TextureRegion textureRegion = loader.lazyFetch(textureId);
			int width = textureRegion.getRegionWidth();
			int height = textureRegion.getRegionHeight();
			batch.draw(textureRegion, x, y, width, height);
	
			for (Control control : children) {
				control.render(batch);
			}
	        
			TextureRegion tr;
			int xOff;
			int yOff;
			// xxx and yyy center an 800 by 480 layout on the screen.
			int xxx = (Helper.getScreenWidth() - 800) / 2;
			int yyy = (Helper.getScreenHeight() - 480) / 2;
			
			switch(mode) {
				case MODE_ITEM:
					for(int i = 0 + (page - 1) * 30; i < Math.min(page * 30, ItemType.values().length); i++) {
						tr = Item.getTextureRegion(game.getLoader(), ItemType.values()[i]);
						
						if(tr != null) {
							// Each texture is centered on its cell; position 13 lands in column 3,
							// row 1, which is 72 pixels below row 0.
							xOff = -tr.getRegionWidth() / 2;
							yOff = -tr.getRegionHeight() / 2;
							int position = i - (page - 1) * 30;
							batch.draw(tr, (position % 10) * 72 + 50 + xOff + xxx, 
									376 - (position / 10) * 72 + yOff + yyy);
						}
					}
					break;
				case MODE_TILE:
					// Tiles 1 to 47 are drawn whatever the page; tile i sits in cell i, so cell 0
					// stays empty.
					for(int i = 1; i <= 47; i++) {
						tr = Tile.getTexture(game.getLoader(), i);
						
						xOff = -tr.getRegionWidth() / 2;
						yOff = -tr.getRegionHeight() / 2;
						batch.draw(tr, (i % 10) * 72 + 50 + xOff + xxx, 
								376 - (i / 10) * 72 + yOff + yyy);
					}
					break;
				case MODE_SQUAD:
					// The bound comes from the item count, so indices past the end of the dummy
					// list are skipped.
					for(int i = 0 + (page - 1) * 30; i < Math.min(page * 30, ItemType.values().length); i++) {
						if(i < 0 || i >= dummies.size())
							continue;
						
						if(dummies.get(i) == null)
							continue;
							
						tr = dummies.get(i).getTextureRegion(game.getLoader());
						
						if(tr != null) {
							xOff = -tr.getRegionWidth() / 2;
							yOff = -tr.getRegionHeight() / 2;
							int position = i - (page - 1) * 30;
							batch.draw(tr, (position % 10) * 72 + 50 + xOff + xxx, 
									376 - (position / 10) * 72 + yOff + yyy);
						}
					}
					break;
			}
	
			for (Control control : children) {
				if (control != null) {
					control.render(batch);
				}
			}
	
			renderExtraThings(batch);
		}
	}
	
	public void resume(Loader loader) {
		super.resume(loader);
		
		if(okButton != null) {
			okButton.resume(loader);
		}
	}
	
	public void close() {
		disable();
	}

	public Rectangle getRect() {
		return frameArea;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Any int is accepted; a value other than the three modes draws no grid and gets no page
	 * offset in getClickedThing.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public List<Unit> getDummies() {
		return dummies;
	}

	public void setDummies(List<Unit> dummies) {
		this.dummies = dummies;
	}
}
