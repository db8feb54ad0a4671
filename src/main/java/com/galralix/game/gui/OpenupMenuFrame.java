/*
 * Collapsible in-world menu: a 50 px toggle strip slides a panel of menu buttons open or shut, and
 * clicks on those buttons go to WorldScreen actions or a screen change. withinBounds handles input
 * and starts an animation by flipping opened and setting openCloseProgress to 0. render then adds
 * 5 per frame, moves frameArea.y and draws the panel below it. When an opening run reaches 100 it
 * enables the shop, build, quests and back buttons. Input is ignored until progress is back at
 * 100, so a slide is never cut short; close() lets the screen shut the menu from outside.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.WorldScreen;

import java.util.LinkedList;

public class OpenupMenuFrame extends Frame {

	public static int TEXTURE_REGION_W = 137;
	public static int TEXTURE_REGION_H = 216;
	/**
	 * Height of the expanded panel; while open, the panel texture is drawn this far below
	 * frameArea.y.
	 */
	public static int FRAME_HEIGHT = 319;
	/**
	 * Subtracted from FRAME_HEIGHT to get the slide distance; at 0 the integer step is 319 * 5 /
	 * 100 = 15 px per frame, so a full run moves 300 px.
	 */
	public static int Y_OFF= 0;
	/**
	 * Target state of the animation; it is flipped when a slide starts, not when it ends.
	 */
	private boolean opened = false;
	/**
	 * Animation percentage: 100 means settled, and withinBounds only reacts at 100.
	 */
	private int openCloseProgress = 100;
	WorldScreen worldScreen;

	protected BitmapFont font;

	private String message;

	private Button toggleButton;
	private Button shopButton;
	private Button buildAreasButton;
	private Button questsButton;
	private Button inventoryButton;
	private Button backButton;

	public OpenupMenuFrame(WarMageGame game, Loader loader, int x, int y, WorldScreen worldScreen) {
		super(game, loader, x, y,TEXTURE_REGION_W,TEXTURE_REGION_H);
		this.worldScreen = worldScreen;


		this.frameArea = new Rectangle(x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);

		this.enabled = false;

		this.children = new LinkedList<Control>();

		font = new BitmapFont();

		message = "Empty area";

		// The toggle strip spans the full frame width and the 50 px closed height.
		toggleButton = new Button(loader,0,0,137,50,0);
		toggleButton.setHexMapCoords(true);

		children.add(toggleButton);
		toggleButton.setParent(this);

		// Row index of the next menu button
		int cnt = 0;

		// Each button sits one 61 px row below the previous one, at y = -55 - 61 * cnt. On Android
		// the shop button takes row 0 and pushes the rest down, so Main Menu lands at -299 instead
		// of -238.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
		    // Android
			shopButton = new Button(game.getLoader(),7,-55 - 61 * cnt++,122,61,32,"Shop");
			shopButton.setFontColor(new Color(Color.BLACK));
			shopButton.setParent(this);
			shopButton.setHexMapCoords(true);
			children.add(shopButton);
		}

		buildAreasButton = new Button(game.getLoader(),7,-55 - 61 * cnt++,122,61,32,"Build");
		buildAreasButton.setFontColor(new Color(Color.BLACK));
		buildAreasButton.setParent(this);
		buildAreasButton.setHexMapCoords(true);
		children.add(buildAreasButton);

		questsButton = new Button(game.getLoader(),7,-55 - 61 * cnt++,122,61,32,"Quests");
		questsButton.setFontColor(new Color(Color.BLACK));
		questsButton.setParent(this);
		questsButton.setHexMapCoords(true);
		children.add(questsButton);

		inventoryButton = new Button(game.getLoader(),7,-55 - 61 * cnt++,122,61,32,"Inventory");
		inventoryButton.setFontColor(new Color(Color.BLACK));
		inventoryButton.setParent(this);
		inventoryButton.setHexMapCoords(true);
		children.add(inventoryButton);

		// Last row, so cnt is read without being incremented.
		backButton = new Button(game.getLoader(),7,-55 - 61 * cnt,122,61,32,"Main Menu");
		backButton.setFontColor(new Color(Color.BLACK));
		backButton.setParent(this);
		backButton.setHexMapCoords(true);
		children.add(backButton);

		closeButton.setEnabled(false);
		
	}



	/**
	 * Tests each target in a fixed order and stops at the first hit; y arrives top-origin, so it
	 * is flipped before frameArea.contains is called.
	 */
	public boolean withinBounds(int x, int y) {
		boolean toOpen = true;
		boolean res = false;
		// Clicks during a slide fall through as false, so they are neither handled nor consumed.
		if (openCloseProgress==100) {
			res = super.withinBounds(x, y);
			if (!res) {
				if (toggleButton.withinBounds(x, y)) {
					// Other WorldScreen controls are closed first, so only one panel is open at a
					// time.
					worldScreen.closeControls(this);
					opened=!opened;
					openCloseProgress = 0;
					System.out.println("toggle");
					res = true;
				}	

			}
			if (!res) {
				if (inventoryButton.withinBounds(x, y)) {
					worldScreen.toggleInventoryFrame();
					// Inventory always starts a closing slide instead of toggling.
					opened=false;
					openCloseProgress = 0;
					res = true;
				}	
			}
			if (!res) {
				// shopButton is only created on Android, hence the null check.
				if (shopButton!=null && shopButton.withinBounds(x, y)) {
					worldScreen.closeControls(this);
					// toOpen is always true here, so this flips opened just as the toggle does.
					opened=opened?false:toOpen;
					openCloseProgress = 0;
					game.setScreen(game.getScreenManager().getRealShopScreen());

					res = true;
				}	
			}
			if (!res) {
				if (buildAreasButton.withinBounds(x, y)) {
					worldScreen.toggleShowBuildAreas();
					res = true;
				}	
			}
			if (!res) {
				if (questsButton.withinBounds(x, y)) {
					worldScreen.openQuestsFrame();
					res = true;
				}	
			}
			if (!res) {
				if (backButton.withinBounds(x, y)) {
					worldScreen.goBack();
					res = true;
				}	
			}


			// Any click inside the frame's current area is consumed, even when no button was hit.
			if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
				res = true;
			}
		}
		return res;
	}

	@Override
	public void render(SpriteBatch batch) {


		float x=frameArea.x;

		// Three cases: opening or open, settled closed, and closing.
		if (enabled) {
			if (opened) {
				if (openCloseProgress<100) {
					// Raises frameArea.y by 15 px per frame; the steps taken at progress 0 through
					// 95 add up to 300 px.
					frameArea.y = frameArea.y + (FRAME_HEIGHT-Y_OFF) * 5/100;
				}
				batch.draw(loader.lazyFetch(193), x, frameArea.y-FRAME_HEIGHT);
				if (openCloseProgress!=100) {
					openCloseProgress = Math.min(100, openCloseProgress+5);
					if (openCloseProgress == 100) {
						if (shopButton!=null) {
							shopButton.setEnabled(true);
						}
						buildAreasButton.setEnabled(true);
						questsButton.setEnabled(true);
						backButton.setEnabled(true);
						// The hit area grows to the strip plus the panel, so clicks on the open
						// panel are consumed.
						frameArea.height = 50+319;
					}
				}
			} else if (openCloseProgress==100) {
				batch.draw(loader.lazyFetch(192), x, frameArea.y);
				// Closed and settled: the hit area shrinks back to the 50 px strip.
				frameArea.height = 50;
			} else {
				if (openCloseProgress<100) {
					// Mirror of the opening step; it lowers y by the same 15 px per frame.
					frameArea.y=frameArea.y-(FRAME_HEIGHT-Y_OFF) * 5/100;
				}
				batch.draw(loader.lazyFetch(193), x, frameArea.y-FRAME_HEIGHT);
				openCloseProgress = Math.min(100, openCloseProgress+5);
			}

			for(Control control : children) {
				control.render(batch);
			}


		}
	}

	@Override
	public void setXY(int i, int j) {
		frameArea.setPosition(i, j);
	}

	public Rectangle getRect() {
		return frameArea;
	}

	/**
	 * Only starts a closing slide when open, so calling it on a closed menu does not restart the
	 * animation.
	 */
	public void close() {
		if (opened==true) {
			opened=false;
			openCloseProgress = 0;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newMsg) {
		message = newMsg;

	}

	@Override
	public void resume(Loader newLoader) {
		super.resume(newLoader);
		closeButton.resume(newLoader);
	}

	/**
	 * Ranges from 0 to 100; anything below 100 means a slide is running.
	 */
	public int getOpenCloseProgress() {
		return openCloseProgress;
	}



}
