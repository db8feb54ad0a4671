/*
 * Lets the player summon random units by spending summoning scrolls, buy scrolls for gold, sell
 * units, and toggle a panel of creatures that summoning can produce. A Summon click records a
 * start time and turns on the circle animation. Each render measures the elapsed time and, after
 * three seconds, creates the unit through UnitFactory, adds it to the player and takes one scroll.
 * Selling and buying scrolls open a ConfirmFrame, and nothing changes until its confirmed() runs.
 * summonedUnit holds both the newest summon and the unit picked from the player's list, and
 * selling acts on it. Pressing Space saves the game and opens WorldScreen.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.gui.UnlockFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.SummonRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

import java.util.Date;

public class SummonScreen extends SCScreen {

    SpriteBatch batch;

    /**
     * Holds the time the current summon animation began, or null when no summon is running. render
     * derives millisElapsed from it.
     */
    private Date startSummonDate;

    /**
     * Created the first time Chances is clicked. Later clicks toggle it instead of creating a new
     * one.
     */
    private UnlockFrame unlockFrame;

    float time = 0;

    Boolean clickProcessed = false;

    /**
     * True while the summoning circle animation plays. It is set on a Summon click and cleared
     * when the unit appears.
     */
    boolean circleOn = false;

    private Button sellButton;

    private Button summonButton;

    private Button scrollButton;

    private Button chancesButton;

    /**
     * Holds the unit shown in the info frame and the target of Sell, whether it was just summoned
     * or picked from the list. Most button clicks clear it.
     */
    Unit summonedUnit;

    SummonRenderer renderer;

    private SelectUnitFrame selectUnitFrame;

    private UnitInfoFrame infoFrame;

    public SummonScreen(WarMageGame game) {
        super(game);

        // The four buttons sit in a row 130 px apart, leftward from screenWidth - 130.
        sellButton = new Button(game.getLoader(), screenWidth - 130 - 520, screenHeight - 70, 122, 61, 32, "Sell - 100g");
        sellButton.setHoverText("Sell the selected creature |for 100 gold pieces.");
        sellButton.setFontColor(new Color(Color.BLACK));
        children.add(sellButton);

        summonButton = new Button(game.getLoader(), screenWidth - 130 - 130, screenHeight - 70, 122, 61, 32, "Summon");
        summonButton.setHoverText("Summon a random creature. |This consumes a summoning scroll.");
        summonButton.setFontColor(new Color(Color.BLACK));
        children.add(summonButton);

        scrollButton = new Button(game.getLoader(), screenWidth - 130 - 260, screenHeight - 70, 122, 61, 32, 3);
        scrollButton.setHoverText("Buy one summoning scroll. |Costs 1000 gold.");
        scrollButton.setFontColor(new Color(Color.BLACK));
        children.add(scrollButton);

        chancesButton = new Button(game.getLoader(), screenWidth - 130 - 390, screenHeight - 70, 122, 61, 32, "Chances");
        chancesButton.setHoverText("Toggle the summoning panel. |This will show you the creatures |available from summoning.");
        chancesButton.setFontColor(new Color(Color.BLACK));
        children.add(chancesButton);

        summonedUnit = null;

        renderer = new SummonRenderer(Dungeon.getInstance(), game);

        // Places each occupied formation cell (i, j) at grid (i + 2, j + 3). Unlike the store,
        // this screen leaves dead units in the squad.
        if (Player.getInstance().getUnits().size() == 0
            && Player.getInstance().getSquad().getHeadCount() == 0) {
        }
        else {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if (Player.getInstance().getSquad().getFormation()[i][j] != null) {
                        Player.getInstance().getSquad().getFormation()[i][j].setXY(i + 2, j + 3);
                    }
                }
            }
        }

        selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
        selectUnitFrame.enable();

        // The info frame is not added to children. It is passed to the renderer directly.
        infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y);
    }

    @Override
    public void show() {
        super.show();

        batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 320);
        
        // Refreshes the panel's contents each time the screen is shown again.
        if (unlockFrame != null) {
            unlockFrame.refresh();
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // millisElapsed stays 0 when no summon is running. Otherwise it is the time since the
        // Summon click, in milliseconds, cast to int.
        int millisElapsed = 0;
        if (startSummonDate != null) {
            millisElapsed = (int) (new Date().getTime() - startSummonDate.getTime());
        }

        renderer.render(delta, circleOn, summonedUnit, selectUnitFrame, infoFrame, scrollButton, sellButton,
                summonButton, backButton, millisElapsed, dialog, chancesButton, unlockFrame, helpButton, helpDialog,
                children);

        time += delta;

        processControls(delta);

        // the summoning animation runs for three seconds before the unit appears
        if (startSummonDate != null && millisElapsed > 3000) {
            // The scroll is consumed here, at the end of the animation, not at the click. A second
            // Summon click during the animation replaces startSummonDate and restarts the three
            // seconds.
            Unit summoned = summonUnit();
            infoFrame.enable();
            infoFrame.setSelUnit(summoned);

            startSummonDate = null;
            circleOn = false;
        }
    }

    private void processControls(float delta) {
        int x = Helper.getMouseX(renderer.getViewport());
        int y = Helper.getMouseY(renderer.getViewport());

        super.processControls(x, y, delta);
        
        // Space saves the game first and then replaces this screen with WorldScreen.
        if(Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            goToNextScreen();
        }
    }

    private void goToNextScreen() {
        FileUtil.saveGame();
        game.setScreen(new WorldScreen(game));
    }
    
    @Override
    protected boolean mouseClickReleased(int x, int y) {
        // The base screen handles the click first. A click inside the info frame also counts as
        // handled, so buttons beneath it do not react.
        boolean didIt = super.mouseClickReleased(x, y);
        
        if (!didIt) {
            didIt = infoFrame.withinBounds(x, y);
        }

        renderer.getCam().unproject(new Vector3(x, y, 0));

        // Chances closes every other control except the unlock panel and clears the current
        // selection.
        if (!didIt && chancesButton.withinBounds(x, y)) {
            closeControls(unlockFrame);
            if (unlockFrame == null) {
                unlockFrame = new UnlockFrame(game, this, 5, UnlockFrame.Y, 162);
                unlockFrame.refresh();
                unlockFrame.enable();
            }
            else {
                unlockFrame.setEnabled(!unlockFrame.isEnabled());
                unlockFrame.refresh();
            }

            summonedUnit = null;
            infoFrame.disable();

            didIt = true;
        }

        // A click inside an open unlock panel closes the other controls and counts as handled.
        if (unlockFrame != null && !didIt && unlockFrame.withinBounds(x, y)) {
            closeControls(unlockFrame);
            didIt = unlockFrame.withinBounds(x, y);
        }

        if (summonButton.withinBounds(x, y) && !didIt) {
            closeControls(null);
            summonedUnit = null;
            
            // Summoning needs at least one scroll unless dev mode is on. Here only the animation
            // starts; the scroll is taken when the unit appears.
            if(Player.getInstance().getSummoningScrolls() <= 0 && !Config.isDevMode()) {
                clearDialog();
                displayDialog("Not enough summoning scrolls.");
            }
            else {
                startSummonDate = new Date();
                circleOn = true;
                summonedUnit = null;

                Helper.playSound(game.getLoader(), 1029, 0.1f);

                didIt = true;
            }
        }

        if (sellButton.withinBounds(x, y) && !didIt) {
            closeControls(null);
            
            if(summonedUnit != null) {
                // Nothing changes until confirmed(). It removes the unit selected when the dialog
                // opened.
                final Unit unitToSell = summonedUnit;
                dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
                    @Override
                    public void confirmed() {
                        Player.getInstance().getUnits().remove(unitToSell);
                        summonedUnit = null;
                        infoFrame.disable();
                        infoFrame.setSelUnit(null);
                        Player.getInstance().addGold(100);
                        disable();
                    }
                };

                clearDialog();
                // The question names the unit now selected. The 100 gold is added only when the
                // dialog is confirmed.
                displayDialog("Sell " + summonedUnit.getNiceName() + " for 100 gold?", false, false);
                dialog.addCancelButton();
                didIt = true;
            }
            else {
                clearDialog();
                displayDialog("Please select an unit to sell.");
                // The dialog may still be a ConfirmFrame from an earlier sell or buy. Its cancel
                // button is hidden so this message only needs acknowledging.
                if (dialog instanceof ConfirmFrame) {
                    ((ConfirmFrame) dialog).hideCancelButton();
                }
            }
        }

        // The list is checked even when an earlier branch handled the click. A hit there replaces
        // summonedUnit.
        int selUnitIndex = selectUnitFrame.getIndex(x, y);

        if (selUnitIndex >= 0 && selUnitIndex < Player.getInstance().getUnits().size()) {
            summonedUnit = Player.getInstance().getUnits().get(selUnitIndex);
            infoFrame.enable();
            infoFrame.setSelUnit(summonedUnit);
            didIt = true;
        }

        // The scroll button is checked without looking at didIt. Buying needs 1000 gold unless dev
        // mode is on. Example: on confirmation, 2500 gold becomes 1500 and one SUMMONING_SCROLL
        // item is added to the item bag.
        if (scrollButton.withinBounds(x, y)) {
            summonedUnit = null;
            
            closeControls(null);
            if(Player.getInstance().getGold() < 1000 && !Config.isDevMode()) {
                clearDialog();
                displayDialog("1000 gold is needed for a summoning");
                dialog.addText("scroll.");
                didIt = true;
            }
            else {
                dialog = new ConfirmFrame(game, game.getLoader(),DialogFrame.X, DialogFrame.Y) {
                    @Override
                    public void confirmed() {
                        Player.getInstance().subtractGold(1000);
                        Player.getInstance().getItemBag().add(new Item(ItemType.SUMMONING_SCROLL));
                        disable();
                    }
                };

                clearDialog();
                displayDialog("Buy summoning scroll for 1000 gold?", false, false);
                dialog.addCancelButton();
                didIt = true;
            }
        }

        if(didIt) {
            Helper.playSound(game.getLoader(), 1000, 0.2f);
        }

        return didIt;
    }

    /**
     * Always disables the info frame, and disables the dialog and the unlock panel unless one of
     * them is excludedControl. Passing null closes both.
     */
    private void closeControls(Control excludedControl) {
        infoFrame.disable();

        if (dialog != null && excludedControl != dialog) {
            dialog.disable();
        }

        if (unlockFrame != null && excludedControl != unlockFrame) {
            unlockFrame.disable();
        }
    }

    /**
     * Asks UnitFactory for a random unit, adds it to the player's sorted units, takes one scroll,
     * and returns the unit for render to show.
     */
    private Unit summonUnit() {
        summonedUnit = UnitFactory.getInstance().summonUnit();
        Player.getInstance().addUnitAndSort(summonedUnit);
        Player.getInstance().subtractSummoningScrolls(1);

        return summonedUnit;
    }

    @Override
    public void hide() {
        Gdx.app.debug("Cubocy", "dispose intro");
        // Disposes the batch created in show.
        batch.dispose();
    }

    /**
     * Reloads every control's resources from the game's current loader and reloads the renderer's
     * animations. Controls that may not exist yet are null-checked.
     */
    @Override
    public void setNewLoader(Loader loader) {
        backButton.resume(game.getLoader());
        scrollButton.resume(game.getLoader());
        sellButton.resume(game.getLoader());
        summonButton.resume(game.getLoader());
        selectUnitFrame.resume(game.getLoader());
        infoFrame.resume(game.getLoader());
        chancesButton.resume(game.getLoader());

        if (unlockFrame != null) {
            unlockFrame.resume(game.getLoader());
        }
        
        if (dialog != null) {
            dialog.resume(game.getLoader());
        }

        renderer.loadAnimations();

        helpButton.resume(game.getLoader());
        if (helpDialog != null) {
            helpDialog.resume(game.getLoader());
        }
    }

    @Override
    public void resize(int width, int height) {
        renderer.resize(width, height);
    }

    /**
     * Clears the selection and hides the info frame.
     */
    public void reset() {
        summonedUnit = null;
        infoFrame.disable();
    }
}
