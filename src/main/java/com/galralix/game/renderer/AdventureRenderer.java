/*
 * Draws the dungeon adventure screen each frame: the inherited SCRenderer pass, the selected
 * unit's portrait in camera space, then a screen-space overlay with status text, buttons, frames,
 * dialogs and tooltips. render alternates between two SpriteBatches, batch for camera-space
 * drawing and guiBatch for screen-pixel drawing, and each begin is closed by end before the other
 * batch begins. Player, Adventure and StepDetector values are read from their singletons on every
 * call, so the overlay shows current values without caching them.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.StepDetector;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.gui.AdventureFrame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.units.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class AdventureRenderer extends SCRenderer {
	public static final int TILE_SIZE_X = 32;
	public static final int TILE_SIZE_Y = 32;
	TextureRegion dungeonWall;
	TextureRegion dungeonFloor;
	TextureRegion statue;
	TextureRegion column;
	TextureRegion window;
	TextureRegion markedFloor;
	TextureRegion scrollMarker;
	TextureRegion door;

	TextureRegion keyTR;
	TextureRegion flameSwordTR;
	TextureRegion potionOfPowerTR;
	TextureRegion scrollTR;
	int[][] blocks;

	float stateTime = 0;
	Vector3 lerpTarget = new Vector3();
	private static final boolean NO_SHADOW = false;
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true,
			0);
	TextureRegion frameBackground;
	Dungeon map;
	private WarMageGame game;
	private BitmapFont font;
	private GlyphLayout layout;

	public AdventureRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;
		this.game = game;
		cam = new OrthographicCamera();

		// The camera sees 12.5 by 7.5 world units, and draw renders each region as a one-unit
		// square, so positions such as (1, 1.37) are in those units; the camera centre is set to
		// (7, 5).
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7f, 5f, 0);
		createAnimations();
		// The field batch is disposed before it is reassigned, so its GPU resources are released
		// rather than left behind by the overwrite.
		batch.dispose();
		batch = new SpriteBatch();
		guiBatch.dispose();
		guiBatch = new SpriteBatch();

		font = new BitmapFont();

        font.setColor(Color.WHITE);
		layout = new GlyphLayout();
	}

	/**
	 * Called from both the constructor and resume, so the regions are fetched again from the
	 * loader whenever the game resumes.
	 */
	public void createAnimations() {
		scrollMarker = game.getLoader().lazyFetch(7);
		frameBackground = game.getLoader().lazyFetch(6);
	}

	public void render(float deltaTime, boolean showLoot, Unit selectedUnit, SelectUnitFrame selectUnitFrame, LinkedList<Button> buttons, int logScrollOffset, InventoryFrame invFrame, DialogFrame dialog, Button helpButton, DialogFrame helpDialog, AdventureFrame advFrame, LinkedList<Control> children) {
		// super.render draws into batch while it is already begun, so the begin and end calls
		// around it must stay in place.
		batch.begin();
		super.render(batch, deltaTime);

		batch.end();
		// Blending is switched on before the overlay so that alpha in the background and text is
		// honoured.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += deltaTime;
		guiBatch.begin();

		renderBackground(150);
		guiBatch.end();
		batch.begin();
		renderUnits(Player.getInstance().getUnits(), selectedUnit);
		batch.end();
		guiBatch.begin();

		font.setColor(new Color(1f, 1f, 1f, 1f));

		drawText(15, 5, "Dungeon");
        drawText(150, 5, "Scrolls: "+Player.getInstance().getSummoningScrolls());
		drawText(250, 5, "Gold: "+Player.getInstance().getGold());

		Adventure adv = Player.getInstance().getAdventure();
		if (adv != null && adv.isStarted()) {
			// Offsets the status row for wider screens using integer division: a width of 800
			// gives (1 - 1) * 200 = 0, 1600 gives 200, 1000 still gives 0, and any width below 800
			// gives -200.
			int xOffset = ((Helper.getScreenWidth() / 800) - 1) * 200;

			if (adv.getStartDate() != null) {

				Date startDate = adv.getStartDate();
				// The millisecond difference is cast to int, which holds at most 2^31 - 1 ms,
				// about 24.8 days.
				int millisElapsed = (int) ((new Date()).getTime() - startDate.getTime());
				RenderUtils.renderText(guiBatch, font, "Elapsed time: " + Helper.formatMillis(millisElapsed), 650 + xOffset, screenHeight - 90, RenderUtils.WHITE);
			}
			String eventsText = "Events: " + adv.getLog().size();
			RenderUtils.renderText(guiBatch, font, eventsText,
					240 + xOffset, screenHeight - 90 + 0, RenderUtils.WHITE);

			if (adv.getAdventurer()!=null){
				String text = "HP: " + adv.getAdventurer().getHp() + "/" + adv.getAdventurer().getMaxHp();
				RenderUtils.renderText(guiBatch, font, text,
						90 + xOffset, screenHeight - 55, RenderUtils.WHITE);
			}

			int steps = StepDetector.getInstance().getStepCount();
			RenderUtils.renderText(guiBatch, font, "Step count: " + steps,
					500 + xOffset, screenHeight - 90, RenderUtils.WHITE);

            int gold = adv.getGoldCollected();
			RenderUtils.renderText(guiBatch, font, "Gold found: " + gold,
                    350 + xOffset, screenHeight - 90, RenderUtils.WHITE);
		}

		// Draw order sets the layering: buttons first, then the unit frame, adventure frame,
		// inventory, dialog, help button, help dialog and finally tooltips on top of everything.
		for (Button button : buttons) {
			button.render(guiBatch);
		}

        renderFrames(selectUnitFrame);
		if (adv != null) {
			adv.isStarted();
		}
		if (advFrame != null && advFrame.isEnabled()) {
			advFrame.render(guiBatch);
		}
		if (invFrame != null) {
			invFrame.render(guiBatch);
		}
		if (dialog != null) {
			dialog.render(guiBatch);
		}

		// helpButton and selectUnitFrame are used without null checks, so callers must always pass
		// them.
		helpButton.render(guiBatch);
		if (helpDialog != null) {
			helpDialog.render(guiBatch);
		}

		renderToolTips(children, guiBatch);

		guiBatch.end();

	}


    private void renderFrames(SelectUnitFrame selectUnitFrame) {

        selectUnitFrame.render(guiBatch);
    }

	/**
	 * Draws the region as a 1 by 1 world-unit square, whatever its pixel size.
	 */
	private void draw(TextureRegion textureRegion, float x, float y) {
		batch.draw(textureRegion, x, y, 1, 1);
	}

	/**
	 * Draws only the selected unit: region 11 as a backdrop at (1, 1.37), then the unit's texture
	 * offset by (0.05, 0.08) on top of it; nothing is drawn when selectedUnit is null.
	 */
	private void renderUnits(ArrayList<Unit> myUnits, Unit selectedUnit) {
		if (selectedUnit != null) {
		draw(game.getLoader().lazyFetch(11), 1f, 1.37f);
		draw(selectedUnit.getTextureRegion(game.getLoader()), 1f+0.05f, 1.37f+0.08f);}
	}


	public void dispose() {
		batch.dispose();
		renderer.dispose();
		font.dispose();
	}

	public OrthographicCamera getCam(){
		return cam;
	}

	public void setCam(OrthographicCamera cam) {
		this.cam = cam;
	}

	public void resume(Loader loader) {
		createAnimations();
	}
	/**
	 * Draws white text into guiBatch at screen-pixel coordinates, so it must be called between
	 * guiBatch.begin and end.
	 */
	private void drawText(int x, int y, String text) {
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}
}
