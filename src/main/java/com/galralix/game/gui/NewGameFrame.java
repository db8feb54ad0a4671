/*
 * Abstract dialog in which the player steps the global difficulty up or down and then picks a
 * world size, which finishes the dialog through the subclass's done(). Difficulty is held in
 * WarMageGame's static state and world size in the World singleton, so the frame keeps no
 * selection of its own. renderExtraThings reads the current difficulty each frame to show its
 * name, an icon and the enemy team level. withinBounds tries the buttons in turn, stops at the
 * first one that handles the click, and otherwise falls back to DialogFrame.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Difficulty;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.world.World;

public abstract class NewGameFrame extends DialogFrame {

    /**
     * Button.
     */
    private Button decButton;

    /**
     * Button.
     */
    private Button incButton;

    /**
     * Button.
     */
    private Button smallButton;

    /**
     * Button.
     */
    private Button mediumButton;

    /**
     * Button.
     */
    private Button largeButton;

    /**
     * Ctor.
     * @param game The game
     * @param loader The loader
     * @param x x
     * @param y y
     */
    public NewGameFrame(final WarMageGame game, final Loader loader, final int x, final int y) {
        super(game, loader, x, y, false, 162, true);
        // OK is disabled because choosing a size is what confirms the dialog.
        okButton.disable();

        decButton = new Button(loader, 65, 205, 50, 50, 155);
        decButton.setParent(this);
        decButton.setHexMapCoords(true);
        children.add(decButton);

        incButton = new Button(loader, 180, 205, 50, 50, 156);
        incButton.setParent(this);
        incButton.setHexMapCoords(true);
        children.add(incButton);

        // The x position that would centre OK; the size buttons sit 130 px apart around it. For
        // example, a frame 800 px wide with OK 122 px wide gives 339, placing Small, Medium and
        // Large at 209, 339 and 469.
        int xToCenter = (int) (frameArea.width / 2.0f - okButton.getRect().width / 2.0f);
        smallButton = new Button(loader, xToCenter - 260 + 130, 20, 122, 61, 32, "Small");
        smallButton.setParent(this);
        smallButton.setHexMapCoords(true);
        smallButton.setFontColor(Color.BLACK);
        children.add(smallButton);
        mediumButton = new Button(loader, xToCenter - 260 + 260, 20, 122, 61, 32, "Medium");
        mediumButton.setParent(this);
        mediumButton.setHexMapCoords(true);
        mediumButton.setFontColor(Color.BLACK);
        children.add(mediumButton);
        largeButton = new Button(loader, xToCenter - 260 + 390, 20, 122, 61, 32, "Large");
        largeButton.setParent(this);
        largeButton.setHexMapCoords(true);
        largeButton.setFontColor(Color.BLACK);
        children.add(largeButton);
    }

    /**
     * Draws on an 800 by 480 area centred on the screen, and shows an icon region chosen by
     * difficulty; any value not in the switch keeps region 136.
     */
    @Override
    protected void renderExtraThings(final SpriteBatch batch) {
        int xxx = ((Helper.getScreenWidth() - 800) / 2);
        int yyy = ((Helper.getScreenHeight() - 480) / 2);
        RenderUtils.renderText(batch, font, "Select difficulty:", xxx + 20, yyy + 100, Color.WHITE);
        RenderUtils.renderText(batch, font, WarMageGame.getDifficulty().getDisplayedName(), xxx + 125, yyy + 150,
                Color.WHITE);
        int r = 136;
        switch (WarMageGame.getDifficulty()) {
            case APPRENTICE:
                r = 136;
                break;
            case LIBRARIAN:
                r = 133;
                break;
            case SORCERER:
                r = 234;
                break;
            case ARCHMAGE:
                r = 137;
                break;
            case WARMAGE:
                r = 135;
                break;
        }
        batch.draw(loader.lazyFetch(r), xxx + 120, yyy + 240);
        RenderUtils.renderText(batch, font, "Enemy team level: " + WarMageGame.getDifficulty().getLevel(), xxx + 250,
                yyy + 150, Color.WHITE);
    }

    /**
     * Each size button stores the size (1, 2 or 3) on the World before calling done(), so done()
     * sees the chosen size.
     */
    @Override
    public boolean withinBounds(final int x, final int y) {
        boolean didIt = false;
        if (!didIt) {
            if (incButton.withinBounds(x, y)) {
                Difficulty diff = WarMageGame.getDifficulty();
                WarMageGame.setDifficulty(diff.next());
                didIt = true;
                System.out.println("difficulty increased");
            }
        }
        if (!didIt) {
            if (decButton.withinBounds(x, y)) {
                Difficulty diff = WarMageGame.getDifficulty();
                WarMageGame.setDifficulty(diff.last());
                didIt = true;
                System.out.println("difficulty decreased");
            }
        }
        if (!didIt) {
            if (smallButton.withinBounds(x, y)) {
                World.getInstance().setSize(1);
                done();
                didIt = true;
            }
        }
        if (!didIt) {
            if (mediumButton.withinBounds(x, y)) {
                World.getInstance().setSize(2);
                done();
                didIt = true;
            }
        }
        if (!didIt) {
            if (largeButton.withinBounds(x, y)) {
                World.getInstance().setSize(3);
                done();
                didIt = true;
            }
        }
        if (!didIt) {
            didIt = super.withinBounds(x, y);
        }
        return didIt;
    }

    /**
     * With Cancel hidden, OK is re-centred in the dialog.
     */
    public void hideCancelButton() {
        cancelButton.disable();
        okButton.center();
    }

    /**
     * Called only after a size button has stored the world size.
     */
    public abstract void done();

}
