/*
 * Draws the alchemist lab screen: after the inherited pass it updates each unit assigned to the
 * mine settlement, then draws every GUI element into guiBatch inside a single begin and end, with
 * later draws layered over earlier ones. The assigned units come first, with the selected unit
 * marked only while dragging, followed by text scaled by screenWidth / 800, item buttons with
 * stack counts, the crafting, inventory and info frames, the buttons, a countdown to the lab's
 * next crafted item, the dialogs, the dragged item under the cursor and, last, the tooltips.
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
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.CraftingFrame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.ItemButton;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.Item;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.Date;
import java.util.LinkedList;

public class AlchemistRenderer extends SCRenderer {
	public static final int TILE_SIZE_X = 32;
	public static final int TILE_SIZE_Y = 32;
	TextureRegion tile;
	TextureRegion wallW;
	TextureRegion wallE;
	TextureRegion wallN;
	TextureRegion wallsTexture;
	TextureRegion wallSW;
	TextureRegion wallSE;
	TextureRegion wallNW;
	TextureRegion wallNE;
	TextureRegion dungeonWall;
	TextureRegion dungeonFloor;
	TextureRegion statue;
	TextureRegion column;
	TextureRegion window;
	TextureRegion markedFloor;
	TextureRegion darkness;
	TextureRegion woodDoor;
	TextureRegion door;
	TextureRegion woodW;
	TextureRegion woodE;
	TextureRegion woodSW;
	TextureRegion woodSE;
	TextureRegion woodNW;
	TextureRegion woodNE;
	TextureRegion wood;
	TextureRegion woodN;
	TextureRegion woodColumn;
	TextureRegion mineFloor;
	TextureRegion railW;
	TextureRegion railE;
	TextureRegion rail;
	int[][] blocks;

	float stateTime = 0;
	Vector3 lerpTarget = new Vector3();
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true,
			0);
	Dungeon map;
    private BitmapFont font;

    public AlchemistRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;
		cam = new OrthographicCamera();
		// Same camera setup as the adventure screen: 12.5 by 7.5 world units centred on (7, 5).
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7f, 5f, 0);
		batch.dispose();
		batch = new SpriteBatch();
		guiBatch.dispose();
		guiBatch = new SpriteBatch();

        font = new BitmapFont();
        font.setColor(Color.WHITE);
	}

	public void render(float deltaTime, Squad squad, Settlement mine, Unit selectedUnit, SelectUnitFrame selectUnitFrame, Button retreatButton, UnitInfoFrame infoFrame, Button recallButton, boolean dragging, Pos mousePos, Button helpButton, DialogFrame helpDialog, LinkedList<Control> children, DialogFrame dialog, InventoryFrame invFrame, Item draggedItem, Button clearButton, Button inventoryButton, Settlement lab, int craftingPower, CraftingFrame craftingFrame, Button recipesButton) {
        super.render(batch, deltaTime);

        // Units are updated with this frame's deltaTime before anything is drawn, so their
        // textures match the current state.
        for (Unit unit : mine.getAssignedUnits()) {
            unit.update(deltaTime, true);
        }

		Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += deltaTime;

		guiBatch.begin();
	    renderBackground(390);

		// The deployment area appears only while a unit is dragged, and selectedUnit is handed to
		// renderUnits only then; otherwise null is passed so no unit is marked.
		if (dragging) {
			renderDeploymentArea(guiBatch, dragging, selectedUnit);
		}
		if (dragging) {
			renderUnits(guiBatch, mine.getAssignedUnits(), selectedUnit);
		} else {
			renderUnits(guiBatch, mine.getAssignedUnits(), null);
		}

        // Integer scale factor: a width of 1600 gives 2, placing the text at screenHeight - 200,
        // while any width below 800 gives 0 and puts it at screenHeight.
        int size = screenWidth/800;

		drawText(100, (screenHeight- 100*size), "Crafting power: "+craftingPower);

		font.setColor(new Color(255f, 255f, 255f, 255f));
        font.draw(guiBatch, "Alchemist Lab", 30, screenHeight-8);

		renderFrames(selectUnitFrame);

        for (Control c : children) {
            if (c instanceof ItemButton) {
                ItemButton ib = (ItemButton) c;
                ib.render(guiBatch);
                // A count is drawn whenever the quantity is not exactly 1, including 0; it sits 35
                // pixels right of the button and is mirrored against the screen height.
                if (ib.getItem() != null && ib.getItem().getQuantity() != 1) {
                    RenderUtils.renderText(guiBatch, font, "" + ib.getItem().getQuantity(),
                            ib.getButton().getRect().x + 35, Helper.getScreenHeight() - 45 - ib.getButton().getRect().y, Color.BLACK, false);
                }
            }
        }

            // The crafting, inventory and info frames and the buttons are used without null
            // checks, so callers must always supply them.
            craftingFrame.render(guiBatch);

		invFrame.render(guiBatch);
		infoFrame.render(guiBatch);
		retreatButton.render(guiBatch);
        recallButton.render(guiBatch);
		clearButton.render(guiBatch);
		inventoryButton.render(guiBatch);
		recipesButton.render(guiBatch);

        // The dragged unit is drawn after the frames and buttons so it stays on top of them at the
        // mouse position.
        if (selectedUnit!=null && dragging) {
			drawSelectedUnit(guiBatch, selectedUnit, mousePos);
		}

		if (lab.getRefreshAt()!=null) {
			// Milliseconds until refreshAt, for example 90000 for a refresh a minute and a half
			// away; the value becomes negative once refreshAt has passed, and the line is still
			// drawn for as long as refreshAt is set.
			long timeRemaining = lab.getRefreshAt().getTime() - (new Date()).getTime();
			drawText(444, (screenHeight- 100*size), "Crafted item ready in: "+ Helper.formatTime(timeRemaining, false));
		}

        helpButton.render(guiBatch);
        if (helpDialog != null) {
            helpDialog.render(guiBatch);
        }

        if (dialog != null) {
            dialog.render(guiBatch);
        }

		// The dragged item is drawn near the end so it covers frames and dialogs; its y is
		// mirrored against screenHeight like the item counts.
		if (draggedItem != null) {
			Item.drawItem(guiBatch, game.getLoader(), draggedItem.getType(), mousePos.getRoundedX(), screenHeight - mousePos.getRoundedY());
		}

		// Tooltips are drawn last so nothing covers them.
		renderToolTips(children, guiBatch);

		guiBatch.end();
	}

    private void drawText(int x, int y, String text) {
        RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
    }


	private void renderFrames(SelectUnitFrame selectUnitFrame) {

        selectUnitFrame.render(guiBatch);
    }

	/**
	 * Walks the 4 by 4 formation and writes each unit's level. x comes from the column index i,
	 * not from the unit's position: a left-team unit at i = 1 gets (1 + 2) * 64 = 192. y comes
	 * from the unit's rounded y: 0 gives (0 + 6) * 64 - 24 = 360.
	 */
	private void renderUnitLevels(Squad squad) {
        if (squad != null) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {

                    Unit unit = squad.getFormation()[i][j];

                    if (squad.getFormation()[i][j] != null) {
                        int x = (i + (unit.getTeam() == Team.RIGHT ? 8 : 2)) * 64 + 0;
                        int y = (unit.getPos().getRoundedY() + 3 + 3) * 64 - 24;
                        font.draw(guiBatch, "" + squad.getFormation()[i][j].getLevel(), x, y);
                    }
                }
            }
        }
    }

    private void draw(TextureRegion textureRegion, float x, float y) {
		batch.draw(textureRegion, x, y, 1, 1);
	}

	/**
	 * tile.getTexture().dispose() frees the whole texture behind the region, so any other region
	 * cut from the same texture can no longer be drawn after this.
	 */
	public void dispose() {
		batch.dispose();
		renderer.dispose();
		font.dispose();
		if (tile != null) {
			tile.getTexture().dispose();
		}
	}

	private void renderUnit(SpriteBatch batch, Unit unit, float y) {
		unit.getState();
		TextureRegion frame = unit.getTextureRegion(game.getLoader());

		// Right-team units go in column 8 and all others in column 3; the row is the rounded y
		// plus 3, and the texture is drawn as a one-unit square.
		int x = (unit.getTeam() == Team.RIGHT ? 8 : 3);

		batch.draw(frame, x, unit.getPos().getRoundedY() + 3, 1, 1);
	}
}
