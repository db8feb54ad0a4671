/*
 * Shows a quick-bar panel for the squad selected on the world map, with a View button and a Stop
 * Move button. withinBounds works as the click handler. It asks the parent first, then View, then
 * Stop Move, and then claims any touch inside the enabled frame. View opens a deploy screen with
 * the squad on the owned side or the opposing side. render draws the panel and sets Stop Move's
 * enabled state, which renderText then reads to place View. For that reason render should run
 * before renderText in each frame. setSquad must be called before the frame is enabled, because
 * both renderText and the View handler read the squad without a null check.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RemotePlayer;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.DeployScreen;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.LinkedList;

/**
 * Squad quick-bar frame.
 */
public class SquadFrame extends Frame {

    /**
     * Size of the panel, passed both to the parent constructor and to frameArea; these are public
     * and not final, so the values are read when each frame is built.
     */
    public static int TEXTURE_REGION_W = 310;
    public static int TEXTURE_REGION_H = 107;

    /**
     * Set from outside through setSquad; every label, move count and deploy-screen choice comes
     * from this squad.
     */
    private Squad squad;
    private WorldScreen worldScreen;
    private LinkedList<Control> buttons;
    protected BitmapFont font;
    private String message;
    private Button viewButton;
    private Button cancelMoveButton;

    public SquadFrame(final WarMageGame game, final Loader loader, final int x, final int y, final WorldScreen screen) {
        super(game, loader, x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
        worldScreen = screen;
        // Panel rectangle in bottom-up screen coordinates, used for drawing and for hit tests
        // after the touch y is flipped.
        frameArea = new Rectangle(x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
        // Starts hidden: render and renderText draw nothing until the frame is enabled.
        enabled = false;
        children = new LinkedList<Control>();
        buttons = new LinkedList<Control>();
        font = new BitmapFont();
        message = "Empty area";

        // child controls
        viewButton = new Button(loader, 17, 10, 122,
                61, 32,
                "View");
        // View starts at local x 17 and Stop Move at x 159, both 122 wide; renderText moves View
        // each frame.
        viewButton.setHexMapCoords(true);
        children.add(viewButton);
        buttons.add(viewButton);
        viewButton.setParent(this);

        cancelMoveButton = new Button(loader, 159, 10, 122,
                61, 32,
                "Stop Move");
        cancelMoveButton.setHexMapCoords(true);
        children.add(cancelMoveButton);
        buttons.add(cancelMoveButton);
        cancelMoveButton.setParent(this);
        closeButton.setHexMapCoords(true);
    }

    @Override
    public boolean withinBounds(int x, int y) {
        // Each later check runs only while res is still false, so one touch fires at most one
        // button action.
        boolean res = super.withinBounds(x, y);

        // view army
        if (!res) {
            if (viewButton.withinBounds(x, y)) {
                worldScreen.closeControls();

                // Compared by identity against the player singleton's squad object.
                boolean player = (squad == Player.getInstance().getSquad());
                boolean remotePlayer = false;
                if (WarMageGame.isCoopGame()
                        && squad == RemotePlayer.getInstance().getSquad()) {
                    remotePlayer = squad == RemotePlayer.getInstance()
                            .getSquad();
                }
                // The local player's squad, or the co-op partner's squad, goes in the first deploy
                // slot with the Buy Ammo button disabled.
                if (player || remotePlayer) {
                    DeployScreen screen = game.getScreenManager()
                            .getDeployScreen(squad, null, null, null);
                    screen.getBuyAmmoButton().disable();

                    game.setScreen(screen);
                } else { // non-player
                    // 15: watchtower
                    Settlement watchTower = World.getSettlementAt(squad.getPos());
                    if (watchTower == null
                            || !(watchTower.getType() == 15)) {
                        watchTower = null;

                    }
                    // Other squads go in the second deploy slot, and the watchtower (or null) is
                    // passed as the third argument.
                    DeployScreen screen = game.getScreenManager()
                            .getDeployScreen(null, squad, watchTower, null);
                    // In this branch player is already false, so the watchtower alone decides:
                    // with one, the background becomes image 180; without one, Buy Ammo is
                    // disabled.
                    if (player || (watchTower != null)) {
                        if (watchTower != null
                                && watchTower.getType() == 15) {
                            screen.setBackgroundImage(180);
                        }

                    } else {
                        screen.getBuyAmmoButton().disable();
                    }
                    game.setScreen(screen);
                }
                res = true;
            }
        }

        if (!res) {
            // Stop Move is tested only when View did not claim the touch.
            if (cancelMoveButton.withinBounds(x, y)) {
                worldScreen.cancelMovement();
                res = true;
            }

        }

        // frameArea is bottom-up while touch y is top-down. For example, on a 480-high screen a
        // touch at y=400 is tested at 80.
        if (enabled && frameArea.contains(x, Helper.getScreenHeight() - y)) {
            // A touch on the panel's empty area is still reported as handled, even when no button
            // was hit.
            res = true;
        }

        return res;
    }

    @Override
    public void render(final SpriteBatch batch) {
        float x = frameArea.x;
        float y = frameArea.y;
        if (enabled) {
            closeButton.render(batch);
            batch.draw(loader.lazyFetch(199), x, y);
            viewButton.render(batch);

            // cancel movement is only for desktop:
            cancelMoveButton.setEnabled(worldScreen.isMoveMode()
                    && Gdx.app.getType() != Application.ApplicationType.Android);
            cancelMoveButton.render(batch);
        }
    }

    public void renderText(final SpriteBatch fontBatch, final BitmapFont font) {
        if (enabled) {

            // Converts the panel top from bottom-up to top-down text coordinates, with a 20 px
            // shift; for example, a 480-high screen with frame y 0 and height 107 gives text y =
            // 480 + 20 - 0 - 107 = 393.
            float x = frameArea.x + 15;
            float y = Helper.getScreenHeight() + 20 - frameArea.y
                    - frameArea.height;

            int xOffset = 0;

            String text;
            // Enemy is checked first, so an enemy squad is always labelled "Enemy group" whatever
            // its other flags are.
            boolean enemy = squad.getTeam().isEnemy();

            boolean remote = (squad.getTeam() == Team.REMOTE_PLAYER);
            // Looks up the world tile under the squad; a type-15 tile hides the move line below.
            boolean isWatchTower = (World.getInstance()
                    .getTile(squad.getPos()).getType() == 15);
            if (enemy) {

                text = "Enemy group";

                // For enemies, both the label and View move to x 100; View keeps its current y.
                xOffset = 100;

                viewButton.setXY(100, (int) viewButton.getRect().y);
            } else {
                if (remote) {
                    text = "Allied squad";
                } else if (squad.isRefugee()) {
                    text = "Refugees";
                } else if (squad.isBuilder()) {
                    text = "Builder";
                } else if (squad.isCarrier()) {
                    text = "Carrier";
                } else if (squad.isWoodcutter()) {
                    text = "Woodcutter";
                } else if (squad.isMiner()) {
                    text = "Miner";
                } else {
                    text = "Attack squad";
                }

                // View sits at 17 when Stop Move is shown; otherwise it moves to 17 + 66 + 17 =
                // 100, the same x used for enemies.
                int i = 17;
                if (!cancelMoveButton.isEnabled()) {
                    i += 66 + 17;
                }

                viewButton.setXY(i, (int) viewButton.getRect().y);
            }

            renderTextPiece(fontBatch, font, x + xOffset, y, text, RenderUtils.WHITE);

            // moves only apply to player
            if (!enemy && !isWatchTower) {
                // The move count, the maximum and the restore time come from the shown squad.
                int moves = squad.getMoves();
                // The count turns red when no moves are left.
                Color color = (moves == 0) ? Color.RED : Color.WHITE;

                // The refill time appears only while moves are below the maximum, drawn at x + 190
                // to the right of the "Moves" text at x + 110.
                if (moves < squad.getMaxMoves()) {
                    showRemainingTime(fontBatch, font, x + 190, y, squad.getMoveRestoredAt());
                }
                renderTextPiece(fontBatch, font, x + 110, y, "Moves: " + moves, color);
            }
        }
    }

    private void showRemainingTime(final SpriteBatch fontBatch, final BitmapFont font, final float x, final float y,
            final Date refreshAt) {
        if (refreshAt != null) {
            // Milliseconds until refill, clamped at zero so that a time already passed gives 0.
            long timeRemaining = refreshAt.getTime() - new Date().getTime();
            timeRemaining = Math.max(timeRemaining, 0);
            String timeStr = Helper.formatTime(timeRemaining, true);

            // A refill time that is already reached draws nothing.
            if (timeRemaining != 0) {
                renderTextPiece(fontBatch, font, x, y, "Refill: " + timeStr, Color.RED);
            }
        }
    }

    private void renderTextPiece(final SpriteBatch fontBatch, final BitmapFont font, final float x, final float y,
            final String text, final Color color) {
    	RenderUtils.renderText(fontBatch, font, text, x, y, color);
    }

    @Override
    public void setXY(final int x, final int y) {
        // Moves only frameArea; the child buttons keep their own coordinates.
        frameArea.setPosition(x, y);
    }

    @Override
    public Rectangle getRect() {
        return frameArea;
    }

    @Override
    public void close() {
        // Besides hiding the panel, this clears the world screen's selections.
        disable();
        worldScreen.clearSelections();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void resume(final Loader loader) {
        // Passes the loader to the parent and to the close and Stop Move buttons.
        super.resume(loader);
        closeButton.resume(loader);
        cancelMoveButton.resume(loader);
    }

    public Squad getSquad() {
        return squad;
    }

    public void setSquad(Squad squad) {
        // Must be set before the frame is enabled, since renderText reads it without a null check.
        this.squad = squad;
    }

}
