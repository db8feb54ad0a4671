/*
 * A spell-selection dialog with three spell buttons. Clicking one checks the player's mana against
 * that spell's cost. If mana is short, a "Not enough mana!" dialog appears on the world screen;
 * otherwise the spell's id goes to the world screen's selectSpell and okButtonClick runs. The
 * inherited close button is moved, resized and given its own texture in the constructor.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;

public class SpellbookFrame extends DialogFrame {

	private static final int ROW_HEIGHT = 60;
	/**
	 * These ids are what selectSpell receives; NO_SPELL is 0.
	 */
	public static final int SPELL_METEOR = 1;
	public static final int NO_SPELL = 0;
	public static final int SPELL_VINES = 2;
	public static final int SPELL_TELEPORT = 3;

	int page = 1;
	private Button meteorButton;
	private Button vinesButton;
	private Button teleportButton;

	private Button leftButton;
	private Button rightButton;

	public SpellbookFrame(WarMageGame warMageGame, Loader loader, int x, int y, boolean noButtons) {
		// Texture 380 is the dialog background, drawn through textureId in render.
		super(warMageGame, loader, x, y, noButtons, 380, true);
		okButton.disable();

		// spellbook

		int cnt = -1;
		cnt++;
		// The three spell buttons are stacked 70 px apart at y 320, 250 and 180, using hex-map
		// coordinates.
		meteorButton = new Button(loader, 100, 320, 200, 60, 373, "Meteor Strike");
		meteorButton.setParent(this);
		meteorButton.setHexMapCoords(true);
		meteorButton.setStretchImage(false);
		children.add(meteorButton);

		cnt++;
		vinesButton = new Button(loader, 100, 250, 200, 60, 383, "Entangling Vines");
		vinesButton.setParent(this);
		vinesButton.setHexMapCoords(true);
		vinesButton.setStretchImage(false);
		children.add(vinesButton);
		
		cnt++;
		teleportButton = new Button(loader, 100, 180, 200, 60, 386, "Teleport");
		teleportButton.setParent(this);
		teleportButton.setHexMapCoords(true);
		teleportButton.setStretchImage(false);
		children.add(teleportButton);
		
		// The close button's rect is shifted by -100 in x and -20 in y, shrunk to 21x21 and given
		// texture 381.
		float cX = closeButton.getRect().x;
		closeButton.getRect().x = cX - 100;
		float cY = closeButton.getRect().y;
		closeButton.getRect().y = cY - 20;
		closeButton.getRect().width = 21;
		closeButton.getRect().height = 21;
		closeButton.setTexture(loader.lazyFetch(381));
	}

	@Override
	public boolean withinBounds(int x, int y) {
		boolean didIt = false;
		if (enabled) {
			// Costs: meteor 20 mana, vines 20, teleport 10.
			if (meteorButton.withinBounds(x, y)) {
				// check if enough mana
				if(!manaCheck(20)) {
					WarMageGame.getInstance().getScreenManager().getWorldScreen().selectSpell(SPELL_METEOR);
					okButtonClick();
				}
				// The click counts as handled even when mana was too low.
				didIt = true;
			}
			if (vinesButton.withinBounds(x, y)) {
				// check if enough mana
				if(!manaCheck(20)) {
					WarMageGame.getInstance().getScreenManager().getWorldScreen().selectSpell(SPELL_VINES);
					okButtonClick();
				}
				didIt = true;
			}
			if (teleportButton.withinBounds(x, y)) {
				// check if enough mana
				if(!manaCheck(10)) {
					WarMageGame.getInstance().getScreenManager().getWorldScreen().selectSpell(SPELL_TELEPORT);
					okButtonClick();
				}
				didIt = true;
			}
			// Runs for every click on an enabled frame; its row index is not used here.
			clickSpell(x, y);
		}
		return didIt;
	}

	/**
	 * Returns true when the spell is too expensive, e.g. mana 15 against cost 20 shows the dialog
	 * and returns true, so no spell is selected; mana equal to the cost passes.
	 */
	private boolean manaCheck(int i) {
		boolean tooExpensive = false;
		if (Player.getInstance().getMana() < i) {
			WarMageGame.getInstance().getScreenManager().getWorldScreen().displayDialog("Not enough mana!");
			tooExpensive = true;
		}
		return tooExpensive;
	}

	public int clickSpell(int x, int y) {
		int res = -1;
		if (enabled && frameArea.contains(x, (Helper.getScreenHeight() - y))) {
			// Same row formula as the sessions list: 60 px bands offset by the inherited Y, plus
			// eight per page.
			int row = ((y - 160 - Y + 216 + 26) / ROW_HEIGHT);
			res = row;

			res += (page - 1) * 8;
			System.out.println("frameArea click somewhere: " + res);
		}
		return res;
	}

	@Override
	public void render(SpriteBatch batch) {
		float x = frameArea.x;
		float y = frameArea.y;
		if (enabled) {
			TextureRegion textureRegion = loader.lazyFetch(textureId);
			int width = textureRegion.getRegionWidth();
			int height = textureRegion.getRegionHeight();
			batch.draw(textureRegion, x, y, width, height);
			for (Control control : children) {
				control.render(batch);
			}
			int offsetX = (Helper.getScreenWidth() - 800) / 2;
			int offsetY = (Helper.getScreenHeight() - 480) / 2;
			// Children are drawn a second time so they end up over anything drawn after the first
			// pass.
			for (Control control : children) {
				if (control != null) {
					control.render(batch);
				}
			}
			renderExtraThings(batch);
		}
	}
	
	@Override
	public void resume(Loader loader) {
		// Besides the superclass's resume, the OK button is also given the new loader.
		super.resume(loader);
		if(okButton != null) {
			okButton.resume(loader);
		}
	}

}
