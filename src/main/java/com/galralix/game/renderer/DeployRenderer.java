/*
 * Draws the pre-battle deployment screen each frame: a background, then both squads' 4x4
 * formations and the dungeon's arrows in world units, then weather, health bars, labels, dialogs,
 * frames and the dragged unit's icon in screen pixels. The render method switches between the
 * superclass's guiBatch and its own world batch, opening and closing each so that only one is
 * active at a time. Player units occupy columns 1–4 and enemy units columns 8–11, both on rows
 * 3–6, and unit sprites and level numbers share this mapping.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Arrow;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.EditorFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.LinkedList;

public class DeployRenderer extends SCRenderer {
	
	/**
	 * Pixel size scales with screen width against a base of 800, using integer division; at width
	 * 1600 it is 1600*32/800 = 64. Both sizes use the width, so tiles stay square.
	 */
	final public static int TILE_SIZE_X = Helper.getScreenWidth() * 32 / 800;
	final public static int TILE_SIZE_Y = Helper.getScreenWidth() * 32 / 800;

	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);			
	ShapeRenderer srenderer = new ShapeRenderer();
	float stateTime = 0;
	Vector3 lerpTarget = new Vector3();
	Dungeon map;	
	private BitmapFont font;
	Weather weather;

	public DeployRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;
		cam = new OrthographicCamera();
				
		// One world unit is one tile, so the view is 12.5 by 7.5 tiles, centred on (7, 5) below.
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7f, 5f, 0);
		
		createAnimations(game.getLoader());
		
		batch.dispose();
		batch = new SpriteBatch();
		font = new BitmapFont();
		font.setColor(Color.WHITE);
		weather = new Weather(game);
	}
	
	private void createAnimations(Loader loader) {
		int tileSizeX = TILE_SIZE_X;
		int tileSizeY = TILE_SIZE_Y;	
	}

	/**
	 * The draw order sets the layering, so later draws cover earlier ones. The frames, infoFrame
	 * and children are dereferenced without null checks, so they must be non-null. mousePos is
	 * read only when a selected unit is being dragged.
	 */
	public void render(float deltaTime, Squad squad, Squad enemySquad, Unit selectedUnit, SelectUnitFrame selectUnitFrame, 
			UnitInfoFrame infoFrame, boolean dragging, Pos mousePos, Settlement watchTower, int backgroundImage, 
			DialogFrame dialog, DialogFrame helpDialog, LinkedList<Control> children, EditorFrame editor, SelectUnitFrame mercUnitFrame) {
		super.render(batch, deltaTime);
		Gdx.gl.glEnable(GL20.GL_BLEND);
					
		// The accumulated time is what the weather animation receives.
		stateTime += deltaTime;			
		
		guiBatch.begin(); 		
				
		renderBackground(backgroundImage);
		
		guiBatch.end();  
		
		batch.begin(); 
		
		if (squad != null) {
			renderDeploymentArea(dragging, selectedUnit, backgroundImage);
		}
		// While dragging, the held unit is skipped in its formation slot, so it appears only under
		// the cursor.
		if (dragging) {			
			renderUnits(squad, selectedUnit);		
		} else {
			renderUnits(squad); 
		}
		if (selectedUnit == null) {			
			renderUnits(enemySquad);
		} else {
			renderUnits(enemySquad);
		}
		
		renderBallistas(squad, backgroundImage);
		renderArrows();

		batch.end();
		
		guiBatch.begin();
		
		weather.render(guiBatch, stateTime, deltaTime);
		
		// The flag is passed negated, so renderUnitBars receives false.
		boolean flipped_y = true;
		
		if (squad != null && !dragging) {
			Helper.renderUnitBars(game.getLoader(), guiBatch, cam, squad, !flipped_y);			
		}
		if (enemySquad != null && !dragging) {
			Helper.renderUnitBars(game.getLoader(), guiBatch, cam, enemySquad, !flipped_y);   
			
			if (Config.isDevMode()) {
				RenderUtils.renderText(guiBatch, font, "Enemy team: " + enemySquad.getTeam().toString(), 15, 30, Color.WHITE);
				RenderUtils.renderText(guiBatch, font, "Moves: " + enemySquad.getMoves(), 15, 60, Color.WHITE);
				if (enemySquad.getMoveRestoredAt() != null) {
					RenderUtils.renderText(guiBatch, font, "Restored at: " + enemySquad.getMoveRestoredAt().toString(), 15, 90, Color.WHITE);
				}
			}
		}
		
		// 180 is the watchtower background
		if (backgroundImage == 180 && watchTower != null) {
			RenderUtils.renderText(guiBatch, font, "Ammo: " + watchTower.getAmmo(), 215, 5, Color.WHITE);
		}
				
		// A watchtower takes priority for the title, then the player's squad, and otherwise the
		// enemy label is shown.
		if (watchTower != null) {
			RenderUtils.renderText(guiBatch, font, "Watchtower guard squad", 15, 5, Color.WHITE);
		} else if (squad != null) {
			RenderUtils.renderText(guiBatch, font, "Battle Deployment", 15, 5, Color.WHITE);
		} else {
			RenderUtils.renderText(guiBatch, font, "Enemy Team", 15, 5, Color.WHITE);
		}	
		
		if (dragging) {			
			renderUnitLevels(squad, selectedUnit);		
		} else {
			renderUnitLevels(squad); 
		}
		if (selectedUnit == null) {			
			renderUnitLevels(enemySquad);
		} else {
			renderUnitLevels(enemySquad);
		}
		
		if (dialog != null) {
			dialog.render(guiBatch);
		}
		
		for (Control control: children) {
			if (control instanceof Button) {
				((Button)control).render(guiBatch);
			}
		}		
		
		renderFrames(selectUnitFrame, editor, mercUnitFrame);
		
		infoFrame.render(guiBatch);

		// The help panel goes over the unit strip and the buttons.
		if (helpDialog != null) {
			helpDialog.render(guiBatch);
		}

		renderToolTips(children, guiBatch);
		
		// The icon is centred on the cursor, and y is flipped because the mouse origin is at the
		// top. For example, at width 800, height 480 and mouse (400, 300), it is drawn at x =
		// 400-36 = 364 and y = 480-300-36 = 144. On Android it is raised a further 100 pixels.
		if (selectedUnit != null && dragging) {
			int size = 72;
			if (Helper.getScreenWidth() == 1600) {
				size = 144; 
			}
			int yOff = 0;
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				yOff += 100;
			}
			guiBatch.draw(selectedUnit.getTextureRegion(game.getLoader()), mousePos.getX() - size / 2, Helper.getScreenHeight() - mousePos.getY() - size / 2 + yOff, size, size);
		}
		
		guiBatch.end();
	}

	private void renderBallistas(Squad squad, int backgroundImage) {
		if (backgroundImage == 180) {
			// Three copies of one region are stacked in column 4, rows 3–5, only on the watchtower
			// background.
			draw(game.getLoader().lazyFetch(182), 4, 5);
			draw(game.getLoader().lazyFetch(182), 4, 4);
			draw(game.getLoader().lazyFetch(182), 4, 3);
		}
	}

	private void renderArrows() {
		for (int i = 0; i < map.getArrows().size; i++) {
			Arrow arrow = map.getArrows().get(i);
			// Each arrow is shifted by (8.2, 3.05) into the grid, then rotated by its angle about
			// its centre (origin 0.5, 0.5) and scaled to 0.6 of a tile.
			batch.draw(game.getLoader().lazyFetch(181) , arrow.getPos().x +1.2f + 7, arrow.getPos().y + 0.05f + 3, 0.5f, 0.5f, 1, 1, .6f, .6f, arrow.angle);
		}
	}

	private void renderSelectedUnit(Unit selectedUnit) {
		if (selectedUnit != null) {
			draw (selectedUnit.getTextureRegion(game.getLoader()), 7, 5);
		}
	}
	
	private void renderFrames(SelectUnitFrame selectUnitFrame, EditorFrame editor, SelectUnitFrame mercUnitFrame) {
		
		selectUnitFrame.render(guiBatch);
		mercUnitFrame.render(guiBatch);
		editor.render(guiBatch);		
	}	
	
	private void renderUnitLevels(Squad squad) {
		renderUnitLevels(squad, null);
	}
	
	/**
	 * Levels are drawn in guiBatch pixels, two tile sizes per slot. At width 800, a player's slot
	 * i=0, j=0 gives x = 64 and y = 64*3-24 = 168, and an enemy's i=0 gives x = 512.
	 */
	private void renderUnitLevels(Squad squad, Unit excludedUnit) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {   
					Unit unit = squad.getFormation()[i][j];
					// Empty slots are skipped. A unit is shown if it is alive or if isTeamLeft is
					// true.
					if (unit != null && unit != excludedUnit && (unit.isAlive() || unit.isTeamLeft())) {
						int teamOffset = unit.getTeam().isEnemy() ? 8 : 1;
						int x = TILE_SIZE_X * 2 * (i + teamOffset) + 0;
						int y = TILE_SIZE_Y * 2 * (j + 3) - 24;
						font.draw(guiBatch, "" + squad.getFormation()[i][j].getLevel(), x, y);
					}
				}
			}
		}
	}
	
	private void renderDeploymentArea(boolean dragging, Unit selectedUnit, int backgroundImage) {
		if (dragging) {
			// This gives a 40% alpha tint. The colour is reset to opaque afterwards so that
			// sprites drawn later are not faded.
			batch.setColor(new Color(1f, 1f, 1f, .4f));
			int xMin, xMax;
			// xMax is exclusive, so the watchtower background highlights only column 3, while
			// other backgrounds highlight columns 1–3. Rows 3–5 are highlighted in both cases.
			if (backgroundImage == 180) {
				xMin = 3;
				xMax = 4;
			} else {
				xMin = 1;
				xMax = 4;
			}
			for (float x = xMin; x < xMax; x++) {
				for (float y = 3; y < 6; y++) {
					draw(game.getLoader().lazyFetch(122), x, y);
				}
			}
			batch.setColor(new Color(1f, 1f, 1f, 1f));
		}
	}	
		
	/**
	 * Every sprite fills exactly one world unit.
	 */
	private void draw(TextureRegion textureRegion, float x, float y) {
		batch.draw(textureRegion, x, y, 1, 1);
	}
	
	private void renderUnits(Squad squad) {
		renderUnits (squad, null);
		
	}
	
	private void renderUnits(Squad squad, Unit excludedUnit) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					Unit unit = squad.getFormation()[i][j];
					if (unit != null && unit != excludedUnit && (unit.isAlive() || unit.isTeamLeft())) {
						// The column offset is 1 for the player and 8 for the enemy, with rows
						// starting at 3, matching renderUnitLevels.
						int x = i + (unit.getTeam().isEnemy() ? 8 : 1);
						int y = j + 3;
						draw(game.getLoader().getTextureRegion(unit.getType(), unit.getTeam(), 
								unit.getFacing()), x, y);
					}
				}
				
			}
		}
	}
	
	/**
	 * Releases the GPU resources this class created itself.
	 */
	public void dispose() {
		batch.dispose();
		font.dispose();
		renderer.dispose();
		srenderer.dispose();
	}

	public Weather getWeather() {
		return weather;
	}
}
