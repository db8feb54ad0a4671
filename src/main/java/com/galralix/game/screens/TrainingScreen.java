/*
 * Runs the training-hall screen, where units are dragged between the player's reserve list and the
 * settlement's list of assigned units. Each frame hands the screen state to TrainingRenderer, then
 * reads the mouse and lets the superclass pass input to dragStarted and mouseClickReleased. Those
 * two handlers move units between the lists and keep selectedUnit, dragging and the info frame in
 * step. show and every later handler read trainingHall without a null check, so setTrainingHall
 * must be called before the screen is shown. Every two seconds, assigned units that are idle or
 * running are pushed back into their attack state.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.renderer.TrainingRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.Date;

public class TrainingScreen extends SCScreen {
    /**
     * Seconds between the passes in render that put idle or running assigned units back into their
     * attack state.
     */
    private final static int ANIM_TIME_INTERVAL = 2;
    private final static int UPDATE_TIME_INTERVAL = 10;
    SpriteBatch batch;
    Unit selectedUnit;
    Settlement trainingHall;

    float time = 0;
    float lastHealTime = 0;
    float healInterval = 100;

    Boolean clickProcessed = false;

    private Pos mousePos = new Pos(0, 0);
    private Date lastUpdate = new Date();
    private Date lastAnimUpdate = new Date();

    /**
     * Passed unchanged to the renderer each frame; nothing in this screen adds to it.
     */
    Squad enemySquad = new Squad(100, 0, 0, null, false);

    UnitInfoFrame infoFrame;
    TrainingRenderer renderer;
    SelectUnitFrame selectUnitFrame;
    Button recallButton;

    public TrainingScreen(WarMageGame game) {
        super(game);
        infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y);
        children.add(infoFrame);
        renderer = new TrainingRenderer(Dungeon.getInstance(), game);
        selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
        selectUnitFrame.enable();
        // Placed from the right and top edges of the screen size known at construction. infoFrame
        // and recallButton join children, while selectUnitFrame is handed to the renderer on its
        // own.
        recallButton = new Button(game.getLoader(), screenWidth - 130 - 260, screenHeight - 70, 122, 61, 32, "Recall");
        recallButton.setHoverText("Recall one worker from this building |to your reserve.");
        recallButton.setFontColor(new Color(Color.BLACK));
        children.add(recallButton);
    }

    @Override
    public void show() {
        super.show();
        batch = new SpriteBatch();
        // The projection maps a fixed 480 by 480 area whatever the window size.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);

        // spread out units
        int cnt = 0;
        // Each non-null assigned unit gets its own row in column 1, in list order, so three units
        // land at (1,0), (1,1) and (1,2); null entries are skipped without using up a row.
        for (Unit unit : trainingHall.getAssignedUnits()) {
            if (unit != null) {
                unit.setPos(new Pos(1, cnt++));
            }
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Drawing comes before processControls, so the renderer sees the mouse position stored on
        // the previous frame.
        renderer.render(delta, Player.getInstance().getSquad(), trainingHall, enemySquad, selectedUnit, selectUnitFrame,
                backButton, infoFrame, recallButton, dialog, dragging, mousePos, helpButton, helpDialog, children);

        processControls(delta);

        // update unit states
        int elapsedForAnim = (int) ((new Date().getTime() - lastAnimUpdate.getTime()) / 1000);
        // Elapsed time is truncated to whole seconds, so 1999 ms counts as 1 and does nothing.
        // With 5 seconds elapsed the loop runs twice (5 to 3 to 1), and the leftover second is
        // dropped because lastAnimUpdate is reset to now rather than advanced by the interval.
        while (elapsedForAnim >= ANIM_TIME_INTERVAL) {
            elapsedForAnim -= ANIM_TIME_INTERVAL;
            lastAnimUpdate = new Date();
            for (Unit unit : trainingHall.getAssignedUnits()) {
                if (unit != null && (unit.getState() == Unit.STATE_IDLE || unit.getState() == Unit.STATE_RUN)) {
                    unit.setState(Unit.STATE_ATTACK);
                    // Restarting the state time plays the attack animation from its first frame.
                    unit.resetStateTime();
                }
            }
        }
    }

    @Override
    protected void dragStarted(int x, int y) {
        // Handlers are tried in order, and the first to claim the press stops the rest: the
        // reserve list in selectUnitFrame, then the info frame's own controls, then units standing
        // in the hall. A press that none of them claims clears the selection.
        boolean didIt = false;

        // select from unit frame
        int selUnitIndex = selectUnitFrame.getIndex(x, y);
        if (selUnitIndex >= 0 && selUnitIndex < Player.getInstance().getUnits().size()
                && trainingHall.getAssignedUnits() != null) {
            // getIndex is range-checked against the reserve size above, so a press on a slot past
            // the last reserve unit selects nothing.
            selectedUnit = Player.getInstance().getUnits().get(selUnitIndex);
            infoFrame.setSelUnit(selectedUnit);
            infoFrame.enable();
            System.out.println("start dragging");
            didIt = true;
        }

        if (!didIt) {
            didIt = infoFrame.preCheckClick(x, y);
        }

        if (!didIt) {
            // Only this branch, which picks a unit already in the hall, switches dragging on.
            Unit draggedUnit = checkSelectedUnit(x, y, trainingHall.getAssignedUnits(), dragging, selectedUnit);
            if (draggedUnit != null) {
                selectedUnit = draggedUnit;
                infoFrame.setSelUnit(selectedUnit);
                infoFrame.enable();
                dragging = true;
                didIt = true;
            }
        }

        if (!didIt) {
            selectedUnit = null;
        }

    }

    private void processControls(float delta) {
        // Mouse coordinates go through the renderer's viewport so they match the space the screen
        // is drawn in.
        int x = Helper.getMouseX(renderer.getViewport());
        int y = Helper.getMouseY(renderer.getViewport());

        super.processControls(x, y, delta);

        // Kept for the next render call, which passes it to the renderer.
        mousePos.set(x, y);

    }

    /**
     * Dropping the unit.
     */
    @Override
    public boolean mouseClickReleased(int x, int y) {
        // Each step runs only if no earlier one handled the release. The order is: the info frame
        // swallows releases inside its bounds, then the recall button, then dropping a dragged
        // unit onto the reserve list, then placing it in the hall, then the superclass. A handled
        // release plays a click sound, and an unhandled one hides the info frame.
        boolean didIt = false;

        if (!didIt) {
            didIt = infoFrame.withinBounds(x, y);
        }

        if (!didIt) {
            if (recallButton.withinBounds(x, y)) {
                // Recall takes the first assigned unit and appends it to the player's units
                // without sorting. With nobody assigned it shows a dialog but leaves didIt false,
                // so the release still falls through to the later handlers.
                if (trainingHall.getAssignedUnits().size() >= 1) {
                    Unit removeUnit = trainingHall.getAssignedUnits().get(0);
                    Player.getInstance().getUnits().add(removeUnit);
                    trainingHall.getAssignedUnits().remove(removeUnit);
                    dragging = false;
                    didIt = true;
                } else {
                    clearDialog();
                    displayDialog("There is no one to recall.");
                }
            }
        }

        if (!didIt && dragging && selectedUnit != null && selectedUnit.isAlive()) {
            int selUnitIndex = selectUnitFrame.getIndex(x, y);
            // Only reserve slots 0 to 9 accept a drop, and a unit already in the player's list is
            // not added a second time.
            if (selUnitIndex >= 0 && selUnitIndex <= 9 && selectedUnit != null
                    && !Player.getInstance().getUnits().contains(selectedUnit)) {
                // Unlike recall, this path inserts through addUnitAndSort.
                Player.getInstance().addUnitAndSort(selectedUnit);
                trainingHall.getAssignedUnits().remove(selectedUnit);
                selectedUnit = null;
                dragging = false;
                didIt = true;
            }
        }

        if (!didIt && dragging && selectedUnit != null && selectedUnit.isAlive()) {
            // placeUnitAt gets the hall's assigned list. A false result leaves the unit selected
            // and dragging still on.
            didIt = placeUnitAt(x, y, selectedUnit, trainingHall.getAssignedUnits(), true);
            if (didIt) {
                selectedUnit = null;
                dragging = false;
                didIt = true;
            }

            // Reached only when placement failed, since success clears selectedUnit; a worker gets
            // a message explaining the refusal.
            if (selectedUnit != null && selectedUnit.isWorker()) {
                clearDialog();
                displayDialog("This unit cannot train.");
            }
        }

        if (!didIt) {
            didIt = super.mouseClickReleased(x, y);
        }

        if (!didIt) {
            infoFrame.disable();
        }
        // if we clicked in a valid spot
        if (didIt) {
            Helper.playSound(game.getLoader(), 1000, 0.2f);
        }

        return didIt;
    }

    @Override
    public void hide() {
        Gdx.app.debug("Cubocy", "dispose intro");
        // Releases the batch made in show, and the next show builds a fresh one.
        batch.dispose();
    }

    public void setTrainingHall(Settlement settlement) {
        this.trainingHall = settlement;
    }

    @Override
    public void setNewLoader(Loader loader) {
        // Rebinds each widget to the game's current loader; helpDialog is resumed only when one
        // exists.
        this.selectUnitFrame.resume(game.getLoader());
        this.infoFrame.resume(game.getLoader());
        this.recallButton.resume(game.getLoader());
        this.backButton.resume(game.getLoader());
        this.helpButton.resume(game.getLoader());
        if (helpDialog != null) {
            this.helpDialog.resume(game.getLoader());
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only the renderer follows the window size; the batch keeps its 480 by 480 projection.
        renderer.resize(width, height);
    }

}
