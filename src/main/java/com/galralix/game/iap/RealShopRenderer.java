/*
 * Draws the real-money store screen once per render call. First the world batch goes through the
 * superclass render. Then one guiBatch pass paints the background, title, page number and product
 * rows of page 1 or page 2, and draws texture 177 over any row whose purchased flag is set. Last
 * come the screen's buttons, the optional help and message dialogs, and the info, parent-zone and
 * promo frames. The shield glow keeps its fade level in the alpha field between calls and is timed
 * by stateTime.
 */
package com.galralix.game.iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.ParentZoneFrame;
import com.galralix.game.gui.PromoFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.renderer.SCRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.ArrayList;
import java.util.List;

public class RealShopRenderer extends SCRenderer {

	public static final int TILE_SIZE_X = 32;
	public static final int TILE_SIZE_Y = 32;
	int[][] blocks;
	TextureRegion column;
	TextureRegion door;
	TextureRegion dungeonFloor;
	TextureRegion dungeonWall;
	TextureRegion markedFloor;
	TextureRegion statue;
	TextureRegion tile;
	TextureRegion window;
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);
	/**
	 * Seconds summed from deltaTime across render calls. glowingShield uses the whole-second part
	 * to time its fade.
	 */
	float stateTime = 0;
	Vector3 lerpTarget = new Vector3();
	private BitmapFont font;

	Dungeon map;

	public RealShopRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;
		cam = new OrthographicCamera();
		// The world view is 12.5 by 7.5 units, fitted to the window, with the camera centred at
		// (7, 5).
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7, 5, 0);
		batch = new SpriteBatch();
		guiBatch = new SpriteBatch();
		font = new BitmapFont();
		font.setColor(Color.WHITE);
	}

	boolean brighten = true;

	/**
	 * Call once per frame. guiBatch is ended and begun again after the background, which flushes
	 * it as its own pass before the store content.
	 */
	public void render(float deltaTime, ArrayList<Unit> myUnits, Unit selectedUnit, UnitInfoFrame infoFrame,
			Button retreatButton, List<Control> children, Button helpButton, DialogFrame helpDialog, int page,
			boolean starterPackPurchased,
			boolean epicUnitPackPurchased, 
			boolean summScrollPurchased, 
			boolean goldChestPurchased,
			boolean rareUnitPackPurchased, 
			boolean healingPotPackPurchased,
			ParentZoneFrame parentFrame, 
			PromoFrame promoFrame, DialogFrame dialog) {
		super.render(batch, deltaTime);
		// Blending lets the shield's partial alpha (0.75 to 1) show through.
		Gdx.gl.glEnable(GL20.GL_BLEND);

		stateTime += deltaTime;

		guiBatch.begin();
		renderBackground(selectedUnit);
		guiBatch.end();
		guiBatch.begin();

		font.setColor(new Color(255, 255, 255, 255));
		guiBatch.draw(game.getLoader().lazyFetch(162), 5, 70);
		// drawText counts y down from the top, while guiBatch.draw counts y up from the bottom of
		// a 480-high layout. This is why image positions below use 480 - y.
		drawText(320, 45, "INTERDIMENSIONAL STORE");
		drawText(550, 75, "Note: items here cost real money.");
		drawText(675, 365, "Page: "+page);

		// x of the rightmost icon in a row's picture group.
		final int RIGHT = 90;
		int cnt = 0;
		int y;
		if (page == 1) {
			// starter pack
			y = 100 + cnt++ * 100;
			if (starterPackPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			// The shield uses fixed coordinates rather than the row's y.
			glowingShield(guiBatch, 20, 250, deltaTime);
			guiBatch.draw(game.getLoader().lazyFetch(3), 70, 480 - y - 65);
			guiBatch.draw(game.getLoader().lazyFetch(3), 80, 480 - y - 65);
			int xOff = RIGHT;
			guiBatch.draw(game.getLoader().lazyFetch(3), xOff, 480 - y - 65);
			guiBatch.draw(game.getLoader().lazyFetch(57), xOff, 480 - y - 85);
			guiBatch.draw(game.getLoader().lazyFetch(27), 75, 480 - y - 85);
			guiBatch.draw(game.getLoader().lazyFetch(27), 85, 480 - y - 85);
			guiBatch.draw(game.getLoader().lazyFetch(27), 95, 480 - y - 85);
			
			guiBatch.draw(game.getLoader().lazyFetch(138, false, Team.PLAYER), 20, 480 - y - 85);
			
			drawText(30, y, "STARTER PACK");
			drawText(150, y + 60, "3,- USD");
			
			drawText(360, y + 25, "Contains: level 5 Gryphon,  ");
			drawText(360, y + 25 + 20, "3x Summoning Scrolls, Gold Chest, 3 Healing Potions. ");
			drawText(360, y + 25 + 40, "Can be purchased only once.");

			// epic unit pack
			y = 100 + cnt++ * 100;
			if (epicUnitPackPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			guiBatch.draw(game.getLoader().lazyFetch(161, false, Team.PLAYER), 20, 480 - y - 85);
			guiBatch.draw(game.getLoader().lazyFetch(136, false, Team.PLAYER), 60, 480 - y - 85);
			guiBatch.draw(game.getLoader().lazyFetch(160, false, Team.PLAYER), RIGHT, 480 - y - 85);
			drawText(30, y, "EPIC UNIT PACK");
			drawText(150, y + 60, "90,- USD");
			
			drawText(360, y + 25, "Level 10 Bat Summoner");
			drawText(360, y + 25 + 20, "Level 10 Draconian King");
			drawText(360, y + 25 + 40, "Level 10 Ranger");

			// summoning scroll
			y = 100 + cnt++ * 100;
			if (summScrollPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			guiBatch.draw(game.getLoader().lazyFetch(3), 80, 480 - y - 65);
			drawText(30, y, "SUMMONING SCROLL");
			drawText(150, y + 60, "5,- USD");

			drawText(360, y + 25, "Contains a single Summoning Scroll");
		}
		
		// cnt is still 0 when page 1 did not run, so page 2's rows also start at y=100.
		if (page == 2) {
			// Gold Chest
			y = 100 + cnt++ * 100;
			if (goldChestPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			guiBatch.draw(game.getLoader().lazyFetch(57), 65, 480 - y - 80);
			drawText(30, y, "GOLD CHEST");
			drawText(150, y + 60, "25,- USD");

			drawText(360, y + 25, "Purchase this to receive a Gold Chest with a guaranteed epic item.");

			// Rare unit pack
			y = 100 + cnt++ * 100;
			if (rareUnitPackPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			
			// Healing Potion
			y = 100 + cnt++ * 100;
			if (healingPotPackPurchased) {
				guiBatch.draw(game.getLoader().lazyFetch(177), 275, 480 - y - 55);
			}
			// Two staggered rows of three potions. The second row is shifted 15 right and 10 down,
			// which gives x 60, 75, 90 and then 75, 90, 105.
			for(int i = 0; i<3; i++) {
				guiBatch.draw(game.getLoader().lazyFetch(27), i*15+60, 480 - y - 65);
			}
			for(int i = 0; i<3; i++) {
				guiBatch.draw(game.getLoader().lazyFetch(27), i*15+60+15, 480 - y - 65-10);
			}
			drawText(30, y, "HEALING POTION PACK");
			drawText(150, y + 60, "3,- USD");

			drawText(360, y + 25, "Receive six Healing Potions. Each can heal a hero to full health.");

		}

		font.setColor(Color.WHITE);
		retreatButton.render(guiBatch);
		// Only Button children are drawn. Any other control in the list is skipped.
		for (Control c : children) {
			if (c instanceof Button) {
				Button b = (Button) c;
				b.render(guiBatch);
			}
		}
		helpButton.render(guiBatch);
		if (helpDialog != null)
			helpDialog.render(guiBatch);
		renderFrames(infoFrame, parentFrame, promoFrame);

		// The message dialog is drawn after the frames so it appears above them.
		if (dialog != null)
			dialog.render(guiBatch);

		guiBatch.end();
	}

	float alpha = 0;

	/**
	 * Fades the shield's alpha up by deltaTime/2 while the whole second mod 4 is 1, and down while
	 * it is 3, clamped to 0.75 to 1. From 0.75, alpha reaches 1 after 0.5 seconds of the rising
	 * second, then holds. It returns to 0.75 after 0.5 seconds of the falling second.
	 */
	private void glowingShield(SpriteBatch guiBatch, int x, int y, float deltaTime) {
		if ((int) stateTime % 4 == 1) {
			alpha += deltaTime / 2;
		}
		if (((int) stateTime + 2) % 4 == 1) {
			alpha -= deltaTime / 2;
		}
		alpha = Math.min(1, alpha);
		alpha = Math.max(0.75f, alpha);
		guiBatch.setColor(1, 1, 1, alpha);
		TextureRegion frame = game.getLoader().lazyFetch(226);
		guiBatch.draw(frame, x, y);
		// The batch colour is reset so later draws are not faded.
		guiBatch.setColor(1, 1, 1, 1);
	}

	private void drawText(int x, int y, String text) {
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}

	/**
	 * Draws the unit at world position (7, 3) as a one-unit square on the world batch.
	 */
	private void renderSelectedUnit(Unit selectedUnit) {
		if (selectedUnit != null) {
			draw(selectedUnit.getTextureRegion(game.getLoader()), 7, 3);
		}
	}

	private void renderFrames(UnitInfoFrame infoFrame, ParentZoneFrame parentFrame, PromoFrame promoFrame) {
		infoFrame.render(guiBatch);
		parentFrame.render(guiBatch);
		promoFrame.render(guiBatch);
	}

	/**
	 * Writes each occupied slot's level in a 4x4 formation, at 64 pixels per tile and lowered by
	 * 24. A unit at (2, 3) prints at (128, 168).
	 */
	private void renderUnitLevels(Squad squad) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					if (squad.getFormation()[i][j] != null) {
						int x = (int) (squad.getFormation()[i][j].getPos().x * 64);
						int y = (int) (squad.getFormation()[i][j].getPos().y * 64);
						y -= 24;
						
						font.draw(guiBatch, ""+squad.getFormation()[i][j].getLevel(), x, y);
					}
				}
			}
		}
	}

	private void renderBackground(Unit selectedUnit) {
		guiBatch.draw(game.getLoader().lazyFetch(145), 0, 0);
	}

	private void draw(TextureRegion textureRegion, float x, float y) {
		// Every world draw is one unit wide and one unit high.
		batch.draw(textureRegion, x, y, 1, 1);
	}

	/**
	 * Places the store's units left to right at world x 2, 3, 4 and so on, all at y 5.
	 */
	private void renderUnits(Settlement store) {
		int cnt = 0;
		for (Unit unit : store.getAssignedUnits()) {
			TextureRegion textureRegion = unit.getTextureRegion(game.getLoader());
			draw(textureRegion, cnt++ + 2, 5);
		}
	}

	public void dispose() {
		batch.dispose();
	}

}
