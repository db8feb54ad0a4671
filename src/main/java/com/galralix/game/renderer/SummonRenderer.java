/*
 * Draws the summoning screen. Each frame the idle circle is drawn, and while the circle is on,
 * animated circle frames and an aura fade in over it. Any summoned unit is then drawn at the
 * circle's centre through the world batch. guiBatch follows with the scroll and gold counts, the
 * buttons, frames, dialogs and tooltips. Animation timing comes from stateTime, which only grows
 * by each frame's delta, and the two textures loaded at construction stay owned here until
 * dispose.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Anim;
import com.galralix.game.Dungeon;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.gui.UnlockFrame;
import com.galralix.game.units.Unit;

import java.util.ArrayList;
import java.util.LinkedList;

public class SummonRenderer extends SCRenderer{
	public final static int TILE_SIZE_X = 32;
	public final static int TILE_SIZE_Y = 32;
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);
	float stateTime=0;
	Vector3 lerpTarget = new Vector3();
	Dungeon map;
	int blocks[][];
	private BitmapFont font;

	TextureRegion dungeonFloor;
	TextureRegion dungeonWall;
	TextureRegion statue;
	TextureRegion markedFloor;
	TextureRegion door;
	TextureRegion window;
	TextureRegion column;
	TextureRegion scrollTR;

	Texture summoningTexture;
	Texture scrollTexture;

	TextureRegion summoningCircleOff;
	Animation<TextureRegion> summoningAnim;
	Animation<TextureRegion> summonAuraAnim;


	public SummonRenderer(Dungeon map, WarMageGame game) {
		super(game);
		this.map = map;

		cam=new OrthographicCamera();
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		cam.position.set(7.0f, 5.0f, 0);
		loadAnimations();
		// The field-initialised batch and the inherited guiBatch are both released and replaced
		// with default-sized ones.
		batch.dispose();
		batch=new SpriteBatch();
		guiBatch.dispose();
		guiBatch = new SpriteBatch();
		font = new BitmapFont();
		font.setColor(Color.WHITE);
	}


	public void loadAnimations(){
		summoningTexture = new Texture(Gdx.files.internal("data/summoning_circle.png"));
		scrollTexture = new Texture(Gdx.files.internal("data/icons/I_Scroll02.png"));
		// Only the top-left 34 by 34 cell of the scroll icon is kept.
		scrollTR = new TextureRegion(scrollTexture).split(34, 34)[0][0];
		// The circle sheet is cut into 256 by 128 cells read down the first column: row 0 is the
		// idle circle and rows 1 to 4 are the active frames.
		summoningCircleOff = new TextureRegion(summoningTexture).split(256, 128)[0][0];
		TextureRegion summoningCircle1 = new TextureRegion(summoningTexture).split(256, 128)[1][0];
		TextureRegion summoningCircle2 = new TextureRegion(summoningTexture).split(256, 128)[2][0];
		TextureRegion summoningCircle3 = new TextureRegion(summoningTexture).split(256, 128)[3][0];
		TextureRegion summoningCircle4 = new TextureRegion(summoningTexture).split(256, 128)[4][0];
		// At 0.08 seconds per frame the four-frame loop repeats every 0.32 seconds.
		summoningAnim = new Animation<>(0.08f, new TextureRegion[] {
			summoningCircle1, summoningCircle2, summoningCircle3, summoningCircle4});
		summonAuraAnim = Anim.getSummonAura(game.getLoader());
	}

	

	public void render(float deltaTime, boolean circleOn, Unit summonedUnit, SelectUnitFrame selectUnitFrame,
					UnitInfoFrame infoFrame, Button scrollButton, Button sellButton, Button summonButton, 
					Button backButton, int millisElapsed, DialogFrame dialog, Button chancesButton, UnlockFrame unlockFrame,
					Button helpButton, DialogFrame helpDialog, LinkedList<Control> children) {
	

		super.render(batch, deltaTime);
				
		Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += deltaTime;

		guiBatch.begin();
		renderBackground(145);
		guiBatch.end();

		// The world batch is drawn after the background and before guiBatch opens again, so the
		// circle and unit sit under all text and controls.
		batch.begin();
		renderSummoningCircle(circleOn, millisElapsed);
		renderUnits(Player.getInstance().getUnits(), summonedUnit);
		batch.end();

		guiBatch.begin();
		font.setColor(new Color(255, 255, 255, 255));
		drawText(15, 5, "Summoning");
		drawText(150, 5, "Scrolls: " + Player.getInstance().getSummoningScrolls());
		drawText(250, 5, "Gold: " + Player.getInstance().getGold());
		sellButton.render(guiBatch);
		summonButton.render(guiBatch);
		backButton.render(guiBatch);
		chancesButton.render(guiBatch);
		scrollButton.render(guiBatch);
		renderFrames(selectUnitFrame, infoFrame, unlockFrame);
		// The dialog, help button, help dialog and tooltips come after the other buttons and
		// frames so they paint over them.
		if (dialog!= null) dialog.render(guiBatch);

		helpButton.render(guiBatch);
		if (helpDialog != null) helpDialog.render(guiBatch);
		renderToolTips(children, guiBatch);
		guiBatch.end();
		
	}


	
	private void renderFrames(SelectUnitFrame selectUnitFrame, UnitInfoFrame infoFrame, UnlockFrame unlockFrame) {
		selectUnitFrame.render(guiBatch);
		infoFrame.render(guiBatch);
		if (unlockFrame != null) unlockFrame.render(guiBatch);
	}



	private void renderSummoningCircle(boolean circleOn, int millisElapsed) {

		// The idle circle fills a 4 by 2 unit rectangle from (2, 3), spanning x 2 to 6, and the
		// active frames cover the same rectangle.
		batch.draw(summoningCircleOff, 2, 3, 4, 2);
		if (circleOn) {
			// fade the active circle in over the first second
			float alpha = 1;
			// At 250 ms alpha is 0.25, and from 1000 ms on it stays 1.
			if (millisElapsed < 1000) alpha = millisElapsed / 1000f;
			batch.setColor(1, 1, 1, alpha);
			TextureRegion frame = summoningAnim.getKeyFrame(stateTime, true);
			batch.draw(frame, 2, 3, 4, 2);
			// The 2 by 2 aura spans x 3 to 5, centred over the circle's x 2 to 6.
			frame = summonAuraAnim.getKeyFrame(stateTime, true);
			batch.draw(frame, 3, 3.8f, 2, 2);
			// Opacity is restored so the unit and any later sprites on this batch are not drawn
			// faded.
			batch.setColor(1, 1, 1, 1);
		}

	}

	private void draw (TextureRegion textureRegion, float x, float y){
		batch.draw(textureRegion, x, y, 1f, 1f);
	}


	private void renderUnits(ArrayList<Unit> myUnits, Unit summonedUnit) {

		// Only the summoned unit is drawn, as a 1 by 1 square from (3.5, 4), which centres it on
		// the circle's x 4 midline. With none, nothing is drawn.
		if (summonedUnit != null){
			TextureRegion textureRegion = summonedUnit.getTextureRegion(game.getLoader());
			draw(textureRegion, 3.5f, 4);
		}

	}


	
	/**
	 * Also frees the two textures from loadAnimations, so the regions cut from them must not be
	 * drawn afterwards.
	 */
	public void dispose() {
		batch.dispose();
		guiBatch.dispose();
		renderer.dispose();
		font.dispose();
		summoningTexture.dispose();
		scrollTexture.dispose();
	}

	public OrthographicCamera getCam() {
		return cam;
	}

	public void setCam(OrthographicCamera cam) {
		this.cam = cam;
	}

	private void drawText(int x, int y, String text) {
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}
}
