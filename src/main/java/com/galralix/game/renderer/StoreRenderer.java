/*
 * Draws the hero store screen. Unit sprites go through the world batch and a 12.5 by 7.5 unit
 * FitViewport, while guiBatch draws text, frames, dialogs and buttons over them. The mode argument
 * picks the layout: 0 lists every unit assigned to the store with a price under each and a refresh
 * countdown, and 1 shows only the selected unit. Both modes end with the same overlay pass, and
 * dispose frees the batches, font and immediate renderer.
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
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class StoreRenderer extends SCRenderer{
	public final static int TILE_SIZE_X = 32;
	public final static int TILE_SIZE_Y = 32;
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);
	float stateTime=0;
	Vector3 lerpTarget = new Vector3();
	Dungeon map;
	int blocks[][];
	private BitmapFont font;

	TextureRegion tile;
	TextureRegion dungeonFloor;
	TextureRegion dungeonWall;
	TextureRegion statue;
	TextureRegion markedFloor;
	TextureRegion door;
	TextureRegion window;
	TextureRegion column;


	public StoreRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;

		cam=new OrthographicCamera();
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7.0f, 5.0f, 0);
		createAnimations();
		// The field-initialised batch is released and replaced with a default-sized one, and the
		// inherited guiBatch is swapped the same way.
		batch.dispose();
		batch=new SpriteBatch();
		guiBatch.dispose();
		guiBatch = new SpriteBatch();
		font = new BitmapFont();
		font.setColor(Color.WHITE);


	}



	private void createAnimations() {


	}

	public void render(float deltaTime, ArrayList<Unit> myUnits, Unit selectedUnit, SelectUnitFrame selectUnitFrame, UnitInfoFrame infoFrame, Button retreatButton, Button purchaseButton, Settlement store, Button helpButton, DialogFrame helpDialog, LinkedList<Control> children, int mode, DialogFrame dialog) {


		super.render(batch, deltaTime);

		Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += deltaTime;

		guiBatch.begin();
		renderBackground(145);
		guiBatch.end();

		// Any mode other than 0 or 1 draws only the background and the overlay pass below.
		switch (mode){
		case 0:{
			batch.begin();
			renderUnits(store);
			batch.end();
			guiBatch.begin();
			font.setColor(new Color(255, 255, 255, 255));	


			drawText(15, 5, "Hero store");
			drawText(105, 5, "Gold: " + Player.getInstance().getGold());

			renderFrames(selectUnitFrame, infoFrame);
			// size scales the labels against an 800 pixel wide screen. At 1600 pixels it is 2, so
			// the price row moves from y 241 to y 497.
			float size = screenWidth / 800;

			font.setColor(Color.WHITE);
			drawText(44,(int) (size * 256) - 15, "Price: ");
			int cnt = 0;

			// prices sit under the units, which are two price steps apart
			for (Unit unit: store.getAssignedUnits()){
				// cnt rises twice per unit, here and after its use below, so the label slots run
				// 1, 3, 5. At size 1 the first price lands at x 32 + 54 = 86 and the second at 96
				// + 54 = 150.
				cnt++;
				// A price equal to the player's gold is shown red as well.
				if (unit.getStorePrice() >= Player.getInstance().getGold()){
					font.setColor(RenderUtils.RED);
				}
				else font.setColor(RenderUtils.WHITE);
				// The (size - 1) * 80 term is zero at size 1 and adds 80 pixels at size 2.
				drawText((int) ((0 + cnt++ * 32 * size  + 54)) + (int)((size - 1 )*80) , 
						(int) (size * 256) - 15 , unit.getStorePrice() + " g");
			}
			
			// No countdown is drawn without a refresh time. Once that time has passed,
			// timeRemaining goes negative before formatting.
			if (store.getRefreshAt() != null){
				long timeRemaining = store.getRefreshAt().getTime() - new Date().getTime();
				drawText(44, (int) (screenHeight - size*100), "Store refresh in: " +  Helper.formatTime(timeRemaining, false));
			}
			guiBatch.end();
			break;
		} case 1:{
			batch.begin();
			// The selected unit sits at world (2, 5), the first slot of the mode 0 row.
			if (selectedUnit != null)
				draw(selectedUnit.getTextureRegion(game.getLoader()), 2, 5);
			batch.end();
			guiBatch.begin();
			
			font.setColor(new Color(255, 255, 255, 255));
			drawText(15, 5, "Hero store");
			drawText(105, 5, "Gold: " + Player.getInstance().getGold());

			if (selectedUnit == null)RenderUtils.renderText(guiBatch, font, "No unit selected", 44, screenHeight-300, Color.WHITE);
			renderFrames(selectUnitFrame, infoFrame);
			guiBatch.end();
			break;
		} default:break;

		}



		// The overlay pass draws the help dialog, the other dialog, then only the Button children,
		// then tooltips, so each paints over the ones before it.
		guiBatch.begin();
		if (helpDialog != null)
			helpDialog.render(guiBatch);
		if (dialog != null) dialog.render(guiBatch);

		for (Control control: children){
			if (control instanceof Button)
			((Button) control).render(guiBatch);
		}
		renderToolTips(children, guiBatch);
		guiBatch.end();
	}


	private void drawText(int x, int y, String text){
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}


	private void renderSelectedUnit(Unit selectedUnit) {
		if (selectedUnit != null)
			draw(selectedUnit.getTextureRegion(game.getLoader()), 7, 3);
	}



	private void renderFrames(SelectUnitFrame selectUnitFrame, UnitInfoFrame infoFrame) {
		selectUnitFrame.render(guiBatch);
		infoFrame.render(guiBatch);
	}

	/**
	 * Needs guiBatch already begun. Each present unit of the 4 by 4 formation gets its level at 64
	 * pixels per position step, 24 pixels lower, so position (2, 1) prints at (128, 40).
	 */
	private void renderUnitLevels(Squad squad) {
		if (squad != null){
			for (int i = 0 ; i < 4 ; i++){
				for (int j = 0; j < 4; j++){
					if (squad.getFormation()[i][j] != null){
						int x = (int) ((squad.getFormation()[i][j].getPos().x + 0)* 64);
						int y=  (int)((squad.getFormation()[i][j].getPos().y  + 0)* 64) - 24;
						font.draw(guiBatch, ""+squad.getFormation()[i][j].getLevel(), x, y);
					}
				}
			}

		}
	}



	private void draw (TextureRegion textureRegion, float x, float y){
		batch.draw(textureRegion, x, y, 1f, 1f);
	}


	/**
	 * Units run left to right from x 2, one world unit apart, so the third sits at (4, 5).
	 */
	private void renderUnits(Settlement store) {

		int cnt = 0;
		for (Unit unit: store.getAssignedUnits()){
			TextureRegion textureRegion = unit.getTextureRegion(game.getLoader());
			draw(textureRegion, cnt++ + 2, 5);
		}

	}


	public void dispose() {
		batch.dispose();
		font.dispose();
		renderer.dispose();
		guiBatch.dispose();
	}
}
