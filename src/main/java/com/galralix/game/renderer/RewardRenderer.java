/*
 * Draws the post-battle reward screen: a background, a grid of the given units, the player's gold,
 * food and scroll status, a victory, defeat or endless-mode crystal line, floating signs and the
 * screen's GUI controls. The world batch uses a 12.5 by 7.5 unit FitViewport, so each sprite is a
 * 1 by 1 tile, while text and controls go through fontBatch in the base class's GUI pixel space.
 * render first calls the base render to refresh both projection matrices, then draws from back to
 * front. dispose releases the batches, the font, the immediate renderer and the walls texture.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Sign;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.item.Chest;
import com.galralix.game.units.Unit;

import java.util.List;

public class RewardRenderer extends SCRenderer {
    public static final int TILE_SIZE_X = 32;
    public static final int TILE_SIZE_Y = 32;

    int[][] blocks;

    TextureRegion dungeonFloor;
    TextureRegion dungeonWall;
    TextureRegion column;
    TextureRegion statue;
    TextureRegion window;
    TextureRegion tile;
    TextureRegion markedFloor;
    TextureRegion door;

    TextureRegion copperChestClosed;
    TextureRegion copperChestOpened;
    TextureRegion silverChestClosed;
    TextureRegion silverChestOpened;
    TextureRegion goldChestClosed;
    TextureRegion goldChestOpened;

    SpriteBatch batch = new SpriteBatch(5460);
    ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);

    float stateTime = 0;
    StringBuffer statusLine = new StringBuffer();

    Dungeon map;
    private SpriteBatch fontBatch;
    private BitmapFont font;
    private Texture wallsTexture;

    public RewardRenderer(Dungeon map, WarMageGame game) {
        super(game);
        this.map = map;

        cam = new OrthographicCamera();
        // World units, not pixels: with the camera centred at (7, 5) the visible area spans x 0.75
        // to 13.25 and y 1.25 to 8.75, so the unit grid at columns 1 to 6 from row 6 downward
        // falls inside it.
        viewport = new FitViewport(12.5f, 7.5f, cam);
        viewport.apply();
        cam.position.set(7f, 5f, 0);
        createAnimations();

        // The initializer's 5460-sprite batch is disposed before being replaced with a
        // default-sized one, so its GL buffers are released.
        batch.dispose();
        batch = new SpriteBatch();
        fontBatch = new SpriteBatch();
        font = new BitmapFont();
        font.setColor(Color.WHITE);
    }

    private void createAnimations() {
        // Each region is taken from the 32-pixel grid of walls.png as [row][column]; the texture
        // is kept in a field so dispose can free it.
        wallsTexture = new Texture(Gdx.files.internal("data/walls.png"));
        dungeonWall = new TextureRegion(wallsTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[11][0];
        column = new TextureRegion(wallsTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[0][6];
        statue = new TextureRegion(wallsTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[0][0];
        window = new TextureRegion(wallsTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[8][0];
        door = new TextureRegion(wallsTexture).split(TILE_SIZE_X, TILE_SIZE_Y)[9][3];
    }

    public void render(boolean victory, float deltaTime,
                       List<Unit> myUnits,
                       Button backButton, int backgroundImage, LootFrame lootFrame, int goldFound, DialogFrame dialog, List<Control> children, InventoryFrame invFrame) {
        // Must come first: it updates both cameras, sets guiBatch to the GUI matrix and batch to
        // the world matrix, and advances the world.
        super.render(batch, deltaTime);

        // Blending lets translucent pixels, such as the fading sign text, mix with what is already
        // drawn.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        stateTime += deltaTime;

        // The background goes through guiBatch in pixel space and is drawn before the units so
        // they appear on top of it.
        guiBatch.begin();
        renderBackground(backgroundImage);
        guiBatch.end();

        batch.begin();
        renderUnits(myUnits);

        batch.end();


        // fontBatch takes the GUI camera's matrix, so the text coordinates below are pixels in the
        // 800 by 480 or 1600 by 960 GUI space.
        fontBatch.setProjectionMatrix(guiCam.combined);
        fontBatch.begin();
        backButton.render(fontBatch);

        font.setColor(new Color(255, 255, 255, 255));
        // The buffer is reused every frame; clearing it keeps the previous frame's text from
        // piling up.
        statusLine.setLength(0);
        statusLine.append("Gold: " + Player.getInstance().getGold());
        statusLine.append("   Food: " + Player.getInstance().getFood());
        statusLine.append("   Scrolls: " + Player.getInstance().getSummoningScrolls());
        RenderUtils.renderText(fontBatch, font, statusLine, 15, 5);

        // With no endless run a fixed victory or defeat caption is shown; otherwise the run's
        // crystal total is drawn a quarter of the screen height up from the bottom.
        if (game.getEndless() == null) {
            String victoryOrDefeat = "DEFEAT!";
            if (victory) {
                victoryOrDefeat = "VICTORY!";
            }
            RenderUtils.renderText(fontBatch, font, victoryOrDefeat, 370, 50, Color.WHITE);
        } else {
            String crystals = "Collected " + Helper.incremental(game.getEndless().getCrystal()) + " meron crystals!";
            RenderUtils.renderText(fontBatch, font, crystals, screenWidth / 2 - 100, screenHeight / 4, Color.WHITE);
        }

        RenderUtils.renderText(fontBatch, font, "Gold found: " + goldFound, 20, 75, Color.WHITE);
        RenderUtils.renderText(fontBatch, font, "Defeated enemies: ", 20, 100, Color.WHITE);


        renderSigns(fontBatch);

        if (lootFrame != null) {
            lootFrame.render(fontBatch);
        }

        for (Control c : children) {
            c.render(fontBatch);
        }
        // The loot frame, the controls and the dialog are drawn after the signs, so they cover
        // them.
        if (dialog == null) {
            System.out.println("Ez bizony null.... DialogFrame");
        } else {
            dialog.render(fontBatch);
        }
        // Tooltips come last so they overlay every control.
        renderToolTips(children, fontBatch);

        fontBatch.end();
    }

    /**
     * Lays out one icon per crystal, 100 per row, with rows 30 pixels apart going down and an
     * extra 5-pixel gap after every ten; icon 25 in a row sits 25 * 5 + 2 * 5 = 135 pixels right
     * of the row start. Math.max makes the full-row count at least five, and the leftover crystals
     * form one more row below the last full row, without the ten-gap spacing.
     */
    private void drawCrystals(SpriteBatch batch) {
        long crystals = game.getEndless().getCrystal();
        long hundreds = crystals / 100;
        hundreds = Math.max(hundreds, 5);
        long remaining = crystals % 100;

        for (int j = 0; j < hundreds; j++) {
            for (int i = 0; i < 100; i++) {
                fontBatch.draw(game.getLoader().lazyFetch(242), screenWidth / 2 - 300 + (i * 5) + (i / 10) * 5, screenHeight - screenHeight / 4 - 50 - (j * 30));
            }
        }
        for (int i = 0; i < remaining; i++) {
            fontBatch.draw(game.getLoader().lazyFetch(242), screenWidth / 2 - 300 + (i * 5), screenHeight - screenHeight / 4 - 50 - (hundreds * 30));
        }
    }

    /**
     * Places chests left to right from column 7 on row 6, choosing copper, silver or gold art for
     * types 1, 2 and 3 and the opened or closed region by state; any other type is skipped and
     * takes no column.
     */
    private void renderChests(java.util.List<Chest> chests) {
        int cnt = 7; // xOffset
        for (Chest chest : chests) {
            switch (chest.getType()) {
                case 1:
                    if (chest.isOpened()) {
                        TextureRegion copperChestOpened = this.copperChestOpened;
                        draw(copperChestOpened, cnt++, 6);
                    } else {
                        TextureRegion copperChestClosed = this.copperChestClosed;
                        draw(copperChestClosed, cnt++, 6);
                    }
                    break;
                case 2:
                    if (chest.isOpened()) {
                        TextureRegion silverChestOpened = this.silverChestOpened;
                        draw(silverChestOpened, cnt++, 6);
                    } else {
                        TextureRegion silverChestClosed = this.silverChestClosed;
                        draw(silverChestClosed, cnt++, 6);
                    }
                    break;
                case 3:
                    if (chest.isOpened()) {
                        TextureRegion goldChestOpened = this.goldChestOpened;
                        draw(goldChestOpened, cnt++, 6);
                    } else {
                        TextureRegion goldChestClosed = this.goldChestClosed;
                        draw(goldChestClosed, cnt++, 6);
                    }
                    break;
                default:
                    // ignored
            }
        }
    }

    /**
     * Sizes are in world units, so each region fills exactly one tile at (x, y) whatever its pixel
     * size.
     */
    private void draw(TextureRegion textureRegion, float x, float y) {

        batch.draw(textureRegion, x, y, 1, 1);
    }


    /**
     * Fills rows of six from column 1, starting at row 6 and moving one row down for each new row.
     */
    private void renderUnits(List<Unit> killedUnits) {
        int cnt = 1;
        int y = 6;
        for (Unit unit : killedUnits) {
            if (cnt < 12) {
                TextureRegion textureRegion = unit.getTextureRegion(game.getLoader());
                draw(textureRegion, cnt++, y);
                // After the sixth unit cnt becomes 7, (7 - 7) % 6 is 0, so the next unit starts at
                // column 1 on row 5; because cnt never passes 7, the cnt < 12 check always holds.
                if ((cnt - 7) % 6 == 0) {
                    y--;
                    cnt = 1;
                }
            }

        }
    }

    /**
     * Each sign rises 30 pixels per unit of lifetime, and its alpha is expiry minus lifetime, so
     * it fades out as it reaches expiry; with expiry 2 and lifetime 1.5 it is 45 pixels up at
     * alpha 0.5. Map cells are scaled to 64 pixels, and all drawing uses the fontBatch field,
     * which render has already begun.
     */
    private void renderSigns(SpriteBatch batch) {
        java.util.List<Sign> signs = Dungeon.getInstance().getSigns();
        for (Sign sign : signs) {
            Pos pos = sign.getPos();
            float lifeTime = sign.getLifeTime();
            float yOffset = lifeTime * 30;
            float expiryLifetime = sign.getExpiry();
            float transparency = expiryLifetime - lifeTime;

            // Four black copies, each shifted one pixel diagonally, form an outline; the green
            // text is then drawn on top at the unshifted spot.
            font.setColor(new Color(0f, 0f, 0f, transparency));
            font.draw(fontBatch, sign.getSign(), pos.x * 64 - 20 + 1, pos.y * 64 - 45 + 1 + yOffset);
            font.draw(fontBatch, sign.getSign(), pos.x * 64 - 20 + 1, pos.y * 64 - 45 - 1 + yOffset);
            font.draw(fontBatch, sign.getSign(), pos.x * 64 - 20 - 1, pos.y * 64 - 45 + 1 + yOffset);
            font.draw(fontBatch, sign.getSign(), pos.x * 64 - 20 - 1, pos.y * 64 - 45 - 1 + yOffset);

            font.setColor(new Color(0f, 1f, 0f, transparency));
            font.draw(fontBatch, sign.getSign(), pos.x * 64 - 20, pos.y * 64 - 45 + yOffset);
        }

    }

    /**
     * guiBatch belongs to the base class but is freed here as well; the renderer must not be used
     * after this.
     */
    public void dispose() {
        batch.dispose();
        guiBatch.dispose();
        fontBatch.dispose();
        font.dispose();
        renderer.dispose();
        wallsTexture.dispose();
    }
}
