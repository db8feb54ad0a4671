/*
 * Rate-this-game dialog with Rate it, Later and Never buttons in a row above six unit portraits.
 * Rating grants 500 gold and a summoned unit and replaces the message with a thank-you. It also
 * disables the three choices and enables OK, and OK then closes both this frame and the parent
 * screen's dialog. Each of the three choices records its own flag in the app preferences and
 * flushes it at once. Later and Never close the dialog straight away.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.Direction;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

public class PleaseRateFrame extends DialogFrame {

	protected SCScreen parent;

	protected Button rateButton;
	protected Button laterButton;

	public PleaseRateFrame(WarMageGame game, Loader loader, int x, int y, boolean noButtons, int textureId, 
			SCScreen screen) {

		super(game, loader, x, y, noButtons, textureId, true);

		this.parent = screen;

		// The buttons are 122 px wide at x 15, 147 and 279, leaving 10 px gaps.
		rateButton = new Button(loader, 15, 10, 122, 61, 32, "Rate it");
		rateButton.setParent(this);
		rateButton.setHexMapCoords(true);
		children.add(rateButton);

		laterButton = new Button(loader, 147, 10, 122, 61, 32, "Later");
		laterButton.setParent(this);
		laterButton.setHexMapCoords(true);
		
		children.add(laterButton);

		addCancelButton("Never");
		cancelButton.setXY(279, 10);

		// OK stays disabled until the thank-you message is shown.
		okButton.disable();
		enable();
		closeButton.disable();
		
	}



	/**
	 * Buttons are tried in order and each must be enabled, so after rating only OK responds; a
	 * click on no enabled button returns false and is not consumed.
	 */
	public boolean withinBounds(int inX, int inY) {
		boolean res = false;
		System.out.println("rateButton click imminent");
		if (!res && okButton.isEnabled() && okButton.withinBounds(inX, inY)) {
			disable();
			res = true;
			parent.getDialog().disable();
		}
		if (!res && rateButton.isEnabled() && rateButton.withinBounds(inX, inY)) {
			System.out.println("rateButton clicked really");
			// The unit is summoned first so its name can go into the message.
			Unit unit = UnitFactory.getInstance().summonUnit(1);
			messages.clear();
			messages.add("Thank you very much!");
			messages.add("You received 500 gold and a new " + unit.getNiceName() +"!");
			Player.getInstance().addGold(500);

			Player.getInstance().addUnitAndSort(unit);
			rateButton.disable();
			cancelButton.disable();
			laterButton.disable();
			okButton.enable();
			
			// flush writes the flag at once instead of waiting for a later write.
			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			prefs.putBoolean("userClickedReview", true);
			prefs.flush();
			
			// Open the store page
			Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.galralix.game");
			
			res = true;
		}
		// Later and Never differ only in the preference key they set.
		if (!res && laterButton.isEnabled() && laterButton.withinBounds(inX, inY)) {

			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			prefs.putBoolean("userClickedLater", true);
			prefs.flush();

			disable();
			res = true;
			parent.getDialog().disable();
		}
		if (!res && cancelButton.isEnabled() && cancelButton.withinBounds(inX, inY)) {

			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			prefs.putBoolean("userClickedNever", true);
			prefs.flush();
			
			disable();
			res = true;
			parent.getDialog().disable();
		}

		return res;
	}



	protected void renderExtraThings(SpriteBatch batch) {
		int yOff = 200;
		TextureRegion tr;
		int cnt = 0;

		// Portraits step 100 px right from x 15, all at y = frameArea.height - 200.
		tr = loader.getTextureRegion(UnitType.RANGER,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 15, frameArea.height - yOff);
		cnt++;

		tr = loader.getTextureRegion(UnitType.LIZARDMAN,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 115, frameArea.height - yOff);
		cnt++;
		
		tr = loader.getTextureRegion(UnitType.SORCERER,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 215, frameArea.height - yOff);
		cnt++;
		
		tr = loader.getTextureRegion(UnitType.BAT_SUMMONER,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 315, frameArea.height - yOff);
		cnt++;
		
		tr = loader.getTextureRegion(UnitType.GRYPHON,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 415, frameArea.height - yOff);
		cnt++;
		
		tr = loader.getTextureRegion(UnitType.DRACONIAN_KING,Team.PLAYER, Direction.LEFT);
		batch.draw(tr, 515, frameArea.height - yOff);
		cnt++;
	}
	
}
