/*
 * Draws the main menu screen in one guiBatch pass. The background and title image come first, then
 * buttons, version and error text, and the next mission's name when a mission is active. While
 * loading it shows a progress line; otherwise credit lines scroll and fade, timed by the
 * accumulated stateTime. Frames, dialogs and tooltips are drawn last so they sit on top, and
 * resetStateTime restarts the credits.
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.Frame;
import com.galralix.game.gui.SCProgressBar;
import com.galralix.game.gui.SessionsFrame;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;

public class MenuRenderer extends SCRenderer {
	private static final Color FIX_WHITE = new Color(1, 1, 1, 1);
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);

	float stateTime = 0F;
	Vector3 lerpTarget = new Vector3();

	private BitmapFont font;
	private BitmapFont creditsFont;

	boolean testDeleteMe = false;
	boolean testDeleteMe2 = false;

	String jsonText = "";
	private Color lineColor = new Color(1, 1, 1, 1);
	private ShapeRenderer srenderer;
	private List<String> creditsText;

	public MenuRenderer(Dungeon map, WarMageGame game) {
		super(game);

		cam = new OrthographicCamera();
		viewport = new FitViewport(12.5f, 7.5f, cam);
		viewport.apply();
		
		cam.position.set(7f, 5f, 0f);

		createAnimations();

		// Both batches are disposed before being replaced with default-sized ones, which releases
		// the GL resources held by the first ones.
		batch.dispose();
		batch = new SpriteBatch();
		guiBatch.dispose();
		guiBatch = new SpriteBatch();

		font = new BitmapFont();
		creditsFont = new BitmapFont();
		srenderer = new ShapeRenderer();

		font.setColor(Color.WHITE);
		creditsFont.setColor(Color.WHITE);
		
		// The credits are read once here and replayed from stateTime on every frame.
		creditsText = FileUtil.loadText("data/credits.txt");
	}

	public void createAnimations() {
	}

	public void render(float deltaTime, Button startButton, Button restartButton, Button randomMapButton,
			SCProgressBar progressBar, boolean loading, DialogFrame dialog, Button helpButton, DialogFrame helpDialog,
			Button quitButton, DialogFrame missionFrame, LinkedList<Control> children, String errorMsg, SessionsFrame sessionsFrame) {
		super.render(batch, deltaTime);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += deltaTime;

		guiBatch.begin();

		renderBackground();
		TextureRegion tr = game.getLoader().lazyFetch(220);
		guiBatch.draw(tr, Helper.getScreenWidth() / 2 - tr.getRegionWidth() / 2, Helper.getScreenHeight() - 120);
		for (Control control : children) {
			if (control instanceof Button) {
				((Button) control).render(guiBatch);
			}
		}
		// The version label is followed directly by errorMsg in the bottom-left corner.
		RenderUtils.renderText(guiBatch, font, "v1.160 " + errorMsg, 5f, 5f, FIX_WHITE);
		if (restartButton.isEnabled())
			RenderUtils.renderText(guiBatch, font, "NEW GAME", screenWidth - 110, screenHeight - 190, FIX_WHITE);

		// Shows the name of the next mission, not the current one. It is drawn only when the
		// current mission is set and the restart button is enabled.
		String missionText = Mission.getName(Player.getInstance().getMission().getNext());

		if (Player.getInstance().getMission().getCurrent() != Mission.NO_MISSION && restartButton.isEnabled()) {
			RenderUtils.renderText(guiBatch, font, "Mission:", screenWidth / 2 - 25, screenHeight - 140, FIX_WHITE);
			RenderUtils.renderCenteredText(guiBatch, font, missionText,
					screenWidth / 2,
					screenHeight - 125,
					FIX_WHITE, true);
		}

		if (loading) {
			progressBar.render(guiBatch);
			font.setColor(new Color(0.8f, 0.8f, 1f, 1f));
			// When the bar's value equals 7, the world's update count is shown instead of a
			// percentage.
			if (progressBar.getValue() == 7) {
				font.draw(guiBatch, "Game updates: " + World.getInstance().getUpdateCount(), screenWidth / 2 - 40,
						screenHeight / 2 + 18);
			} else {
				font.draw(guiBatch, "Loading... " + progressBar.getValue() + "%", screenWidth / 2 - 40,
						screenHeight / 2 + 18);
				System.out.println("progressBar " + progressBar.getValue());
			}
		} else {
			int cnt = 4;
			for (String line : creditsText) {
				showLine(line, stateTime - cnt++ * 2);
			}
		}

		helpButton.render(guiBatch);
		// Frames are drawn after the buttons and credits, and dialogs after the frames, so each
		// layer covers the one before it.
		for (Control control : children) {
			if (control instanceof Frame) {
				((Frame) control).render(guiBatch);
			}
		}
		if (dialog != null)
			dialog.render(guiBatch);
		if (helpDialog != null)
			helpDialog.render(guiBatch);
		if (missionFrame != null)
			missionFrame.render(guiBatch);
		if (sessionsFrame != null)
			sessionsFrame.render(guiBatch);
		renderToolTips(children, guiBatch);
		guiBatch.end();
	}

	
	/**
	 * Alpha rises as time/2, so it is hidden below 0 and fully shown from 2 to 12. After 12 it
	 * fades over 2 seconds and is skipped from 14 on. At time 13 the alpha is 0.5 and y is
	 * screenHeight/2 - 530, since y falls by 10 for each unit of time.
	 */
	private void showLine(String text, float time) {
		float alpha = 1f;
		if (time > 12) {
			alpha = Math.min(1f, 1 - ((time - 12) / 2f));
		}
		if (time < 5) {
			alpha = Math.min(1f, time / 2f);
		}
		if (alpha > 0) {
			lineColor.set(1f, 1f, 1f, alpha);
			RenderUtils.renderCenteredText(guiBatch, creditsFont, text, screenWidth / 2,
					screenHeight / 2 - 400 - 10f * time, lineColor, true);
		}
	}

	private void renderBackground() {
		super.renderBackground(169);
	}

	/**
	 * Frees the fonts, the shape renderer, the immediate renderer and both batches created in the
	 * constructor.
	 */
	public void dispose() {
		font.dispose();
		creditsFont.dispose();
		srenderer.dispose();
		renderer.dispose();
		batch.dispose();
		guiBatch.dispose();
	}

	/**
	 * Setting the time to zero restarts the credits sequence from its first line.
	 */
	public void resetStateTime() {
		this.stateTime = 0f;
	}
}
