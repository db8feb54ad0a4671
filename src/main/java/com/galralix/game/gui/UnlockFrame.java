/*
 * Shows a dialog that lists units by rarity. Three tier buttons pick common, rare or epic, and
 * render then draws a fixed set of unit portraits and names for that tier: two columns of up to
 * three rows, plus a single unit in row 4. Clicks come in through withinBounds, which switches the
 * tier or closes the frame. On the epic tier, a click on a locked unit's button also opens a hint
 * in the owning screen's dialog. refresh loads the three unlock flags from preferences. Until it
 * is called, those flags stay false and every epic unit is drawn unlocked.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Config;
import com.galralix.game.Direction;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.RenderUtils;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.units.UnitType;

import java.util.ArrayList;
import java.util.List;

public class UnlockFrame extends DialogFrame {
	public static final int X = 5;
	public static int Y = 480 - 405;
	/**
	 * Vertical spacing of unit rows. Row cnt is placed cnt*75 pixels below the frame top in
	 * renderLine.
	 */
	private final static int ROW_HEIGHT = 75;
	private Button commonButton, rareButton, epicButton;
	/**
	 * Holds whichever tier button was last clicked. render and withinBounds compare it by
	 * reference to choose the tier.
	 */
	private Button rarity;
	/**
	 * True means the unit is still locked. These are written only by refresh.
	 */
	private boolean batSummonerLocked, gryphonLocked, draconianKingLocked;
	/**
	 * Click targets for the three lockable epic units, one per row of the right-hand column.
	 */
	private Button lockButton1, lockButton2, lockButton3;
	/**
	 * Extra vertical shift added to every message line. It is set through setTextYOffset.
	 */
	private int textYOffset = 0;
	/**
	 * Loader id of the background texture, drawn at the texture's own size.
	 */
	private int textureId;
	private SCScreen screen;
	private List<String> messages;

	public UnlockFrame(WarMageGame game, SCScreen screen, int x, int y, int frame) {
		super(game, game.getLoader(), x, y, true, frame, true);
		loader = game.getLoader();
		this.textureId = frame;
		this.screen = screen;
		this.messages = new ArrayList<String>();
		// Starts hidden. withinBounds and render do nothing until the frame is enabled.
		enabled = false;
		closeButton.setHexMapCoords(true);

		// Half the frame width minus half the OK button width. The tier buttons sit at -130, 0 and
		// +130 from here, so the 122-wide buttons leave an 8-pixel gap between them.
		int xOffset = (int) (frameArea.width / 2 - okButton.getRect().width / 2);
		commonButton = new Button(loader, xOffset - 130, 10, 122, 61, 32, "Common");
		commonButton.setHexMapCoords(true);
		commonButton.setParent(this);
		children.add(commonButton);

		rareButton = new Button(loader, xOffset + 0, 10, 122, 61, 32, "Rare");
		rareButton.setHexMapCoords(true);
		rareButton.setParent(this);
		children.add(rareButton);

		epicButton = new Button(loader, xOffset + 130, 10, 122, 61, 32, "Epic");
		epicButton.setHexMapCoords(true);
		epicButton.setParent(this);
		children.add(epicButton);

		// The offsets height-75, height-150 and height-225 match rows 1, 2 and 3 in renderLine
		// (cnt*ROW_HEIGHT).
		lockButton1 = new Button(loader, 410, (int) frameArea.height - 75, 200, 61);
		lockButton1.setHexMapCoords(true);
		lockButton1.setParent(this);
		children.add(lockButton1);

		lockButton2 = new Button(loader, 410, (int) frameArea.height - 150, 200, 61);
		lockButton2.setHexMapCoords(true);
		lockButton2.setParent(this);
		children.add(lockButton2);

		lockButton3 = new Button(loader, 410, (int) frameArea.height - 225, 200, 61);
		lockButton3.setHexMapCoords(true);
		lockButton3.setParent(this);
		children.add(lockButton3);

		// The okClicked branch in withinBounds is gated on isEnabled, so while OK stays disabled
		// only closeButton hides the frame.
		okButton.disable();
		rarity = commonButton;
	}

	/**
	 * Tests a click against every button, with no early return, so each matching button acts.
	 * Returns true when the point lies inside the frame, which tells the caller the click landed
	 * on it.
	 */
	@Override
	public boolean withinBounds(int x, int y) {
		boolean didIt = false;
		if (enabled) {
			if (okButton.isEnabled() && okButton.withinBounds(x, y))
				okClicked();
			if (commonButton.isEnabled() && commonButton.withinBounds(x, y))
				rarity = commonButton;
			if (rareButton.isEnabled() && rareButton.withinBounds(x, y))
				rarity = rareButton;
			if (epicButton.isEnabled() && epicButton.withinBounds(x, y))
				rarity = epicButton;
			if (closeButton.isEnabled() && closeButton.withinBounds(x, y)) {
				disable();
			}
			// Lock hints apply only on the epic tier, because the lock buttons line up with the
			// rows of that tier alone.
			if (rarity == epicButton) {
				if (batSummonerLocked && lockButton1.withinBounds(x, y)) {
					System.out.println("lock1");
					// The hint replaces the current dialog. clearDialog comes first, then
					// displayDialog creates the first line, and only then can getDialog append the
					// second line.
					screen.clearDialog();
					screen.displayDialog("Finish random map to unlock");
					screen.getDialog().addText("and get a Bat Summoner.");
				}
				if (gryphonLocked && lockButton2.withinBounds(x, y)) {
					System.out.println("lock2");
					screen.clearDialog();
					screen.displayDialog("Finish two random maps to unlock");
					screen.getDialog().addText("and get a Gryphon.");
				}
				if (draconianKingLocked && lockButton3.withinBounds(x, y)) {
					System.out.println("lock3");
					screen.clearDialog();
					screen.displayDialog("Finish three random maps to unlock");
					screen.getDialog().addText("and get a Draconian King.");
				}
			}
			// frameArea counts y upward while the click y counts down, so y is flipped. On a
			// 480-high screen, a click at y=100 tests y=380.
			if (frameArea.contains(x, Helper.getScreenHeight() - y)){
				didIt = true;
			}
		}
		return didIt;
	}

	public void refresh(){
		// A stored 0 means locked, and any other value counts as unlocked.
		batSummonerLocked = Config.getIntFromPrefs("batSummonerUnlocked") == 0;
		gryphonLocked = Config.getIntFromPrefs("gryphonUnlocked") == 0;
		draconianKingLocked = Config.getIntFromPrefs("draconianKingUnlocked") == 0;
	}

	protected void okClicked() {
		System.out.println("okay");
		disable();
	}

	/**
	 * Draws the background, then each message 20 pixels further than the last, then the chosen
	 * tier's units, and finally the children so the buttons sit on top.
	 */
	@Override
	public void render(SpriteBatch batch) {
		float x = frameArea.x;
		float y = frameArea.y;
		if (enabled) {
			TextureRegion t = loader.lazyFetch(textureId);
			int width = t.getRegionWidth();
			int height = t.getRegionHeight();
			batch.draw(t, x, y, width, height);
			int cnt = 0;
			for (String message : messages) {
				RenderUtils.renderText(batch, font, message, x + 220, y + 20 + textYOffset + cnt++ * 20, Color.WHITE);
			}
			
			if(rarity == commonButton) {
				// Column offsets are 0 and 200. Row 4 at offset 100 places one unit midway under
				// the two columns.
				renderLine(batch, UnitType.DWARF_FIGHTER, 1, 0, false);
				renderLine(batch, UnitType.GOBLIN_FIGHTER, 2, 0, false);
				renderLine(batch, UnitType.HUNTSMAN, 3, 0, false);
				renderLine(batch, UnitType.PEASANT, 4, 100, false);
				
				renderLine(batch, UnitType.DRAKE_ASSASSIN, 1, 200, false);
				renderLine(batch, UnitType.ELF_ARCHER, 2, 200, false);
				renderLine(batch, UnitType.MINER, 3, 200, false);
			}else if(rarity == rareButton) {
				renderLine(batch, UnitType.DWARF_PALADIN, 1, 0, false);
				renderLine(batch, UnitType.ELF_CONJURER, 2, 0, false);
				renderLine(batch, UnitType.HORSEMAN, 3, 0, false);
				renderLine(batch, UnitType.BARD, 4, 100, false);
				
				renderLine(batch, UnitType.LIZARDMAN_SHAMAN, 1, 200, false);
				renderLine(batch, UnitType.WOLF, 2, 200, false);
				renderLine(batch, UnitType.FIRE_MAGE, 3, 200, false);
			}else if(rarity == epicButton) {
				renderLine(batch, UnitType.RANGER, 1, 0, false);
				renderLine(batch, UnitType.LIZARDMAN, 2, 0, false);
				renderLine(batch, UnitType.SORCERER, 3, 0, false);

				renderLine(batch, UnitType.BAT_SUMMONER, 1, 200, batSummonerLocked);
				renderLine(batch, UnitType.GRYPHON, 2, 200, gryphonLocked);
				renderLine(batch, UnitType.DRACONIAN_KING, 3, 200, draconianKingLocked);
				
				renderLine(batch, UnitType.BLOB, 4, 100, false);
			}
	
			for (Control control : children) {
				control.render(batch);
			}
		}
	}

	/**
	 * Draws one unit's portrait, name and optional overlay at row cnt (1 is the top row) and
	 * column offset xOff. With a 480 screen, a frame at y=75 and a height of 405, row 2's image
	 * bottom is at 405+75-150 = 330 counting up.
	 */
	private void renderLine(SpriteBatch batch, UnitType type, int cnt, int xOff, boolean locked) {
		float x = frameArea.x;
		float y = frameArea.y;
		TextureRegion tr = loader.getTextureRegion(type, Team.PLAYER, Direction.LEFT);
		batch.draw(tr, x + 215 + xOff, frameArea.height + y - cnt * ROW_HEIGHT);
		// text is positioned from the top of the screen
		y = Helper.getScreenHeight() - frameArea.height - y;
		RenderUtils.renderText(batch, font, UnitType.getNiceName(type), x + 290 + xOff, y + cnt * ROW_HEIGHT - 55, Color.WHITE);
		if(locked) {
			// Texture 202 is drawn at the portrait's own position, over it.
			TextureRegion lock = loader.lazyFetch(202);
			batch.draw(lock, x + 215 + xOff, frameArea.y + frameArea.height - cnt * ROW_HEIGHT);
		}
	}

	@Override
	public void setXY(int x, int y) {
		// Only frameArea moves. render and renderLine derive every position from it.
		frameArea.setPosition(x, y);
	}

	@Override
	public void resume(Loader loader) {
		// Passes the loader on to the superclass, the OK button and the three tier buttons.
		super.resume(loader);
		if (okButton != null)
			okButton.resume(loader);
		commonButton.resume(loader);
		rareButton.resume(loader);
		epicButton.resume(loader);
	}

	@Override
	public void close() {
		// Hides the frame but keeps both the messages and the chosen tier.
		disable();
	}

	@Override
	public Rectangle getRect() {
		return frameArea;
	}

	@Override
	public void addText(String message) {
		// Each added line stays until clear is called.
		messages.add(message);
	}

	@Override
	public void addAllText(List<String> lines) {
		messages.addAll(lines);
	}

	@Override
	public void clear() {
		messages.clear();
	}

	@Override
	public void setTextYOffset(int textYOffset) {
		this.textYOffset = textYOffset;
	}

}
