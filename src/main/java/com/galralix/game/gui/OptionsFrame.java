/*
 * Options dialog with music and sound volume sliders seeded from Config, a save-game button and
 * the player's name. withinBounds passes a click to the base frame, then to the sliders, then to
 * the save button, and finally claims any click inside the frame. render draws the background,
 * labels and child controls only while the frame is enabled.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Config;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;

public class OptionsFrame extends Frame {

	public static int TEXTURE_REGION_W = 310;
	public static int TEXTURE_REGION_H = 301;

	protected BitmapFont font;

	private Potmeter musicVolume;
	private Potmeter soundVolume;
	private Button saveButton;

	public OptionsFrame(WarMageGame game, Loader loader) {
		super(game, loader,TEXTURE_REGION_W,TEXTURE_REGION_H);
		this.enabled = false;

		font = new BitmapFont();

		
		// The sliders are placed 50 and 130 px from frameArea's position as it stands at
		// construction.
		musicVolume = new Potmeter(game, game.getLoader(), "musicVolume", (int)frameArea.x+20, (int)frameArea.y+50, 198, this);
		musicVolume.setValue(Config.getInstance().getMusicVolume());
		musicVolume.setParent(this);
		
		children.add(musicVolume);

		soundVolume = new Potmeter(game, game.getLoader(), "soundVolume", (int)frameArea.x+20, (int)frameArea.y+130, 198, this);
		soundVolume.setValue(Config.getInstance().getSoundVolume());
		soundVolume.setParent(this);

		children.add(soundVolume);

		
		saveButton = new Button(game.getLoader(), (int)frameArea.x+100, (int)frameArea.y + (int)frameArea.height - 100, 122, 61, 32, "Save game");
		saveButton.setFontColor(new Color(Color.BLACK));
		// Save is only enabled on platforms other than WebGL.
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			saveButton.enable();
		}
		children.add(saveButton);

		closeButton.setHexMapCoords(true);
		
	}

	@Override
	public boolean withinBounds(int x, int y) {
		boolean res = super.withinBounds(x, y);
		if (!res) {
			res = soundVolume.withinBounds(x, y);
		}
		if (!res) {
			res = musicVolume.withinBounds(x, y);
		}

		// A save click does not set res itself; the frame-area test below decides whether the
		// click is consumed.
		if (!res) {
			if (saveButton.withinBounds(x, y)) {
				FileUtil.saveGame();
			}
		}

		// Input y is top-origin; flipping it lets frameArea.contains claim any click on the panel.
		if (frameArea.contains(x, Helper.getScreenHeight()-y)) {
			res = true;
		}

		return res;
	}

	@Override
	public void render(SpriteBatch batch) {


		float x=frameArea.x;
		float y=frameArea.y;

		if (enabled) {

			closeButton.render(batch);

			// The background is drawn at the texture's own size, not at the frame size.
			TextureRegion texture = loader.lazyFetch(54);
			int width = texture.getRegionWidth();
			int height = texture.getRegionHeight();

			batch.draw(texture, x, y, width, height);

			// Each label's y is an offset added to screenHeight - frameArea.height - y; with a 480
			// px screen and y = 90, the title sits at 480 - 301 - 90 + 15 = 104.
			renderTextPiece(batch, font, x+120, Helper.getScreenHeight() - frameArea.height - y+15, "OPTIONS", RenderUtils.WHITE);
			renderTextPiece(batch, font, x+20, Helper.getScreenHeight() - frameArea.height - y+30, "Music", RenderUtils.WHITE);

			renderTextPiece(batch, font, x+20, Helper.getScreenHeight() - frameArea.height - y+110, "Sound", RenderUtils.WHITE);

			renderTextPiece(batch, font, x+20, Helper.getScreenHeight() - frameArea.height - y+175, 
					"Player name: " + Player.getInstance().getName(), RenderUtils.WHITE);

			soundVolume.render(batch);
			musicVolume.render(batch);
			saveButton.render(batch);
			
		}
	}

	/**
	 * Separate text pass for a font batch; its label lands 16 px past the base that render's
	 * labels use, since -45 + 61 = 16.
	 */
	public void renderText(SpriteBatch fontBatch, BitmapFont font) {
		if (enabled) {
			
			int cnt = 0;

			float x = frameArea.x + 20;
			
			float y = Helper.getScreenHeight()-45 - frameArea.y - frameArea.height;


			renderTextPiece(fontBatch, font, x, y+61, "Quests:", RenderUtils.WHITE);
		}
	}

	private void renderTextPiece(SpriteBatch fontBatch, BitmapFont font, float x, float y, String text, Color color) {
		RenderUtils.renderText(fontBatch, font, text, x, y, color);
	}


	@Override
	public void setXY(int i, int j) {
		frameArea.setPosition(i, j);
	}

	public Rectangle getRect() {
		return frameArea;
	}

	public void close() {
		disable();
	}


	public void resume(Loader newLoader) {
		super.resume(newLoader);
	}

}
