/*
 * Draws a battle-deployment screen showing two squads side by side. Unit sprites, the deployment
 * overlay, weather and arrows go through the world batch. Health bars, level numbers, text,
 * frames, dialogs and buttons go through the GUI batch. Both squads use a 4 by 4 formation grid.
 * The own squad is drawn from column 1 and the enemy from column 8, rows 3 to 6. Pixel positions
 * for level labels are derived from TILE_SIZE_X and TILE_SIZE_Y, which scale with screen width. A
 * Weather instance is created here, advanced with the accumulated stateTime and exposed through
 * getWeather.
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

public class MultiRenderer extends SCRenderer {

    /**
     * Tile sizes scale from 32 px at an 800-pixel-wide screen using integer maths: 1600 gives 64,
     * and 1024 gives 40960/800 = 40. Both sizes use the screen width and are fixed once, when the
     * class loads.
     */
    public static final int TILE_SIZE_X = Helper.getScreenWidth() * 32 / 800;
    public static final int TILE_SIZE_Y = Helper.getScreenWidth() * 32 / 800;

    SpriteBatch batch = new SpriteBatch(5460);

    ImmediateModeRenderer20 renderer;
    ShapeRenderer srenderer = new ShapeRenderer();
    float stateTime;

    Dungeon map;

    Vector3 lerpTarget;

	private BitmapFont font;

	Weather weather;

    public MultiRenderer(Dungeon map, WarMageGame game) {
    	super(game);
        this.map = map;
        lerpTarget = new Vector3();
        // initialize the camera used to follow the player
        cam = new OrthographicCamera();
        // our game is 12.5 meters wide
        viewport = new FitViewport(12.5f, 7.5f, cam);
        viewport.apply();
        cam.position.set(7f, 5f, 0);
        createAnimations(game.getLoader());
        renderer = new ImmediateModeRenderer20(false, true, 0);
        // The field's 5460-sprite batch is disposed before the default-size replacement is
        // assigned, so its GL resources are not left behind.
        batch.dispose();
        batch = new SpriteBatch();
        font = new BitmapFont();
	    font.setColor(Color.WHITE);
	    weather = new Weather(game);
    }

    private void createAnimations(Loader loader) {
        int tileWidth = TILE_SIZE_X;
        int tileHeight = TILE_SIZE_Y;
    }

	/**
	 * Draws the background in its own GUI pass, then world sprites, then all GUI elements.
	 * Controls listed later are drawn over earlier ones.
	 */
	public void render(float delta, Squad squad, Squad squad2, Unit selectedUnit,
			SelectUnitFrame selectUnitFrame,
			UnitInfoFrame infoFrame, boolean dragging, Pos mousePos,
			Settlement watchTower, int backgroundImage,
			DialogFrame dialog, DialogFrame helpDialog,
			LinkedList<Control> children, EditorFrame editor, int gold) {
    	super.render(batch, delta);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        stateTime += delta;
		guiBatch.begin();
        
        // draw the background
        renderBackground(backgroundImage);
        guiBatch.end();
        
        batch.begin();
        // The deployment overlay is considered only when the player's own squad is present. The
        // helper also checks dragging.
        if (squad != null)
        	renderDeploymentArea(dragging, selectedUnit, backgroundImage);
        // Weather receives the running stateTime as well as this frame's delta.
        weather.render(batch, stateTime, delta);

        // While dragging, the selected unit is excluded from its squad's grid, because it is drawn
        // at the mouse instead.
        if (dragging) {
        	renderUnits(squad, selectedUnit);
	        } else {
	        	renderUnits(squad);
	        }
        
        if (selectedUnit == null) {
        	renderUnits(squad2);
        } else {
        	renderUnits(squad2);
        }

        renderArrows();

        batch.end();
        
        guiBatch.begin();
        
        // Health bars are hidden during a drag. Config.isDevMode() also adds the enemy team, its
        // move count and its restore time.
        if (squad != null && !dragging) {
        	Helper.renderUnitBars(game.getLoader(), guiBatch, cam, squad, false);
        }

        if (squad2 != null && !dragging) {
        	Helper.renderUnitBars(game.getLoader(), guiBatch, cam, squad2, false);
        	
        	// display enemy units info if developer mode is on
            if (Config.isDevMode()) { 
                RenderUtils.renderText(guiBatch, font, "Enemy team: "+ squad2.getTeam().toString() , 15, 30, Color.WHITE);
                RenderUtils.renderText(guiBatch, font, "Moves: "+ squad2.getMoves() , 15, 60, Color.WHITE);
                if (squad2.getMoveRestoredAt() != null)
	                RenderUtils.renderText(guiBatch, font, "Restored at: "+ squad2.getMoveRestoredAt().toString() , 15, 90, Color.WHITE);
            }          
        }
        
        String enemyName = WarMageGame.getInstance().getEnemyPlayerName();
        if (enemyName != null)
        	RenderUtils.renderText(guiBatch, font, "Player: "+ enemyName, screenWidth/2 - 50, 120, Color.WHITE);
        RenderUtils.renderText(guiBatch, font, "Gold: " + gold, screenWidth/2 - 50, 140, Color.WHITE);
        
        // The heading shows "Battle Deployment" when the player has a squad and "Enemy Team" when
        // only the enemy squad is shown.
        if (squad != null)
        	RenderUtils.renderText(guiBatch, font, "Battle Deployment", 15, 5, Color.WHITE);
	      else
	    	RenderUtils.renderText(guiBatch, font, "Enemy Team", 15, 5, Color.WHITE);
        
        
        renderFrames(selectUnitFrame, editor);
            
        if (dragging) {
        	renderUnitLevels(squad, selectedUnit);
	        } else {
	        	renderUnitLevels(squad);
	        }
        
        if (selectedUnit == null) {
        	renderUnitLevels(squad2);
        } else {
        	renderUnitLevels(squad2);
        }
        
        if (helpDialog != null) {
        	helpDialog.render(guiBatch);
        }

        // The dragged unit is centred on the mouse. Mouse Y counts down from the top, so it is
        // flipped against the screen height. Example: screen height 480, mouse Y 100, size 72
        // gives y = 480-100-36 = 344, and 444 on Android. Only an exact 1600-pixel width doubles
        // the size to 144.
        if (selectedUnit != null && dragging) {
        	int size = 72;
        	if (Helper.getScreenWidth() == 1600)
        		size = 144;

        	int yOff = 0;
    		if (Gdx.app.getType() == Application.ApplicationType.Android)
    			yOff += 100;

        	guiBatch.draw(selectedUnit.getTextureRegion(game.getLoader()),
        			mousePos.getX() - size/2, Helper.getScreenHeight() - mousePos.getY() - size/2 + yOff
					,size
					, size);
        }



        if (dialog != null) {
        	dialog.render(guiBatch);
        }
        
        infoFrame.render(guiBatch);
                
        // Only the Button entries of children are rendered here, but every child is still passed
        // to renderToolTips.
        for (Control control : children) {
            if (control instanceof Button) {
            	((Button) control).render(guiBatch);
		        }
		}

		renderToolTips(children, guiBatch);
        
        guiBatch.end();

    }

	/**
	 * Only with background 180 are three sprites drawn, at column 4, rows 3 to 5, the same column
	 * where that background's deployment area ends.
	 */
	private void renderBallistas(Squad squad, int backgroundImage) {
        if (backgroundImage == 180) {
        	draw(game.getLoader().lazyFetch(182), 4, 5);
        	draw(game.getLoader().lazyFetch(182), 4, 4);
            draw(game.getLoader().lazyFetch(182), 4, 3);    		
        }
	}

	private void renderArrows() {
        for (int i = 0; i < map.getArrows().size; i++) {
        	Arrow arrow = map.getArrows().get(i);
        	// Each arrow is offset by (8.2, 3.05) into the field, then drawn at 0.6 scale and
        	// rotated by its angle about the centre of its 1 by 1 cell.
        	batch.draw(game.getLoader().lazyFetch(181), arrow.getPos().x + 1.2f + 7, arrow.getPos().y + 0.05f + 3, 0.5f, 0.5f, 1, 1, 0.6f, 0.6f, arrow.angle);
		}
	}

	private void renderSelectedUnit(Unit selectedUnit) {
        if (selectedUnit != null) {
        	draw(selectedUnit.getTextureRegion(game.getLoader()), 7, 5);
        }
	}

	private void renderFrames(SelectUnitFrame selectUnitFrame, EditorFrame editor) {
        selectUnitFrame.render(guiBatch);
        editor.render(guiBatch);
	}

	private void renderUnitLevels(Squad squad) {
		renderUnitLevels(squad, null);
	}
	
	/**
	 * Labels use the same grid as renderUnits: team column 8 for enemies and 1 otherwise, and row
	 * j+3. The grid is scaled by 2*TILE_SIZE, which is 64 px at 800 width, then lowered by 24 px.
	 * Example at 800 width: own unit at i=0, j=0 gives x = 64 and y = 168.
	 */
	private void renderUnitLevels(Squad squad,
			Unit draggedUnit) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					Unit unit = squad.getFormation()[i][j];
					if (unit == null)
						continue;
					// if unit is on the battlefield
					if (unit != draggedUnit && (unit.isAlive() || unit.isTeamLeft())) {
						int teamColumn = unit.getTeam().isEnemy() ? 8 : 1;
						int x = MultiRenderer.TILE_SIZE_X * 2 * (i + teamColumn);
						int y = MultiRenderer.TILE_SIZE_Y * 2 * (j + 3) - 24;
						font.draw(guiBatch, "" + squad.getFormation()[i][j].getLevel(), x, y);
					}
				}
			}			
		}
	}

	/**
	 * Tints the batch to 40% alpha and covers rows 3 to 5. Background 180 gives only column 3, and
	 * any other background gives columns 1 to 3.
	 */
	private void renderDeploymentArea(boolean dragging, Unit selectedUnit,
			int backgroundImage) {
        if(dragging) {
        	batch.setColor(new Color(1, 1, 1, 0.4f));
        	
        	// narrower deployment area on this battlefield background
        	int xMin, xMax;
        	if (backgroundImage == 180) {        		
        		xMin = 3;
        		xMax = 4;
        	} else {
        		xMin = 1;
        		xMax = 4;
        	}
        	for (float x = xMin; x < xMax; x++)
                for (float y = 3; y < 6; y++)
                	draw(game.getLoader().lazyFetch(122), x, y);
            // The tint is reset to opaque white, or the weather, units and arrows drawn next on
            // this batch would also be translucent.
            batch.setColor(new Color(1, 1, 1, 1));
        }
	}

    private void draw(TextureRegion textureRegion, float x, float y) {
        batch.draw(textureRegion, x, y, 1, 1);
    }

    private void renderUnits(Squad squad) {
    	renderUnits(squad, null);
    }
    
    /**
     * Skips empty slots and the dragged unit. A unit is drawn when isAlive() or isTeamLeft() is
     * true, at column i plus 8 for enemies or 1 otherwise, and row j+3. Its sprite is looked up by
     * type, team and facing.
     */
    private void renderUnits(Squad squad,
			Unit draggedUnit) {
		if (squad != null) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					Unit unit = squad.getFormation()[i][j];
					if (unit == null)
						continue;
					// if unit is on the battlefield
					if (unit != draggedUnit && (unit.isAlive() || unit.isTeamLeft())) {
						int x = i + (unit.getTeam().isEnemy() ? 8 : 1);
						int y = j + 3;
				        draw(game.getLoader().getTextureRegion(unit.getType(), unit.getTeam(), unit.getFacing()), x, y);
					}
				}
			}			
		}
	}

	/**
	 * Releases the sprite batch, font, shape renderer and immediate-mode renderer that this
	 * instance created.
	 */
	public void dispose() {
        batch.dispose();
        font.dispose();
        srenderer.dispose();
        renderer.dispose();
    }

	public Weather getWeather() {
		return weather;
	}

}
