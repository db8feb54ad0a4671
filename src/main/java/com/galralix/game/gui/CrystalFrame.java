/*
 * Lets the player spend crystals to level up the unit set through setSelUnit. The panel shows the
 * available and required crystals, a feedback line and a level-up button. withinBounds and render
 * both read selUnit, so setSelUnit has to come before the frame is shown, and it also clears both
 * messages.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.units.Unit;

	/**
	 * Spends crystals to level up the selected unit
	 */
	public class CrystalFrame extends Frame {  
		private static final int W=310;
		private static final int H=301;
		private static final int ROW_HEIGHT = 20;
		/**
		 * message reports a failed purchase and message2 a level reached; render draws both on the
		 * same row.
		 */
		private String message = "";
		private String message2;
		private Unit selUnit;
		private Button levelUpButton;
		private Button leftButton;
		private Button rightButton;
		private Button assimilateButton;
		
		public CrystalFrame(WarMageGame game, Loader loader,int x, int y) {
			super(game, loader, x, y, W, H);
			this.loader = loader;
			frameArea = new Rectangle(x, y, W, H);
			enabled = false;
			
			children.add(closeButton);
			
			levelUpButton = new Button(loader, 88, 20, 122, 61, 32,"Level Up");
			levelUpButton.setParent(this);
			levelUpButton.setHexMapCoords(true);
			children.add(levelUpButton);
			
			
		}
	  
		@Override
		public boolean withinBounds(int x, int y) {
			boolean didIt = super.withinBounds(x, y);		
		
			if (enabled) { 
				if (!didIt) {
					if (levelUpButton.withinBounds(x, y)) {
						// With enough crystals, the unit gains 100 XP per crystal (for example, 3
						// crystals give 300 XP) and the crystals are spent. message2 is set only
						// if the level actually rose.
						double crystalsNeeded = selUnit.getCrystalsNeededToLevelUp();													
						if (crystalsNeeded <= Player.getInstance().getCrystal()){
							int oldLevel = selUnit.getLevel();
							selUnit.gainXp(100*crystalsNeeded);																								
							Player.getInstance().spendCrystals(crystalsNeeded);																								
							
							message = ""; 
							message2 = "";
							if (oldLevel < selUnit.getLevel()) {
								message2 = "Reached level " + selUnit.getLevel() + "!";
							}
						}
						else {
							message2 = "";   message = "Not enough crystals!"; 
						}
					}
				}
				
				if ((!didIt) && enabled) {
					System.out.println("CrystalFrame clicked somewhere");
					didIt = frameArea.contains(x, y);
				}
			}
			return didIt;
		} 
			
		@Override
		public void render(SpriteBatch batch) {
			float x = frameArea.x;
			float y = frameArea.y;
	 
			if (enabled) {
				TextureRegion texture = loader.lazyFetch(54);
				int width = texture.getRegionWidth();
				int height = texture.getRegionHeight();
				batch.draw(texture,x,y,width,height);
				
				// Rows run downward ROW_HEIGHT apart, starting 25 pixels below the top edge. cnt
				// is incremented only on the second message, so both messages share the row below
				// the requirement line.
				int yOff = (int)(frameArea.height+y-25); 
				int cnt = 1;
				font.draw(batch, "Meron crystals available: " + Helper.incremental(Player.getInstance().getCrystal()), x+25, yOff);
				
				//Description 
				font.draw(batch, "Crystals needed for next level: " + Helper.incremental(selUnit.getCrystalsNeededToLevelUp()), x+25, yOff - cnt++*ROW_HEIGHT);
				font.draw(batch, message, x + 85, yOff - cnt*ROW_HEIGHT);
				font.draw(batch, message2, x + 95, yOff - cnt++*ROW_HEIGHT);
				
				//Progress bar background
				for (int i=0;i<10;i++) {
					// Ten tiles, 3 pixels apart, on the seventh row below yOff.
					batch.draw(game.getLoader().lazyFetch(242), x + 115 + i*3, yOff - 7*ROW_HEIGHT);
				}
				
				levelUpButton.render(batch);
				
			}
		}
	
		
		@Override
		public void setXY(int x, int y) {
			// Stores the bottom-left corner, so the given y becomes the top edge.
			frameArea.setPosition(x, y - frameArea.height);			
		}
	
		@Override
		public Rectangle getRect() {
			return frameArea;
		}

		@Override
		public void close() {
			disable();
		}

	
		
		@Override
		public void resume(Loader loader){
			super.resume(loader);
			// Resumes every Button child, which includes the close and level-up buttons added in
			// the constructor.
			for (Control c : children) {
				if (c instanceof Button) {
					((Button)c).resume(loader);
				}
			}
		}
		 
		public boolean preCheckClick(int x,int y){
			return enabled && frameArea.contains(x,y);
		}



		public Unit getSelUnit() {
			return selUnit;
		}



		public void setSelUnit(Unit selUnit) {
			this.selUnit = selUnit;
			message = "";
			message2 = "";
		}
	}
