/*
 * Draws the training hall screen entirely through guiBatch. Each call first advances every unit
 * assigned to the hall by the frame time, then draws the background, the hall's units, the enemy
 * squad, text, frames and controls. While a unit is dragged, the deployment area is shown and the
 * selected unit follows the mouse position. The same animMap instance is handed to the inherited
 * unit drawing on every frame.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.SCAnim;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TrainingRenderer extends SCRenderer {
	public final static int TILE_SIZE_X = 32;
	public final static int TILE_SIZE_Y = 32;
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);
	float stateTime=0;
	Vector3 lerpTarget = new Vector3();
	Dungeon map;
	private BitmapFont font;
	Map<UnitType, SCAnim> animMap;


	public TrainingRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;		
		// Starts empty, and createAnimations adds nothing to it.
		animMap = new HashMap<UnitType, SCAnim>();

		cam=new OrthographicCamera();
		viewport = new FitViewport(12.5f, 7.5f);
		viewport.apply();
		cam.position.set(7.0f, 5.0f, 0);
		createAnimations();
		// The field-initialised batch is replaced with a default-sized one, while guiBatch is kept
		// as the base class made it.
		batch.dispose();
		batch=new SpriteBatch();
		font = new BitmapFont();
		font.setColor(Color.WHITE);
		
	}



	private void createAnimations() {

	}

	public void render(float deltaTime, Squad squad, Settlement trainingHall, Squad enemySquad, Unit selectedUnit, SelectUnitFrame selectUnitFrame, Button retreatButton, UnitInfoFrame infoFrame,Button recallButton, DialogFrame dialog, boolean dragging, Pos mousePos, Button helpButton, DialogFrame helpDialog, LinkedList<Control> children) {

		super.render(batch, deltaTime);

		// Units are updated before any drawing so this frame shows their new state.
		for (Unit unit: trainingHall.getAssignedUnits()){
			unit.update(deltaTime, true);
		}
			Gdx.gl.glEnable(GL20.GL_BLEND);
			stateTime += deltaTime;

			guiBatch.begin();
			renderBackground(145);
			// The deployment area is drawn before the units, so the units appear over it.
			if (dragging){
				renderDeploymentArea(guiBatch, dragging, selectedUnit);
			}
			// The selected unit is passed to the unit drawing only while dragging; otherwise null
			// is passed.
			if (dragging)renderAnimatedUnits(guiBatch, trainingHall.getAssignedUnits(), selectedUnit, animMap);
			else renderAnimatedUnits(guiBatch, trainingHall.getAssignedUnits(), null, animMap);
			renderUnits(guiBatch, enemySquad.getUnitList(), null);
			font.setColor(new Color(255, 255, 255, 255));	
			
			drawText(15, 5, "Training halls ");			
			drawText(150, 5, "Gold: " + Player.getInstance().getGold());
			renderFrames(selectUnitFrame);
			renderUnitLevels(guiBatch, trainingHall.getAssignedUnits(), selectedUnit, font);

			infoFrame.render(guiBatch);
			retreatButton.render(guiBatch);
			recallButton.render(guiBatch);


			// The dragged unit is drawn after the info frame and buttons, so it stays above them,
			// with only the dialogs and tooltips over it.
			if (selectedUnit != null && dragging) drawSelectedUnit(guiBatch, selectedUnit, mousePos);
			if (dialog != null) dialog.render(guiBatch);

			helpButton.render(guiBatch);
			if (helpDialog != null) helpDialog.render(guiBatch);
			renderToolTips(children, guiBatch);
			guiBatch.end();


		

	}


	private void renderFrames(SelectUnitFrame selectUnitFrame) {
		selectUnitFrame.render(guiBatch);
	}

	public void dispose() {
		batch.dispose();
		font.dispose();
		renderer.dispose();
	}


	private void drawText(int x, int y, String text){
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}
}
