/*
 * Base for the game's screen renderers. It holds a GUI camera, viewport and batch sized 1600 by
 * 960 for a screen exactly 1600 pixels wide and 800 by 480 for any other width, while subclasses
 * supply the world camera and viewport. Subclasses call render once per frame before drawing; it
 * updates both cameras, binds their matrices to the batches and, except in menu and multiplayer
 * renderers, advances the world. The unit, level and deployment helpers turn board positions into
 * pixels using a scale of screen width divided by 800, which is 2 at 1600 width and 1 for widths
 * from 800 to 1599.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.galralix.game.Direction;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.SCAnim;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.Frame;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SCRenderer {

    public static final int TILE_SIZE_X = 32;
    public static final int TILE_SIZE_Y = 32;

    // the main camera
    protected OrthographicCamera cam;
    protected OrthographicCamera guiCam;
    protected Viewport viewport;
    protected FitViewport guiViewport;

    // sprite batches
    protected SpriteBatch guiBatch;
    /**
     * Read once at construction, so a later change in screen size is not reflected in these
     * values.
     */
    protected int screenWidth = Helper.getScreenWidth();
    protected int screenHeight = Helper.getScreenHeight();
    protected WarMageGame game;


    public SCRenderer(WarMageGame game) {
        this.game = game;

        // Only a width of exactly 1600 selects the high-resolution GUI space; the camera is
        // centred at half its size so (0, 0) is the bottom-left corner.
        if (Helper.getScreenWidth() == 1600) {
            guiCam = new OrthographicCamera(1600, 960);
            guiViewport = new FitViewport(1600, 960, guiCam);
            guiCam.position.set(1600 / 2, 960 / 2, 0);
        } else {
            guiCam = new OrthographicCamera(800, 480);
            guiViewport = new FitViewport(800, 480, guiCam);
            guiCam.position.set(800 / 2, 480 / 2, 0);
        }
        guiViewport.apply();
        guiBatch = new SpriteBatch();
    }

    /**
     * Only the world viewport set by the subclass is updated; guiViewport keeps the size applied
     * in the constructor.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void render(Batch batch, float deltaTime) {
        cam.update();
        guiCam.update();
        guiBatch.setProjectionMatrix(guiCam.combined);
        batch.setProjectionMatrix(cam.combined);
        if (!(this instanceof MenuRenderer) && !(this instanceof MultiRenderer)) {
            World.getInstance().quickUpdate(deltaTime);
        }
    }

    public void renderBackground(int background) {
        // At 1600 width the background is stretched to 1600 by 960; otherwise it is drawn at its
        // own pixel size from the bottom-left corner.
        if (Helper.getScreenWidth() == 1600) {
            guiBatch.draw(game.getLoader().lazyFetch(background), 0, 0, 1600, 960);
        } else {
            guiBatch.draw(game.getLoader().lazyFetch(background), 0, 0);
        }
    }


    /**
     * x takes only the value 2, so three translucent markers are drawn at rows 2 to 4; at size 1
     * they sit at x 152 and y 124, 196 and 268, each 32-pixel region scaled by 2 * size.
     */
    protected void renderDeploymentArea(Batch batch, boolean dragging, Unit selectedUnit) {
        if (dragging) {
            batch.setColor(new Color(1f, 1f, 1f, 0.4f));
            int xMin = 2;
            int xMax = 3;
            for (float x = xMin; x < xMax; x++) {
                for (float y = 2; y < 5; y++) {
                    int size = Helper.getScreenWidth() / 800; // 1 or 2
                    batch.draw(game.getLoader().lazyFetch(122), 8 + 72 * x * size, 72 * y * size - 20, 0, 0, TILE_SIZE_X, TILE_SIZE_Y, 2 * size, 2 * size, 0);
                }
            }

            // reset color
            batch.setColor(new Color(1f, 1f, 1f, 1f));
        }
    }

    /**
     * Each unit is drawn two rows above its board row, so board row 0 appears at row 2.
     */
    void renderUnits(Batch batch, List<Unit> unitList, Unit excludedUnit) {
        float cnt = 0;
        for (Unit unit : unitList) {
            if (unit != excludedUnit) {
                renderUnit(batch, unit, unit.getPos().getY() + 2);
            }
            cnt++;
        }
    }

    /**
     * Left-team units use column offset 1 and right-team units 8; dummies override this with
     * offset 2 and drop three rows. At size 1 a left unit at row 3 lands at x (1 + 1) * 72 = 144
     * and y 72 * 3 - 20 = 196.
     */
    private void renderUnit(Batch batch, Unit unit, float y) {
        if(unit != null) {
            unit.getState();
            TextureRegion frame = null;

            frame = unit.getTextureRegion(game.getLoader());

            int xOffset = 1;
            if (unit.getTeam() == Team.RIGHT) {
                xOffset = 8;
            }
            if(unit.getType() == UnitType.DUMMY){
                xOffset = 2;
                y -= 3;
            }

            int size = Helper.getScreenWidth() / 800; // 1 or 2
            batch.draw(frame, ((xOffset + 1) * 72 * size), 72 * y * size - 20, 0, 0, 72, 72, size, size, 0);
        }
    }

    /**
     * Mouse y is measured from the top, so it is flipped against the screen height; the 32 * size
     * shift places the sprite around the cursor.
     */
    protected void drawSelectedUnit(SpriteBatch batch, Unit unit, Pos mousePos) {
        int size = Helper.getScreenWidth() / 800; // 1 or 2
        batch.draw(unit.getTextureRegion(game.getLoader()), mousePos.getX() - size * 32, Helper.getScreenHeight() - mousePos.getY() - size * 32, 0, 0, 72, 72, size, size, 0);
    }

    /**
     * Null units and the excluded unit get no label. At size 1 a left unit (offset 2) gets x 3 *
     * 64 + 20 = 212, and a unit at row 0 gets y 160 + 30 = 190 at size 1 and 320 + 60 + 20 = 400
     * at size 2.
     */
    protected void renderUnitLevels(SpriteBatch batch, LinkedList<Unit> units, Unit excludedUnit, BitmapFont font) {
        if(units != null) {
            int cnt = 0;
            for (Unit unit : units) {
                if (unit != null) {
                    if (unit != excludedUnit) {
                        int xOffset = 2;
                        if (unit.getTeam() == Team.RIGHT) {
                            xOffset = 8;
                        }
                        int size = Helper.getScreenWidth() / 800; // 1 or 2
                        int x = (xOffset + 1) * 64 * size + 20;
                        int y = (int) (72 * (unit.getPos().getY() * size) + 5 * size * 32 + 30 * size + (size - 1) * 20);
                        font.draw(batch, "" + unit.getLevel(), x, y);
                    }
                }
                cnt++;
            }
        }
    }
    void renderAnimatedUnits(Batch batch, List<Unit> unitList, Unit excludedUnit, Map<UnitType, SCAnim> animMap) {
        float cnt = 0;
        for (Unit unit : unitList) {
            if (unit != excludedUnit) {
                renderAnimatedUnit(batch, animMap, unit, unit.getPos().getY() + 2);
            }
            cnt++;
        }

    }

    /**
     * State 7 uses the attack animation: it forces the unit to face right and creates its type's
     * entry in animMap on first use. Any other state uses the unit's static region.
     */
    private void renderAnimatedUnit(Batch batch, Map<UnitType, SCAnim> animMap, Unit unit, float y) {
        int state = unit.getState();
        TextureRegion frame = null;
        switch (state) {
            case 7: // attacking
                unit.setFacing(Direction.RIGHT);
                if(animMap.get(unit.getType()) == null) {
                    RenderUtils.addToAnimMap(animMap, unit);
                    frame = animMap.get(unit.getType()).getAttackFrame(unit);
                }
                else{
                    frame = animMap.get(unit.getType()).getAttackFrame(unit);
                }
                break;
            default:
                frame = unit.getTextureRegion(game.getLoader());
        }
        if (unit != null) {
            int xOffset = 1;
            if (unit.getTeam() == Team.RIGHT) {
                xOffset = 8;
            }
            int x = unit.getPos().getRoundedX() + xOffset;
            float f = unit.getPos().getRoundedY();
            // hd rendering at 1600 width
            if (screenWidth == 1600) {
                f += 1;
            } else {
                x = x + 1;
            }

            int size = screenWidth / 800; // 1 or 2
            batch.draw(frame, (x * 72 * size) - 72 + (size - 1) * 72, 72 * 2 + (f * 72 * (size) - 20), 72 * (size), 72 * (size));
        }
    }

    /**
     * Buttons and frames each draw their own tooltips, and other controls are skipped; callers run
     * this after drawing the controls so the tooltips overlay them.
     */
    protected void renderToolTips(List<Control> controls, SpriteBatch batch) {
        for (Control child : controls
             ) {
            if (child instanceof Button) {
                ((Button) child).renderToolTips(batch);
            }
            if(child instanceof Frame){
                ((Frame) child).renderToolTips(batch);
            }

        }
    }
}
