/*
 * Runs the settlement store, where the player buys the units a settlement offers or switches to a
 * mercenary mode that sends one of their own units out over the network for gold. Each frame draws
 * the scene, heals the player's units on a timer, routes the mouse through the base screen, and
 * applies any payment that incomingFromServer has stored in dataReceived. mouseClickReleased
 * handles clicks on the player's unit list, the three buttons and the store's slot grid, and
 * records the choice in selectedUnit and mode. setStore must be called before a purchase or a grid
 * click, because both read store.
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
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.net.CommandType;
import com.galralix.game.net.Network;
import com.galralix.game.net.NetworkListener;
import com.galralix.game.renderer.StoreRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

import java.util.List;
import java.util.Map;

public class StoreScreen extends SCScreen implements NetworkListener {

    /**
     * While this constant is true, selecting a unit in SEND_MERC mode enables the Send Merc
     * button, clicks on that button are handled, and switching modes disables it again.
     */
    private static final boolean DISABLE_BUTTONS = true;

    /**
     * The modeButton switches mode between PURCHASE and SEND_MERC.
     */
    public static final int PURCHASE = 0;

    public static final int SEND_MERC = 1;

    SpriteBatch batch;

    /**
     * Holds the latest non-null payload from incomingFromServer. processDataReceived reads it
     * during render and clears it only after applying a positive payment.
     */
    Map<String, List<String>> dataReceived;

    /**
     * Holds the settlement whose assigned units are for sale. It stays null until setStore is
     * called.
     */
    Settlement store;

    float time = 0;

    /**
     * heal() adds each frame's delta to time and heals once time is more than healInterval seconds
     * past lastHealTime. With 0.4 s frames, heals happen at 1.2 s, 2.4 s and so on.
     */
    float lastHealTime = 0;
    
    float healInterval = 1f;

    Boolean clickProcessed = false;

    int mode = PURCHASE;

    /**
     * Starts as the top-left cell of the squad formation at construction, so it is null when that
     * cell is empty.
     */
    Unit selectedUnit = Player.getInstance().getSquad().getFormation()[0][0];

    StoreRenderer renderer;

    SelectUnitFrame selectUnitFrame;

    UnitInfoFrame infoFrame;

    Button purchaseButton;

    Button modeButton;

    Button sendMercButton;

    public StoreScreen(WarMageGame game) {
        super(game);

        renderer = new StoreRenderer(Dungeon.getInstance(), game);

        int x = 55;
        int width = 25;

        selectUnitFrame = new SelectUnitFrame(game, x, width, game.getLoader());
        selectUnitFrame.enable();

        infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y, true);
        children.add(infoFrame);

        // The buttons sit in a row 130 px apart, leftward from screenWidth - 260. Purchase stays
        // disabled until a store slot is clicked.
        purchaseButton = new Button(game.getLoader(), screenWidth - 130 - 130, screenHeight - 70, 122, 61, 32, "Purchase");
        purchaseButton.setHoverText("Purchase the selected creature for the given price.");
        purchaseButton.setFontColor(new Color(Color.BLACK));
        purchaseButton.setEnabled(false);
        children.add(purchaseButton);

        modeButton = new Button(game.getLoader(), screenWidth - 130 - 260, screenHeight - 70, 122, 61, 32, "Mercenary");
        modeButton.setHoverText("One of your units will fight in other teams|"
                                + "and get gold for it.|"
                                + "You still keep the mercenary unit.");
        modeButton.setFontColor(new Color(Color.BLACK));
        modeButton.setEnabled(false);
        children.add(modeButton);

        sendMercButton = new Button(game.getLoader(), screenWidth - 130 - 390, screenHeight - 70, 122, 61, 32, "Send Merc");
        sendMercButton.setHoverText("The selected unit will fight in other teams|"
                                    + "and get gold for it.|"
                                    + "You still keep this unit.");
        sendMercButton.setFontColor(new Color(Color.BLACK));
        sendMercButton.setEnabled(false);
        children.add(sendMercButton);

        modeButton.enable();

        // Nothing is done when the player has no units and an empty squad. Otherwise each
        // formation cell (i, j) is placed at grid (i + 2, j + 3), and a dead unit is moved back
        // into the player's unit list with its cell cleared.
        if (Player.getInstance().getUnits().size() == 0
            && Player.getInstance().getSquad().getHeadCount() == 0) {
        }
        else {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    Unit unit = Player.getInstance().getSquad().getFormation()[i][j];
                    if (unit != null) {
                        unit.setXY(i + 2, j + 3);

                        if (!unit.isAlive()) {
                            Player.getInstance().addUnitAndSort(unit);
                            Player.getInstance().getSquad().getFormation()[i][j] = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();

        batch = new SpriteBatch();
        // Sets the batch to a 480x320 orthographic projection. The batch is created here and
        // disposed in hide, so each show is paired with a hide.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 320);
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        renderer.render(delta,
                        Player.getInstance().getUnits(), selectedUnit, selectUnitFrame, infoFrame, backButton,
                        purchaseButton, store, helpButton, helpDialog, children, mode, dialog);

        // After drawing, the screen heals, then handles input, then applies network data. A
        // payment that arrives during a frame is therefore shown on a later frame.
        heal(delta);

        processControls(delta);

        processDataReceived();
    }

    private void processDataReceived() {
        // Only the first element of the payment list is read, and it must parse as an integer. A
        // payment of zero or less leaves dataReceived in place.
        if (dataReceived != null && dataReceived.get("payment") != null) {
            // For example, a payment of ["250"] shows "Your mercenary received 250" and adds 250
            // gold to the player.
            int gold = Integer.parseInt(dataReceived.get("payment").get(0));
            if (gold > 0) {
                displayDialog("Your mercenary received " + gold);
                dialog.addText("gold payment for his/her services!");
                dataReceived = null;
                Player.getInstance().addGold(gold);
            }
        }
    }

    private void heal(float delta) {
        time += delta;

        if(time > lastHealTime + healInterval ) {
            lastHealTime = time;
            Player.getInstance().healAll(1);
        }
    }

    private void processControls(float delta) {
        // Converts the mouse position through the renderer's viewport, so the click tests use the
        // renderer's coordinates.
        int x = Helper.getMouseX(renderer.getViewport());
        int y = Helper.getMouseY(renderer.getViewport());

        super.processControls(x, y, delta);
    }

    @Override
    public boolean mouseClickReleased(int x, int y) {
        boolean didIt = false;

        super.mouseClickReleased(x, y);

        if(!didIt) {
            // A click inside the info frame counts as handled. If the frame is now disabled,
            // Purchase is disabled too, so it cannot act on a hidden selection.
            didIt = infoFrame.withinBounds(x, y);

            if (!infoFrame.isEnabled()) {
                purchaseButton.setEnabled(false);
            }
        }

        int selUnitIndex = selectUnitFrame.getIndex(x, y);

        // The index from the selection frame is checked against the size of the player's unit list
        // before it is used.
        if (selUnitIndex >= 0 && selUnitIndex < Player.getInstance().getUnits().size()) {
            selectedUnit = Player.getInstance().getUnits().get(selUnitIndex);
            infoFrame.setSelUnit(selectedUnit);
            infoFrame.enable();
            System.out.println("start dragging");

            if (DISABLE_BUTTONS) {
                if (mode == SEND_MERC) {
                    sendMercButton.enable();
                }
            }

            didIt = true;
        }

        if (DISABLE_BUTTONS) {
            if (!didIt && sendMercButton.withinBounds(x, y)) {
                Gdx.app.log("DeployScreen", "Sending mercenary to hire");

                // Sends the currently selected unit. The unit stays in the player's list, as the
                // dialog says.
                WarMageGame.getInstance().getNetwork().sendMercenary(selectedUnit);

                clearDialog();
                displayDialog("Your mercenary was sent to offer");
                dialog.addText("his services for gold.");
            }
        }

        if (!didIt && purchaseButton.withinBounds(x, y)) {
            Gdx.app.log("DeployScreen", "Purchase unit");

            // A purchase needs enough gold and a selected unit still in the store's assigned list.
            // Removing it from that list stops the same unit from being bought twice. Example:
            // with 500 gold and a price of 300, the unit is added and 200 gold remains.
            if(Player.getInstance().getGold() >= selectedUnit.getStorePrice()) {
                if(store.getAssignedUnits().contains(selectedUnit)) {
                    Player.getInstance().addUnitAndSort(selectedUnit);
                    Player.getInstance().subtractGold(selectedUnit.getStorePrice());
                    store.getAssignedUnits().remove(selectedUnit);
                }
            }
            else {
                clearDialog();
                displayDialog("Not enough gold.");
            }
        }

        if (!didIt && modeButton.withinBounds(x, y)) {
            Gdx.app.log("DeployScreen", "mode change");

            // Each branch flips the mode and gives the button the label for the other mode.
            // Entering SEND_MERC clears the selection and, when the network is available,
            // subscribes this screen and asks for pending payments. The answer comes back through
            // incomingFromServer.
            switch (mode) {
                case SEND_MERC: {
                    mode = PURCHASE;
                    modeButton.setText("Send Merc");

                    infoFrame.disable();

                    if (DISABLE_BUTTONS) {
                        sendMercButton.disable();
                    }

                    break;
                }
                case PURCHASE: {
                    mode = SEND_MERC;
                    modeButton.setText("Hire");

                    selectedUnit = null;

                    infoFrame.disable();

                    if (DISABLE_BUTTONS) {
                        sendMercButton.disable();
                    }

                    if (WarMageGame.getNetworkAvailabe()) {
                        Network.subscribe(this);
                        WarMageGame.getInstance().getNetwork().sendGetMercPayment();
                    }

                    break;
                }

                default:
                    break;
            }
        }

        // map the click onto the store's slot grid
        int offsetX = x - 82;
        int offsetY = y - 364;

        if (offsetX >= 0) {
            // A slot is 64 px per 800 px of screen width. Dividing by a negative size makes rows
            // count upward from the origin. At width 800, a click at (210, 236) gives offsets
            // (128, -128), which is slot (2, 2).
            int slotX = offsetX / (Helper.getScreenWidth() * 64 / 800);
            int slotY = offsetY / -(Helper.getScreenWidth() * 64 / 800);

            // At width 1600 slots are 128 px wide, and the indices are moved two rows up and one
            // column left.
            if (Helper.getScreenWidth() == 1600) {
                slotY += 2;
                slotX--;
            }

            if (slotX <= 3 && slotX <= 6 && slotY <= 3 && slotY >= 0) {
                System.out.println("mouse x: " + slotX + " y: " + slotY);

                // Only row 2, columns 0 to 2, map to store units, by column index. Columns beyond
                // the number of assigned units are ignored.
                if (slotX >= 0 && slotX <= 2 && slotY == 2) {
                    if(slotX < store.getAssignedUnits().size()) {
                        selectedUnit = store.getAssignedUnits().get(slotX);
                        infoFrame.setSelUnit(selectedUnit);
                        infoFrame.enable();
                        purchaseButton.setEnabled(true);
                    }
                }
            }
        }

        // The click sound plays only when the click was handled.
        if(didIt) {
            Helper.playSound(game.getLoader(), 1000, 0.2f);
        }

        return didIt;
    }

    @Override
    public void hide() {
        Gdx.app.debug("WarMage", "dispose StoreScreen");
        batch.dispose();
    }

    public Settlement getStore() {
        return store;
    }

    public void setStore(Settlement store) {
        this.store = store;
    }

    @Override
    public void setNewLoader(Loader loader) {
        // Reloads each listed control's resources from the game's current loader.
        selectUnitFrame.resume(game.getLoader());
        infoFrame.resume(game.getLoader());
        purchaseButton.resume(game.getLoader());
        backButton.resume(game.getLoader());
        helpButton.resume(game.getLoader());

        if (helpDialog != null) {
            helpDialog.resume(game.getLoader());
        }
    }
    
    @Override
    public void resize(int width, int height) {
        renderer.resize(width, height);
    }

    @Override
    public void incomingFromServer(CommandType command, Map<String, List<String>> data, Throwable t) {
        // A null payload is ignored and the previous one is kept. The data is only stored here and
        // is processed in the next render.
        if (data != null) {
            dataReceived = data;
        }
    }
}
