/*
 * Shows a quick-options panel for one map tile. setPos must come first: it stores the position,
 * keeps the Settlement found there (or null), and turns the View, Cut Trees, Demolish and Shoot
 * buttons on or off by tile or settlement type. withinBounds works as the click handler and tests
 * Cut Trees, Demolish, View and Shoot in that order, each only while no earlier check has claimed
 * the touch. View picks a target screen by settlement type. render lays out the buttons according
 * to Shoot's enabled state. renderText draws the name, build progress with missing-material icons,
 * and watchtower readiness, which can also enable Shoot. All actions read or change the World
 * singleton's tile grid at the rounded coordinates of pos.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.endless.Endless;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.DeployScreen;
import com.galralix.game.screens.SummonScreen;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.world.AlchemistLab;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.LinkedList;

/**
 * Terrain quick options frame.
 */
public class TerrainFrame extends Frame {

    public static int TEXTURE_REGION_W = 310;
    public static int TEXTURE_REGION_H = 107;

    /**
     * Set only through setPos; each use rounds it to grid indices into the world tile array.
     */
    private Pos pos;
    /**
     * The Settlement found at pos when setPos ran, or null for a plain tile.
     */
    private Settlement settlement;
    /**
     * Set from outside; passed as the opposing squad when viewing a watchtower or an outpost.
     */
    private Squad squad;
    private WorldScreen worldScreen;
    private LinkedList<Control> buttons;
    protected BitmapFont font;
    private String message;
    private Button viewButton;
    private Button cutTreesButton;
    private Button artilleryButton;
    private Button demolishButton;

    public TerrainFrame(final WarMageGame game, final Loader loader, final int x, final int y,
            final WorldScreen screen) {
        super(game, loader, x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
        worldScreen = screen;
        frameArea = new Rectangle(x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
        enabled = false;
        children = new LinkedList<Control>();
        buttons = new LinkedList<Control>();
        font = new BitmapFont();
        message = "Empty area";

        // child controls
        viewButton = new Button(loader, 17, 10, 122,
                61, 32, "View");
        viewButton.setHexMapCoords(true);
        children.add(viewButton);
        buttons.add(viewButton);
        viewButton.setParent(this);

        cutTreesButton = new Button(loader, 17, 10, 122,
                61, 32,
                "Cut Trees");
        cutTreesButton.setHexMapCoords(true);
        children.add(cutTreesButton);
        buttons.add(cutTreesButton);
        cutTreesButton.setParent(this);

        // Shoot sits at x 159, to the right of the shared View and Cut Trees spot.
        artilleryButton = new Button(loader, 159, 10,
                122, 61,
                32, "Shoot");
        artilleryButton.setHexMapCoords(true);
        children.add(artilleryButton);
        buttons.add(artilleryButton);
        artilleryButton.setParent(this);

        demolishButton = new Button(loader, 230, 10,
                61, 61,
                11, 359);
        demolishButton.setParent(this);
        demolishButton.setHexMapCoords(true);
        children.add(demolishButton);
        buttons.add(demolishButton);
        closeButton.setHexMapCoords(true);
    }

    @Override
    public boolean withinBounds(final int x, final int y) {
        boolean res = super.withinBounds(x, y);

        // cut trees move
        if (!res) {
            // Clearing the forest overwrites the grid cell with a new type-1 Tile and drops one
            // wood item as a collectible on the same cell, then refreshes the screen, shows a
            // message and hides the panel.
            if (cutTreesButton.withinBounds(x, y)) {
                World.getInstance().getTiles()[pos.getRoundedX()][pos
                        .getRoundedY()] = new Tile(1);
                Item wood = new Item(ItemType.WOOD, 1);
                // The wood item's own position matches the rounded cell it is added to.
                wood.setPos(new Pos(pos.getRoundedX(), pos.getRoundedY()));

                World.getInstance().addCollectible(pos.getRoundedX(),
                        pos.getRoundedY(), wood);
                worldScreen.clearDialog();
                worldScreen.redrawScreen();
                worldScreen.displayDialog("Forest cleared.");
                disable();
                res = true;
            }
        }

        // demolish
        if (!res) {
            if (demolishButton.withinBounds(x, y)) {
                // The dialog is attached to the world screen fetched from the screen manager, not
                // to the worldScreen field.
                WorldScreen screen = WarMageGame.getInstance()
                        .getScreenManager().getWorldScreen();
                // This click only asks the question; the demolition itself runs inside the
                // dialog's confirmed override.
                ConfirmFrame dialog = new ConfirmFrame(game, game.getLoader(),
                        DialogFrame.X, DialogFrame.Y) {
                    @Override
                    public void confirmed() {
                        // On a road, setPos enables Demolish with settlement null, so the
                        // settlement demolish is skipped and only the cell is replaced.
                        if (TerrainFrame.this.settlement != null) {
                            TerrainFrame.this.settlement.demolish(false);
                        }
                        // pos is read through TerrainFrame.this when the dialog is confirmed, so
                        // the cell replaced with a type-39 Tile is whatever position the frame
                        // holds at that moment.
                        World.getInstance().getTiles()[TerrainFrame.this.pos.getRoundedX()][TerrainFrame.this.pos
                                .getRoundedY()] = new Tile(39);
                        worldScreen.redrawScreen();
                        TerrainFrame.this.disable();
                        disable();
                    }
                };
                screen.setDialog(dialog);
                screen.clearDialog();
                screen.displayDialog("Demolish building?", false, false);
                res = true;
            }
        }

        // view/go inside
        if (!res) {
            if (viewButton.withinBounds(x, y)) {
                worldScreen.closeControls();
                SummonScreen summonScreen;
                Tile tile;
                DeployScreen screen;
                // Reading the type requires a settlement. setPos disables View for tiles that have
                // none.
                switch (settlement.getType()) {
                case 15: // watchtower
                    // Opens only when the watchtower has a non-null first army entry; that guard
                    // squad takes the owned slot and the selected squad the opposing one.
                    if (settlement != null && settlement.getArmies() != null
                            && settlement.getArmies().size() > 0
                            && settlement.getArmies().get(0) != null) {
                        Squad guardSquad = settlement.getArmies().get(0);
                        screen = game.getScreenManager().getDeployScreen(guardSquad,
                                this.squad, settlement, null);
                        // The background switch checks the live world tile at pos, not the cached
                        // settlement.
                        if (World.getInstance().getTile(pos).getType() == 15) {
                            screen.setBackgroundImage(180);
                        }
                        game.setScreen(screen);
                    }
                    break;
                case 14: // underground entrance
                    game.setScreen(game.getScreenManager().getAdventureScreen());
                    break;
                case 5: { // training halls
                    game.setScreen(game
                            .getScreenManager()
                            .getTrainingScreen(
                                    (Settlement) World.getInstance().getTile(
                                            pos)));
                    break;
                }
                case 36: { // arena
                    // The arena builds a fresh opponent squad, resets the dungeon level to 1 and
                    // starts a new Endless before opening deploy with the player's squad, on
                    // background 334.
                    Squad squad = new Squad(996, 1, 1, null, false);

                    Dungeon.getInstance().setLevel(1);
                    game.setEndless(new Endless());

                    screen = game.getScreenManager().getDeployScreen(
                            Player.getInstance().getSquad(), squad, null, null);
                    screen.setBackgroundImage(334);
                    game.setScreen(screen);
                    break;
                }
                case 13: { // mercenaries guild
                    game.setScreen(game
                            .getScreenManager()
                            .getStoreScreen(
                                    (Settlement) World.getInstance().getTile(
                                            pos)));
                    break;
                }
                case 2: // summoning tower
                    summonScreen = game.getScreenManager().getSummonScreen();
                    summonScreen.reset();
                    game.setScreen(summonScreen);
                    break;
                case 6: // farm
                    tile = World.getInstance().getTile(pos);
                    // A tile that is already a Farm is opened directly. Otherwise the plain
                    // settlement is replaced by a Farm at the same position, with Team.NONE, in
                    // both the grid and the settlements list, so both hold the same object.
                    if (tile instanceof Farm) {
                        game.setScreen(game.getScreenManager().getFarmScreen(
                                (Farm) tile));
                    } else {
                        Settlement oldFarm = ((Settlement) World.getInstance()
                                .getTiles()[pos.getRoundedX()][pos
                                .getRoundedY()]);
                        World.getInstance().getSettlements().remove(oldFarm);
                        Farm farm = new Farm(6, pos, Team.NONE);
                        World.getInstance().getTiles()[pos.getRoundedX()][pos
                                .getRoundedY()] = farm;
                        World.getInstance().getSettlements().add(farm);
                        game.setScreen(game.getScreenManager().getFarmScreen(
                                farm));
                    }
                    break;
                case 9: // gold mine
                    tile = World.getInstance().getTile(pos);
                    // An existing Mine opens its screen. Otherwise only the grid cell becomes a
                    // Mine and no screen opens; the next View on this tile finds the Mine and
                    // opens it.
                    if (tile instanceof Mine) {
                        game.setScreen(game.getScreenManager().getMineScreen(
                                (Mine) tile));
                    } else {
                        Mine mine = new Mine(9, pos, Team.NONE);
                        World.getInstance().getTiles()[pos.getRoundedX()][pos
                                .getRoundedY()] = mine;
                    }
                    break;
                case 44: // outpost
                    // The outpost view has no owned squad; it passes the selected squad and the
                    // outpost, on background 180.
                    screen = game
                            .getScreenManager()
                            .getDeployScreen(null, this.squad, settlement, null);
                    screen.setBackgroundImage(180);
                    game.setScreen(screen);
                    break;
                case 37: // alchemist lab
                    game.setScreen(game
                            .getScreenManager()
                            .getAlchemistScreen(
                                    (AlchemistLab) World.getInstance().getTile(
                                            pos)));
                    break;
                }

                // The touch counts as handled even when the type matched no case or the watchtower
                // had no guard squad.
                res = true;
            }
        }
        
        if (!res) {
            if (artilleryButton.withinBounds(x, y)) {
                // The artillery button is a toggle: the first click arms this tower, the next one
                // clears it. Only a watchtower tile is armed.
                Tile towerTile = World.getInstance().getTile(pos);
                if (worldScreen.getArtilleryShooting() == null) {
                    // Arming reads the live tile at pos; a tile that is not a watchtower leaves
                    // artillery unset but still consumes the touch.
                    if (towerTile instanceof Settlement && towerTile.getType() == 15) {
                        Settlement artilleryTower = (Settlement) towerTile;
                        worldScreen.setArtilleryShooting(artilleryTower);
                    }
                } else {
                    // Any Shoot click while some tower is armed clears it, whichever tower this
                    // panel shows.
                    worldScreen.setArtilleryShooting(null);
                }
                res = true;
            }
        }

        // Flips the touch y into frameArea's bottom-up space; this test does not check enabled.
        if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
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

            // View and Cut Trees move to 17 while Shoot is shown, leaving room for Shoot at 159;
            // otherwise they move to 100.
            int i = (artilleryButton.isEnabled()) ? 17
                    : (100);
            viewButton.setXY(i, 10);
            cutTreesButton.setXY(i, 10);

            viewButton.render(batch);
            cutTreesButton.render(batch);
            artilleryButton.render(batch);

            demolishButton.render(batch);
        }

        // Runs even while hidden, and after drawing, so canBeViewed overrides any disable from
        // setPos starting with the next render.
        if (settlement != null) {
            viewButton.setEnabled(settlement.canBeViewed());
        }
    }

    public void renderText(final SpriteBatch fontBatch, final BitmapFont font) {

        if (enabled) {

            // Uses the same y conversion as the squad panel; for example, height 480 with frame y
            // 0 gives 480 + 20 - 0 - 107 = 393.
            float x = frameArea.x + 15;
            float y = Helper.getScreenHeight() + 20 - frameArea.y
                    - frameArea.height;

            // Stays empty when no case matches, so an empty label is drawn.
            String text = "";
            int xOffset = 0;
            if (settlement != null) {
                switch (settlement.getType()) {
                case 2:
                    text = "Summoning Tower";
                    break;
                case 5:
                    text = "Training Halls";
                    break;
                case 13:
                    text = "Mercenaries Guild";
                    break;
                case 46:
                    // For a refugee camp, the settlement's ammo value is shown as the refugee
                    // count.
                    text = "Refugee Camp (" + settlement.getAmmo() + " refugees)";
                    break;
                case 15:
                    text = "Watchtower";
                    break;
                case 9:
                    text = "Gold Mine";
                    break;
                case 6:
                    text = "Farm";
                    break;
                case 44:
                    text = "Outpost";
                    break;
                case 14:
                    text = "Underground entrance";
                    break;
                case 37:
                    text = "Alchemist Lab";
                    break;
                case 36:
                    text = "Arena";
                    break;
                case 41:
                    text = "Woodcutter's hut";
                    break;
                case 42:
                    text = "Quarry";
                    break;
                }
            } else {
                Tile tile = World.getInstance().getTile(pos);
                if (tile != null) {
                    switch (tile.getType()) {
                    case 3:
                        text = "Forest";
                        break;
                    case 43:
                        text = "Road";
                    }
                }
            }

            renderTextPiece(fontBatch, font, x + xOffset, y, text,
                    RenderUtils.WHITE);

            // Build details appear only below 100 percent, on rows 25 and 50 px further down in
            // text coordinates.
            if (settlement != null && settlement.getBuildProgress() < 100) {
                renderTextPiece(fontBatch, font, x + xOffset, y + 25,
                        "Construction progress: "
                                + settlement.getBuildProgress() + "%",
                        RenderUtils.WHITE);
                // One icon is drawn per missing unit of wood, then one per missing unit of stone.
                int woodMissing = World.getInstance()
                        .getWoodMissingAtBuildSite(settlement.getPos());
                int stoneMissing = World.getInstance()
                        .getStoneMissingAtBuildSite(settlement.getPos());

                renderTextPiece(fontBatch, font, x + xOffset, y + 50, "Missing: ",
                        RenderUtils.WHITE);
                TextureRegion region;

                int i;
                int cnt = 0;
                // cnt is shared by both loops, so the stone icons continue the wood row. For
                // example, x 15 with 2 wood and 1 stone puts icons at 85, 95 and 105; the y
                // converts back to bottom-up as screenHeight - y - 80.
                for (i = 0; i < woodMissing; i++) {
                    region = loader.lazyFetch(260);
                    fontBatch.draw(region, 70 + ((x + cnt++ * 10)),
                            Helper.getScreenHeight() - y - 80);
                }

                for (i = 0; i < stoneMissing; i++) {
                    region = loader.lazyFetch(351);
                    fontBatch.draw(region, 70 + ((x + cnt++ * 10)),
                            Helper.getScreenHeight() - y - 80);
                }
            }

            // The timer is passed for any settlement at pos, but showRemainingTime draws only for
            // watchtowers.
            if (World.getInstance().getTile(pos) instanceof Settlement) {
                Settlement tower = (Settlement) World.getInstance()
                        .getTile(pos);
                showRemainingTime(fontBatch, font, x + 140, y,
                        tower.getRefreshAt());
            }
        }
    }

    private void showRemainingTime(final SpriteBatch fontBatch, final BitmapFont font, final float x,
            final float y, final Date refreshAt) {

        if (refreshAt != null) {
            // Milliseconds until refresh, clamped at zero.
            long timeRemaining = Math.max
                    (refreshAt.getTime() - new Date().getTime(), 0);
            String timeStr = Helper.formatTime(timeRemaining, false);

            // Switches on the cached settlement; other settlement types draw nothing.
            switch (settlement.getType()) {
            case 15: // watchtower
                Squad squad;
                // Once the timer is done and a first army exists, an empty squad shows "Not
                // manned" and a manned one enables Shoot. Every other case shows the refill time,
                // which reads as zero when the timer is done but there is no army.
                if (timeRemaining == 0 && settlement != null 
                        && settlement.getArmies() != null
                        && settlement.getArmies().size() > 0
                        && settlement.getArmies().get(0) != null) {
                    squad = settlement.getArmies().get(0);
                    if (squad.getHeadCount() == 0) {
                        renderTextPiece(fontBatch, font, x, y, "Not manned",
                                Color.RED);
                    } else {
                        // Enabling Shoot from text drawing also changes layout: the next render
                        // moves View and Cut Trees to 17.
                        this.artilleryButton.enable();
                        renderTextPiece(fontBatch, font, x, y, "Ready to fire",
                                Color.GREEN);
                    }
                } else {
                    renderTextPiece(fontBatch, font, x, y,
                            "Refilled: " + timeStr, Color.RED);
                }
                break;
            }
        }
    }

    private void renderTextPiece(final SpriteBatch fontBatch, final BitmapFont font, final float x, final float y,
            final String text, final Color color) {
    	RenderUtils.renderText(fontBatch, font, text, x, y, color);
    }

    @Override
    public void setXY(final int x, final int y) {
        // Moves only frameArea; the buttons keep their own coordinates.
        frameArea.setPosition(x, y);
    }

    @Override
    public Rectangle getRect() {
        return frameArea;
    }

    @Override
    public void close() {
        // Only hides the panel; unlike the squad panel, it leaves world-screen selections in
        // place.
        disable();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void resume(final Loader loader) {
        super.resume(loader);
    }

    public Squad getSquad() {
        return squad;
    }

    public void setSquad(Squad squad) {
        this.squad = squad;
    }

    public void setArtilleryEnabled(boolean enabled) {
        // Also changes where render places View and Cut Trees, as described above.
        artilleryButton.setEnabled(enabled);
    }

    public Pos getPos() {
        return pos;
    }

    /**
     * Call this before enabling the frame, because renderText and the View handler read pos and
     * the cached settlement.
     */
    public void setPos(Pos pos) {
        this.pos = pos;

        // Cut Trees is disabled first, so only the forest case below turns it back on.
        cutTreesButton.disable();

        if (World.getInstance().getTile(pos) instanceof Settlement) {
            settlement = (Settlement) World.getInstance().getTile(pos);

            if (settlement != null) {
                switch (settlement.getType()) {
                case 14: // underground entrance
                    // render resets View's x from Shoot's state whenever the frame is enabled, so
                    // these positions hold only until the next render.
                    this.viewButton.setXY(100, 10);
                    break;
                case 44: // outpost
                    viewButton.setXY(100, 10);
                    viewButton.disable();
                    break;
                case 15: // watchtower
                    viewButton.setXY(17, 10);
                    break;
                case 46: // refugee camp
                case 41: // woodcutter's hut
                case 42: // quarry
                    viewButton.disable();
                    break;
                }
                // Demolish is offered only for settlements on the player's team.
                if (settlement.getTeam().isPlayerTeam()) {
                    demolishButton.enable();
                } else {
                    demolishButton.disable();
                }
            }
        } else {
            // A plain tile clears the cached settlement, so renderText falls back to tile names.
            settlement = null;
            viewButton.disable();

            Tile tile = World.getInstance().getTile(pos);
            // Tile types other than forest and road leave Demolish and Shoot in whatever state
            // they already had.
            switch (tile.getType()) {
            case 3: // forest
                demolishButton.disable();
                cutTreesButton.enable();
                viewButton.disable();
                break;
            case 43: // road
                demolishButton.enable();
                viewButton.disable();

                // Roads disable Shoot, which makes render place View at 100.
                artilleryButton.disable();
                break;
            }

        }
        
    }


}
