/*
 * A dialog where the player types a promo code. If the code holds the expected value and has not
 * been redeemed, a level 3 gryphon is added to the player's units and the game is saved. The
 * constructor installs an InputProcessor as the global one, which builds promoCode one character
 * at a time and checks it on Enter. Clicking the text box area clears the code and messages and
 * opens the on-screen keyboard. renderExtraThings shows the typed code and one outcome message,
 * and setEnabled clears all of it.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Config;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.iap.RealShopScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

/**
 * Allows to enter a promo code, gives a reward unit to the player.
 */
public class PromoFrame extends DialogFrame {

	private static final String PROMO_CODE_1 = "LZRD";

	/**
	 * This preference key is set to 1 once the reward is given, so a second redemption is refused.
	 */
	private static final String PROMO_UNIT1_RECEIVED = "promoUnit1Received";

	private static final int TEXT_BOX_Y = 100;
	private static final int TEXT_BOX_X = 450;

	private RealShopScreen parent;

	private int random1;

	private int random2;

	private Button enterButton;

	private TextBox textBox;
	private String promoCode = "";
	private boolean solutionOK = false;
	private String sku;

	private Unit received = null;
	private boolean displayBadCode = false;
	private boolean displayCodeAlreadyUsedUp = false;

	public PromoFrame(WarMageGame game, Loader loader, RealShopScreen parent,
			int x, int y) {
		super(game, loader, x, y, false, 162, false);

		this.parent = parent;

		textBox = new TextBox(game.getLoader(), TEXT_BOX_X, TEXT_BOX_Y, 200,
				27, 175, "");
		textBox.setHexMapCoords(true);
		textBox.enable();
		children.add(textBox);
		okButton.disable();
		randomize();

		InputProcessor inputProc = new InputProcessor() {

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer,
					int button) {
				return false;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				return false;
			}

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer,
					int button) {
				return false;
			}

			@Override
			public boolean scrolled(float amountX, float amountY) {
				return false;
			}

			@Override
			public boolean mouseMoved(int screenX, int screenY) {
				return false;
			}

			@Override
			public boolean keyUp(int keycode) {
				return false;
			}

			@Override
			public boolean keyTyped(char character) {
				System.out.println("" + (int)character);
				if (character == '\n' || character == '\r') {
					Gdx.input.setOnscreenKeyboardVisible(false);
					// This is a contains check, so the code is accepted anywhere inside longer
					// input, such as extra letters typed before it.
					if (promoCode.contains(PROMO_CODE_1)) {
						if (Config.getIntFromPrefs(PROMO_UNIT1_RECEIVED) == 1) {
							displayCodeAlreadyUsedUp = true;
							displayBadCode = false;
							received = null;
						} else {
							UnitFactory factory = UnitFactory.getInstance();
							// The gryphon is levelled to 3 and added to the player, the flag is
							// saved and the whole game is written, so the reward survives a
							// restart.
							received = factory.buildGryphon(0, 0, Team.LEFT);
							received.levelUpToLevel(3);
							Player.getInstance().addUnitAndSort(received);
							Config.saveIntToPrefs(PROMO_UNIT1_RECEIVED, 1);
							FileUtil.saveGame();
							// This flag is also set on success, but render shows the received unit
							// first while received is non-null.
							displayCodeAlreadyUsedUp = true;
							displayBadCode = false;
						}
					} else {
						displayCodeAlreadyUsedUp = false;
						displayBadCode = true;
						received = null;
					}
				}
				else if(character == '\b') {
					// Backspace on empty input is ignored.
					if (promoCode == null || promoCode.length() <= 0) {
						return false;
					}
					promoCode = promoCode.substring(0, promoCode.length() - 1);
				}
				else {
					// Any other character, including other control characters, is appended in
					// upper case, so input is case-insensitive.
					promoCode = promoCode + Character.toUpperCase(character);
				}

				// Returning false leaves the event unconsumed.
				return false;
			}

			

			@Override
			public boolean keyDown(int keycode) {
				return false;
			}
		};

		// Replaces whatever input processor was registered, so key input comes here until another
		// one is set.
		Gdx.input.setInputProcessor(inputProc);

	}

	public void randomize() {
		solutionOK = false;
		// Clears solutionOK and rolls two numbers from Helper.dice, offset by 4 and 5.
		random1 = Helper.dice(5) + 4;
		random2 = Helper.dice(5) + 5;
	}

	@Override
	public void okButtonClick() {
		

	}

	@Override
	protected void renderExtraThings(SpriteBatch batch) {
		batch.draw(game.getLoader().lazyFetch(227).getTexture(), 50, 75, 0, 0,
				400, 350, 1, 1, 0, 0, 0, 400, 350, false, false);

		RenderUtils
				.renderText(
						batch,
						font,
						"Greetings! Here you may acquire a powerful creature if you know the secret code.",
						20, 40, Color.WHITE);
		RenderUtils
				.renderText(batch, font,
						"(Get it from promotions or advertisements.)", 20, 60,
						Color.WHITE);
		RenderUtils.renderText(batch, font, promoCode, TEXT_BOX_X + 20,
				TEXT_BOX_Y + 8, Color.WHITE);
		// Only one outcome is shown: a received unit takes precedence over the bad-code message,
		// which takes precedence over the already-used one.
		if (received != null) {
			batch.draw(received.getTextureRegion(game.getLoader()),
					TEXT_BOX_X - 30, TEXT_BOX_Y + 100);
			RenderUtils.renderText(batch, font, "You received:", TEXT_BOX_X + 70,
					TEXT_BOX_Y + 100, Color.WHITE);
			RenderUtils.renderText(batch, font, "Level 3 Gryphon", TEXT_BOX_X + 70,
					TEXT_BOX_Y + 120, Color.WHITE);
		}
		else if(displayBadCode) {
			RenderUtils.renderText(batch, font, "Invalid promo code! Please try again!",
					TEXT_BOX_X + 20, TEXT_BOX_Y + 50, Color.WHITE);
		}
		else if(displayCodeAlreadyUsedUp) {
			RenderUtils.renderText(batch, font,
					"This promo code was already used to \nreceive a promo unit. \nEach code can be used only once.",
					TEXT_BOX_X + 20, TEXT_BOX_Y + 50, Color.WHITE);
		}
	}
	
	@Override
	public boolean withinBounds(int x, int y) {
		boolean didIt = false;
		System.out.println("PromoFrame click " + x + " " + y);
		// The area around the text box, 20 pixels larger on the left and bottom, spans 430..670 by
		// 80..147 and is compared with the raw click coordinates.
		Rectangle rect = new Rectangle(TEXT_BOX_X - 20, TEXT_BOX_Y - 20, 240, 67);
		if (rect.contains(x, y)) {
			promoCode = "";
			displayBadCode = false;
			displayCodeAlreadyUsedUp = false;
			System.out.println("textbox click");
			Gdx.input.setOnscreenKeyboardVisible(true);
			didIt = true;
		}
		if (!didIt) {
			// Clicks outside that area go to the dialog's own handling.
			didIt = super.withinBounds(x, y);
		}
		return didIt;
	}

	public void hideCancelButton() {
		cancelButton.disable();
		okButton.center();

	}

	public void setSKU(String sku) {
		this.sku = sku;

	}

	/**
	 * Both enabling and disabling wipe the typed code, the messages and the shown reward, so the
	 * dialog opens empty.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		promoCode = "";
		displayBadCode = false;
		displayCodeAlreadyUsedUp = false;
		received = null;
	}

}
