/*
 * Asks the player to sign a name, which can be typed, cleared by clicking the text area, or
 * generated at random as a male or female name. The player is saved once the name is accepted. The
 * constructor installs a libGDX input processor whose typed-key handling edits nameEntered,
 * withinBounds handles clicks, and renderExtraThings draws the prompt, the current name and any
 * length warnings. textEntered stores a name of 4 to 12 characters on the Player, writes it
 * through FileUtil.savePlayer and disables the frame.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;

public class NameFrame extends DialogFrame {

    /**
     * Text box position, reused by renderExtraThings to place the typed name and the warnings.
     */
    private static final int TEXT_BOX_X = 550;

    private static final int TEXT_BOX_Y = 140;

    private String nameEntered = "";

    /**
     * Set by textEntered for names that are too short; render shows it only while the name is
     * still under 4 characters.
     */
    private String errorMessage = "";

    private Button enterButton;

    private Button generateButton;

    private Button generateFemaleButton;

    private TextBox textBox;

    public NameFrame(final WarMageGame game, final Loader loader, final int x, final int y) {
        super(game, loader, x, y, false, 162, true);
        enterButton = new Button(game.getLoader(), 590, 180, 122, 61, 32, "Sign");
        enterButton.setParent(this);
        enterButton.setHexMapCoords(true);
        children.add(enterButton);
        generateButton = new Button(game.getLoader(), 380, 180, 122, 61, 32, "Male");
        generateButton.setParent(this);
        generateButton.setHexMapCoords(true);
        children.add(generateButton);
        generateFemaleButton = new Button(game.getLoader(), 380, 260, 122, 61, 32, "Female");
        generateFemaleButton.setParent(this);
        generateFemaleButton.setHexMapCoords(true);
        children.add(generateFemaleButton);
        textBox = new TextBox(game.getLoader(), TEXT_BOX_X, TEXT_BOX_Y, 200, 27, 175, "");
        textBox.setParent(this);
        textBox.setHexMapCoords(true);
        textBox.enable();
        children.add(textBox);
        okButton.disable();
        // Only keyTyped does anything; every handler returns false, so no event is marked as
        // consumed.
        InputProcessor inputProc = new InputProcessor() {
            @Override
            public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
                return false;
            }

            @Override
            public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
                return false;
            }

            @Override
            public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
                return false;
            }

            @Override
            public boolean scrolled(final float amountX, final float amountY) {
                return false;
            }

            @Override
            public boolean mouseMoved(final int screenX, final int screenY) {
                return false;
            }

            @Override
            public boolean keyUp(final int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(final char character) {
                System.out.println("" + (int) character);
                // Enter hides the on-screen keyboard and submits the current name.
                if (character == '\n') {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    textEntered();
                } else if (character == 8) {
                    if ((nameEntered != null) && (nameEntered.length() > 0)) {
                        nameEntered = nameEntered.substring(0, nameEntered.length() - 1);
                    }
                } else if (("" + character).matches("^[a-zA-Z 0-9\\.\\-\\/]*$")) {
                    nameEntered += character;
                }
                return false;
            }

            @Override
            public boolean keyDown(final int keycode) {
                return false;
            }
        };
        // Gdx.input.setInputProcessor replaces any processor installed before, so typing goes to
        // this handler from construction on.
        Gdx.input.setInputProcessor(inputProc);
    }

    /**
     * Accepts lengths 4 to 12: "Ann" sets the error message, "Annabelle" is saved and closes the
     * frame, and a 13-character name does nothing here while render shows the maximum-length
     * warning.
     */
    protected void textEntered() {
        if ((nameEntered.length() <= 12) && (nameEntered.length() >= 4)) {
            Player.getInstance().setName(nameEntered);
            FileUtil.savePlayer();
            disable();
        }
        if (nameEntered.length() < 4) {
            errorMessage = "Must be at least 4 characters.";
        }
    }

    /**
     * OK does nothing; the name is accepted only through Sign or the Enter key.
     */
    @Override
    public void okButtonClick() {
    }

    /**
     * Layout assumes an 800 by 480 area centred on the screen; for example, a 1280 by 720 screen
     * gives an offset of 240 and 120.
     */
    @Override
    protected void renderExtraThings(final SpriteBatch batch) {
        int xxx = ((Helper.getScreenWidth() - 800) / 2);
        int yyy = ((Helper.getScreenHeight() - 480) / 2);
        // Draws a 400 by 350 region taken from the top-left of the texture behind region 342.
        batch.draw(game.getLoader().lazyFetch(342).getTexture(), xxx + 50, yyy + 50, 0, 0, 400, 350, 1, 1, 0, 0, 0, 400,
                350, false, false);
        RenderUtils.renderText(batch, font,
                "Welcome to Stilmoth Academy! To apply for the final warmage exam please sign your name below.",
                xxx + 20, yyy + 70, Color.WHITE);
        RenderUtils.renderText(batch, font, nameEntered, xxx + TEXT_BOX_X + 12, yyy + TEXT_BOX_Y + 127 + 8,
                Color.WHITE);
        if (nameEntered.length() > 12) {
            RenderUtils.renderText(batch, font, "12 characters maximum.", xxx + TEXT_BOX_X + 12, yyy + 317, Color.WHITE);
        }
        if ((errorMessage != null) && (nameEntered.length() < 4)) {
            RenderUtils.renderText(batch, font, errorMessage, xxx + TEXT_BOX_X + 12, yyy + 337, Color.WHITE);
        }
    }

    /**
     * The fixed rectangle covers the text box; clicking it clears the name, shows the on-screen
     * keyboard and consumes the click. The Sign and name buttons leave didIt false, so their
     * clicks are still passed to DialogFrame.
     */
    @Override
    public boolean withinBounds(final int x, final int y) {
        boolean didIt = false;
        System.out.println("NameFrame click " + x + " " + y);
        Rectangle rect = new Rectangle(530, 120, 240, 67);
        if (rect.contains(x, y)) {
            nameEntered = "";
            System.out.println("textbox click");
            Gdx.input.setOnscreenKeyboardVisible(true);
            didIt = true;
        }
        if (!didIt) {
            if ((enterButton != null) && enterButton.withinBounds(x, y)) {
                textEntered();
            }
        }
        if (!didIt) {
            if (generateButton.withinBounds(x, y)) {
                nameEntered = Helper.getRandomPlayerName(true);
            }
        }
        if (!didIt) {
            if (generateFemaleButton.withinBounds(x, y)) {
                nameEntered = Helper.getRandomPlayerName(false);
            }
        }
        if (!didIt) {
            didIt = super.withinBounds(x, y);
        }
        return didIt;
    }

    public void hideCancelButton() {
        cancelButton.disable();
        okButton.center();
    }

    /**
     * The typed name is cleared every time the frame is shown or hidden.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        nameEntered = "";
    }

}
