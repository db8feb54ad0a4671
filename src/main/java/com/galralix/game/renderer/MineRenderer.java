/*
 * Draws the gold-mine screen for one Mine. Each frame, render updates the mine's assigned units
 * and then draws in three passes. The first GUI pass draws the background, the deployment overlay
 * while a unit is dragged, and the units. The world batch then draws the crate stack, whose size
 * follows the mine's gold. The second GUI pass draws the labels, frames, buttons, the dragged
 * unit, the help dialog and the tooltips. Both sprite batches and the font belong to this
 * renderer, and dispose releases them.
 */
package com.galralix.game.renderer;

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
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;

import java.util.LinkedList;

public class MineRenderer extends SCRenderer {

    public static final int TILE_SIZE_X = 32;
    public static final int TILE_SIZE_Y = 32;

    int[][] blocks;

    /**
     * The 5460-sprite batch built here lasts only until the constructor replaces it with a
     * default-size batch.
     */
    SpriteBatch batch = new SpriteBatch(5460);
    ImmediateModeRenderer20 renderer;
    float stateTime;

    TextureRegion tile;
    TextureRegion wallsTexture;
    TextureRegion wood;
    TextureRegion wallNE;
    TextureRegion wallSE;
    TextureRegion wallSW;
    TextureRegion wallNW;
    TextureRegion wallN;
    TextureRegion wallE;
    TextureRegion wallW;
    TextureRegion woodNE;
    TextureRegion woodSE;
    TextureRegion woodSW;
    TextureRegion woodNW;
    TextureRegion woodN;
    TextureRegion woodE;
    TextureRegion woodW;
    TextureRegion column;
    TextureRegion woodColumn;
    TextureRegion window;
    TextureRegion dungeonWall;
    TextureRegion dungeonFloor;
    TextureRegion door;
    TextureRegion woodDoor;
    TextureRegion mineFloor;
    TextureRegion markedFloor;
    TextureRegion rail;
    TextureRegion railW;
    TextureRegion railE;
    TextureRegion goldCrate;
    TextureRegion dirtCrate;

    Dungeon map;

    TextureRegion statue;
    TextureRegion darkness;

    Vector3 lerpTarget;

	private BitmapFont font;

    public MineRenderer(Dungeon map, WarMageGame game) {
    	super(game);
        this.map = map;
        lerpTarget = new Vector3();
        // initialize the camera used to follow the player
        cam = new OrthographicCamera();
        // our game is 12.5 meters wide
        viewport = new FitViewport(12.5f, 7.5f, cam);
        viewport.apply();
        cam.position.set(7f, 5f, 0);
        createAnimations();
        renderer = new ImmediateModeRenderer20(false, true, 0);
        // Each batch is disposed before its field is reassigned, so the GL resources of the
        // replaced batch are released.
        batch.dispose();
        batch = new SpriteBatch();
        guiBatch.dispose();
        guiBatch = new SpriteBatch();
        font = new BitmapFont();
        font.setColor(Color.WHITE);
    }

    public void createAnimations() {
        TextureRegion mineTexture = game.getLoader().lazyFetch(154);
        // split() cuts the sheet into 32 px cells indexed [row][column], so both crates come
        // from column 11, rows 7 and 8.
        goldCrate = new TextureRegion(mineTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[7][11];
        dirtCrate = new TextureRegion(mineTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[8][11];
    }

	/**
	 * Callers pass the whole screen state each frame. The method draws it in a fixed order, GUI
	 * batch, then world batch, then GUI batch again, so each later pass paints over the earlier
	 * ones. Squad, collectButton, otherMine and the unit-info frame are only drawn or ignored
	 * here. No input is handled.
	 */
	public void render(float delta, Squad squad, Mine mine, Unit selectedUnit
			, SelectUnitFrame selectUnitFrame,
			Button retreatButton,
			Button collectButton, UnitInfoFrame infoFrame, Button recallButton,
			boolean dragging, Pos mousePos, Button helpButton,
			DialogFrame helpDialog, Button lootButton, InventoryFrame invFrame, Mine otherMine,
			LinkedList<Control> children) {
    	super.render(batch, delta);
    	
		// Units advance by delta before anything is drawn, so the sprites below show this frame's
		// state.
		for (Unit unit : mine.getAssignedUnits()) {
			unit.update(delta, true);
		}
		
        Gdx.gl.glEnable(GL20.GL_BLEND);
        stateTime += delta;
  
		guiBatch.begin();
        // draw the background
        renderBackground(151);
        if (dragging) {
        	renderDeploymentArea(guiBatch, dragging, selectedUnit);
        }
        
        
        // The selected unit is passed to renderUnits only during a drag. Otherwise null goes in,
        // so no unit is singled out.
        if (dragging) {
        	renderUnits(guiBatch, mine.getAssignedUnits(), selectedUnit);
	        } else {
	        	renderUnits(guiBatch, mine.getAssignedUnits(), null);
	        }
        
        
        guiBatch.end();
        
        
        // The GUI batch is ended first because only one SpriteBatch should be between begin and
        // end at a time.
        batch.begin();
        
        renderCrates(mine);
        
        batch.end();
        
        guiBatch.begin();

        font.setColor(new Color(255, 255, 255, 255));

        font.draw(guiBatch, "Gold mine", 30, screenHeight - 8);
        font.draw(guiBatch, "Gold: " + Player.getInstance().getGold(), 350, screenHeight - 8);
        font.draw(guiBatch, "Gold in this mine: " + mine.getGold(), 478, screenHeight - 8);

        renderFrames(selectUnitFrame);
            
        infoFrame.render(guiBatch);
        
        if (invFrame != null)
        	invFrame.render(guiBatch);

        retreatButton.render(guiBatch);
        collectButton.render(guiBatch);
        recallButton.render(guiBatch);
        lootButton.render(guiBatch);
        
        if (selectedUnit != null && dragging) {
        	drawSelectedUnit(guiBatch, selectedUnit, mousePos);
        }

		if (mine != null
				&& (invFrame == null || invFrame.isEnabled() == false)) {
			font.draw(guiBatch,
					"Mining efficiency: " + mine.getEfficiency(),
					150, 90);
		}

        helpButton.render(guiBatch);
        
        if (helpDialog != null) {
        	helpDialog.render(guiBatch);
        }



		// Tooltips are drawn last in the GUI pass, so they cover the frames, buttons and help
		// dialog.
		renderToolTips(children, guiBatch);
        
        guiBatch.end();
	}

	private void renderFrames(SelectUnitFrame selectUnitFrame) {

        selectUnitFrame.render(guiBatch);
	}

	/**
	 * Level labels sit on a 64-pixel grid. For example, left-team unit i=1 with rounded Y 0 gives
	 * x = (1+2)*64 = 192 and y = (0+6)*64-24 = 360. A RIGHT-team unit is shifted six columns
	 * further right.
	 */
	private void renderUnitLevels(Squad squad) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					Unit unit = squad.getFormation()[i][j];
					if (squad.getFormation()[i][j] != null) {
						int x = (i + (unit.getTeam() == Team.RIGHT ? 8 : 2)) * 64;
						int y = (unit.getPos().getRoundedY() + 3 + 3) * 64 - 24;

						font.draw(guiBatch, "" + squad.getFormation()[i][j].getLevel(), x, y);
					}
				}
			}			
		}
	}

	/**
	 * One dirt crate is always drawn at (2, 4). Gold crates then fill rows from yGold 4 downward,
	 * one crate per full 25 gold and at most 8 crates per row, since each row counts at most 200
	 * gold. Crates are half a unit wide, so x steps 6, 6.5, 7 and so on. Example: 120 gold gives
	 * min(120,200)/25 = 4 crates at y = 2.4+4/2 = 4.4, leaving 20 gold, which stops the loop.
	 */
	private void renderCrates(Settlement mine) {
		
		batch.draw(dirtCrate, 2, 4, 0.5f, 0.5f);
		
		final int SPOTS_IN_ROW = 200;
		int xGold = 6;
		
		int gold = mine.getGold();
		
		final int CRATE_CAPACITY = 25;

		int yGold;
		// The yGold > 1 bound allows only rows 4, 3 and 2, so at most 24 crates show. With 500
		// gold, the rows hold 8, 8 and 4 crates, and the loop then ends with yGold at 1.
		for (yGold = 4; gold >= CRATE_CAPACITY && yGold > 1; yGold--) {

	        int goldInThisRow = Math.min(gold, SPOTS_IN_ROW);
			// The crate count is fixed from goldInThisRow before the inner loop, so subtracting
			// from gold inside the loop does not shorten the row.
			for (int i = 0; i < (goldInThisRow / CRATE_CAPACITY); i++) {
				batch.draw(goldCrate, xGold + i / 2f, 2.4f + yGold / 2f, 0.5f, 0.5f);
				gold -= CRATE_CAPACITY;
			}		

		}
		
	}

	private void renderBackground(Unit selectedUnit, Settlement mine) {
        guiBatch.draw(game.getLoader().lazyFetch(146), 0, 0);
    }

    private void draw(TextureRegion textureRegion, float x, float y) {
        batch.draw(textureRegion, x, y, 1, 1);
    }

    /**
     * Releases the two batches, the font and the immediate-mode renderer that this instance
     * created or replaced.
     */
    public void dispose() {
        batch.dispose();
        guiBatch.dispose();
        font.dispose();
        renderer.dispose();
        // tile is never loaded by this renderer
        if (tile != null) {
            tile.getTexture().dispose();
        }
    }

    /**
     * Units are placed by team column, 8 for RIGHT and 3 otherwise, and three rows above their
     * rounded Y position, one unit square each.
     */
    private void renderUnit(SpriteBatch batch, Unit unit, float y) {
        unit.getState();
        TextureRegion frame = unit.getTextureRegion(game.getLoader());
        int x = unit.getTeam() == Team.RIGHT ? 8 : 3;
        batch.draw(frame, x, unit.getPos().getRoundedY() + 3, 1, 1);
    }

}
