/*
 * Draws one frame of a dungeon battle with libGDX in three passes: the background in screen space,
 * then units, splashes, arrows, fireballs and map effects in world space through a 10 by 6 unit
 * FitViewport camera, then a GUI pass. The GUI pass draws weather, floating signs, the
 * endless-mode progress strip, the victory or defeat text, unit bars, buttons, frames and
 * tooltips. render is the only public drawing entry point; it advances stateTime and calls the
 * private helpers in a fixed order, so later draws cover earlier ones. Unit frames come from one
 * of two per-team animation maps, falling back to the unit's own texture region. The world batch's
 * tint is shared state, and the helpers reset it to opaque white after each tinted draw.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Anim;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.SCAnim;
import com.galralix.game.Sign;
import com.galralix.game.Splash;
import com.galralix.game.Stats;
import com.galralix.game.Team;
import com.galralix.game.Tick;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Arrow;
import com.galralix.game.effect.Effect;
import com.galralix.game.effect.FireArrow;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class DungeonRenderer extends SCRenderer {
    public static final int FLOOR_SIZE_X = 80;
    public static final int FLOOR_SIZE_Y = 80;
    public static final int TILE_SIZE_X = 32;
    public static final int TILE_SIZE_Y = 32;
    /**
     * Built for 5460 sprites here, but the constructor disposes it and replaces it with a
     * default-sized SpriteBatch before any frame is drawn.
     */
    SpriteBatch batch = new SpriteBatch(5460);
    ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);

    Dungeon map;
    TextureRegion column;
    TextureRegion tile;
    TextureRegion dungeonWall;
    TextureRegion dungeonFloor;
    TextureRegion window;
    TextureRegion door;
    TextureRegion statue;
    int[][] blocks;
    Animation<TextureRegion> slash;
    Animation<TextureRegion> fireball;
    Animation<TextureRegion> fireBlast;
    Animation<TextureRegion> rocket;
    Animation<TextureRegion> rocketExplosion;
    Animation<TextureRegion> explosion;
    Animation<TextureRegion> protectionShield;
    Animation<TextureRegion> sparks;
    Animation<TextureRegion> poisoned;
    Animation<TextureRegion> berzerk;

    TextureRegion poisonedTexture;

    TextureRegion arrow;
    /**
     * Pixel offset of the flagbearer icon within the endless-mode strip; render moves it one pixel
     * per frame toward its target, so the icon walks instead of jumping.
     */
    int flagbearerX = 0;


    /**
     * Seconds accumulated across all render calls; passed to the weather as its animation clock.
     */
    float stateTime = 0f;
    Vector3 lerpTarget = new Vector3();
    private Pos victorySignPos = new Pos(350, 240);

    private Pos tickStatePos = new Pos(0, 0);

    /**
     * Used for units whose team reports isBrown; every other team uses greenAnimMap.
     */
    private Map<UnitType, SCAnim> brownAnimMap;
    private Map<UnitType, SCAnim> greenAnimMap;

    private BitmapFont font;
    private BitmapFont victoryFont;


    ParticleEffect snowParticle = new ParticleEffect();

    Weather weather;


    /**
     * super(game) must run first, because createAnimations and Weather both read game and the
     * constructor replaces the inherited guiBatch.
     */
    public DungeonRenderer(Dungeon map, WarMageGame game, Map<UnitType, SCAnim> animMap, Map<UnitType, SCAnim> greenAnimMap) {
        super(game);
        this.map = map;
        cam = new OrthographicCamera();
        // The camera sees 10 by 6 world units, so the float positions used by the world-space
        // draws below are in tile-like units, not pixels.
        viewport = new FitViewport(10, 6, cam);
        viewport.apply();
        // The y value works out to 6 * 0.75 = 4.5.
        cam.position.set(7.8f, 6 * 0.75f, 0);
        brownAnimMap = animMap;
        this.greenAnimMap = greenAnimMap;
        createAnimations();
        batch.dispose();
        batch = new SpriteBatch();
        guiBatch.dispose();
        guiBatch = new SpriteBatch();
        font = new BitmapFont();
        font.setColor(Color.WHITE);
        victoryFont = new BitmapFont();
        victoryFont.setColor(Color.WHITE);
        weather = new Weather(game);
        weather.setWeather(0);
    }


    /**
     * Loads the effect textures and cuts them into animation frames; the remaining animations and
     * the arrow region come from the shared Anim helpers and the game loader.
     */
    private void createAnimations() {
        Texture hit = new Texture(Gdx.files.internal("data/hit.png"));
        Texture berzerk_rune = new Texture(Gdx.files.internal("data/berzerk_rune.png"));
        Texture sparks_tex = new Texture(Gdx.files.internal("data/sparks.png"));
        Texture atlasSlash = new Texture(Gdx.files.internal("data/effects/slash.png"));
        Texture poison = new Texture(Gdx.files.internal("data/poison.png"));

        // A 32 by 32 grid, indexed [row][column], from which slash picks its frames below.
        TextureRegion[][] slashRegion = new TextureRegion(atlasSlash).split(TILE_SIZE_X, TILE_SIZE_Y);
        TextureRegion[] berzerkRegion = new TextureRegion(berzerk_rune).split(64, 64)[0];
        // Uses only the fifth row (index 4) of a 64 by 64 grid as the spark frames.
        TextureRegion[] sparksRegion = new TextureRegion(sparks_tex).split(64, 64)[4];
        TextureRegion[] poisonRegion = new TextureRegion(poison).split(64, 64)[0];


        TextureRegion[] hitTexture = new TextureRegion(hit).split(24, 25)[0];

        // Five frames at 0.1 s each make the animation 0.5 s long.
        rocketExplosion = new Animation<TextureRegion>(.1f, new TextureRegion[]{hitTexture[0], hitTexture[1], hitTexture[2], hitTexture[3], hitTexture[4]});

        arrow = game.getLoader().lazyFetch(181);
        fireball = Anim.getFireball();
        fireBlast = Anim.getFireBlast();
        berzerk = new Animation<TextureRegion>(0.14f, berzerkRegion);
        sparks = new Animation<TextureRegion>(0.10f, sparksRegion);
        explosion = Anim.getExplosion();
        poisoned = new Animation<TextureRegion>(0.13f, poisonRegion);
        // Seven cells in reading order, starting at row 0 column 3. At 0.08 s each, one slash
        // lasts 0.56 s.
        slash = new Animation<TextureRegion>(0.08f, new TextureRegion[]{slashRegion[0][3], slashRegion[1][0], slashRegion[1][1], slashRegion[1][2],
                slashRegion[2][0], slashRegion[2][1], slashRegion[2][2]});

        protectionShield = Anim.getProtectionShield(game.getLoader());
    }


    /**
     * Per-frame entry point. The background goes under everything else, world sprites come next,
     * and the GUI is drawn last so it sits on top. A null frame argument is simply not drawn.
     */
    public void render(float deltaTime, int backgroundImage, Team winner, Tick tick, InventoryFrame invFrame, LootFrame lootFrame, DialogFrame dialog, LinkedList<Control> children) {
        super.render(batch, deltaTime);

        // Blending must be on for the alpha used by fading signs, dying units and the tinted
        // shield.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        stateTime += deltaTime;
        if (lootFrame != null)
            lootFrame.addStateTime(deltaTime);

        // The background uses the screen-space guiBatch and is drawn before the world batch, so
        // units always appear over it.
        guiBatch.begin();
        renderBackground(backgroundImage);
        guiBatch.end();

        batch.begin();
        // Layer 1 draws every visible unit; layer 2 draws only blobs again, so blobs end up above
        // all other units.
        renderUnits(1, tick, deltaTime);
        renderUnits(2, tick, deltaTime);
        renderSplashes();
        renderArrows();
        renderFireballs();
        renderEffects();
        batch.end();

        guiBatch.begin();
        weather.render(guiBatch, stateTime, deltaTime);
        renderDamageSigns(guiBatch);
        Pos signPos;

        // Endless mode only: draws a progress strip for the current ten-level cycle plus a status
        // line.
        if (game.getEndless() != null) {
            // Centers a strip 696 pixels wide; on an 800-pixel-wide screen, xOffsetToCenter is 400
            // - 348 = 52.
            int xOffsetToCenter = screenWidth / 2 - 348;
            guiBatch.draw(game.getLoader().lazyFetch(123), xOffsetToCenter, screenHeight - 85);
            guiBatch.draw(game.getLoader().lazyFetch(241), xOffsetToCenter, screenHeight - 80);

            TextureRegion flagbearer = game.getLoader().lazyFetch(173, false, Team.PLAYER);

            int dungeonLevel = Dungeon.getInstance().getLevel() - 1; // zero-based level
            // Target x for the flagbearer from the position in the ten-level cycle, with an extra
            // 30 pixels from the sixth slot on. Level 3 gives dungeonLevel 2 and 52 + 50 * 1 =
            // 102. Level 7 gives 6 and 52 + 250 + 30 = 332. Level 1 gives 0 and 52 - 50 = 2.
            int flagbearerOff = 52 + 50 * (dungeonLevel % 10 - 1) + (dungeonLevel % 10 >= 5 ? 30 : 0);
            if (flagbearerX < flagbearerOff) {
                flagbearerX++;
            } else if (flagbearerX > flagbearerOff) {
                flagbearerX = 0;
            }

            guiBatch.draw(flagbearer, flagbearerX + xOffsetToCenter, screenHeight - 80);

            TextureRegion goblin = game.getLoader().lazyFetch(144, true, Team.NONE);
            TextureRegion boss = game.getLoader().lazyFetch(161, true, Team.NONE);
            // Draws one enemy icon for each remaining slot of the cycle, from the current index up
            // to 8. Slot 8 uses the other texture, drawn 5 pixels higher, and the same 30-pixel
            // gap after slot 4 keeps the icons lined up with the flagbearer.
            for (int i = dungeonLevel % 10; i < 9; i++) {
                if (i == 8) {
                    guiBatch.draw(boss, xOffsetToCenter + 50 * i + 55 + (i >= 4 ? 30 : 0), screenHeight - 75);
                } else {
                    guiBatch.draw(goblin, xOffsetToCenter + 50 * i + 55 + (i >= 4 ? 30 : 0), screenHeight - 80);
                }

            }

            // The variable now holds the one-based level used for the status text and the tens
            // comparison.
            dungeonLevel = Dungeon.getInstance().getLevel();
            int highestLevel = game.getEndless().getHighestLevelReached();
            // Compares ten-level blocks. Level 25 with highest 27 gives 2 >= 26 / 10 = 2, so the
            // icon is drawn. Level 15 with highest 27 gives 1 >= 2, so it is not.
            if (dungeonLevel / 10 >= (highestLevel - 1) / 10) {
                // True for levels in the 90s of each hundred, such as 90 to 99 or 190 to 199;
                // those get the other texture.
                if ((dungeonLevel / 10) % 10 == 9) {
                    guiBatch.draw(game.getLoader().lazyFetch(57), xOffsetToCenter + 569, screenHeight - 80 - 7);
                } else {
                    guiBatch.draw(game.getLoader().lazyFetch(58), xOffsetToCenter + 569, screenHeight - 80 - 7);
                }
            }
            guiBatch.draw(game.getLoader().lazyFetch(242), xOffsetToCenter + 603, screenHeight - 80 + 0);
            // Sign units are scaled by 80 in showSign. A screen exactly 1600 wide gets (1.2,
            // 12.2); any other width gets (1, 6.3).
            signPos = new Pos((screenWidth == 1600 ? 1.2f : 1f), ((screenWidth == 1600 ? 6.0f : 0.1f) + 6.2f));
            showSign(signPos, game.getEndless().getDimension().getName() + " Level: " + dungeonLevel + " Highest reached: " + highestLevel + " Crystals: " + Helper.incremental(game.getEndless().getCrystal()) + " Revivals: " + game.getEndless().getRevivals(), 1);
        }

        Config.isDevMode();
        String victoryDefeatStr = "";

        // PLAYER and LEFT both count as a win and RIGHT as a loss. Any other winner, including
        // null, leaves the string empty, so the call below draws nothing visible.
        if (winner == Team.PLAYER || winner == Team.LEFT) {
            victoryDefeatStr = "VICTORY!";
        } else if (winner == Team.RIGHT) {
            victoryDefeatStr = "DEFEAT!";
        }

        showSign(victorySignPos, victoryDefeatStr, 1);


        Helper.renderUnitBars(game.getLoader(), guiBatch, cam, map.getUnits(), true, 0, 0);

        // Only Button controls are drawn here; every other control type in children is skipped by
        // this loop.
        for (Control control : children) {
            if (control instanceof Button)
                ((Button) control).render(guiBatch);
        }

        // Inventory, then loot, then dialog, so a dialog covers the other two frames; tooltips
        // come last, above everything.
        if (invFrame != null)
            invFrame.render(guiBatch);
        if (lootFrame != null)
            lootFrame.render(guiBatch);
        if (dialog != null)
            dialog.render(guiBatch);
        renderToolTips(children, guiBatch);
        guiBatch.end();

    }

    /**
     * Draws floating text for every live sign, rising and fading over its life, plus a state
     * number per unit when dev mode is on.
     */
    private void renderDamageSigns(SpriteBatch fontBatch) {
        for (Sign sign : Dungeon.getInstance().getSigns()) {
            if (!sign.isDeleted()) {
                // Integer scale from screen width: 800 to 1599 gives 1, 1600 gives 2, and widths
                // under 800 give 0, which collapses every sign toward the origin.
                int size = screenWidth / 800;
                float xOff = 0, yOff = 0;
                if (size == 2) {
                    xOff = -0.7f;
                    yOff = -0.5f;
                }
                Pos pos = new Pos(sign.getPos().x * size + xOff, sign.getPos().y * size - 0.3f + yOff);
                // The sign rises half a sign unit per unit of lifetime.
                pos.y = pos.y + sign.getLifeTime() * 0.5f;
                // Remaining life becomes alpha; expiry 1.5 at lifetime 1.0 gives 0.5. libGDX Color
                // clamps the value into 0..1 in its constructor, so long-lived signs stay fully
                // opaque until the last unit of life.
                float transparency = sign.getExpiry() - sign.getLifeTime();
                showSign(pos, sign.getSign(), transparency);
            }
        }

        if (Config.isDevMode()) {
            // Living units show their raw state number, while dead units show it with a "d" prefix
            // so the two can be told apart.
            for (Unit unit : Dungeon.getInstance().getUnits()) {
                Pos pos = new Pos(unit.getPos().x, unit.getPos().y);
                showSign(pos, unit.getState() + "", 1);
            }

            for (Unit unit : map.getDeadUnits()) {
                Pos pos = new Pos(unit.getPos().x, unit.getPos().y);
                showSign(pos, "d" + unit.getState(), 1);
            }

        }
    }

    /**
     * Converts sign units to pixels by multiplying by 80 and applying the fixed offsets, so (1,
     * 6.3) lands at (5, 479). Four black copies, shifted one pixel diagonally, form an outline
     * behind the green text. The font is left green afterward, so each call sets its own colors
     * first.
     */
    private void showSign(Pos pos, String text, float transparency) {
        float X_OFF = -75;
        float Y_OFF = -25;
        //black
        font.setColor(new Color(0, 0, 0, transparency));
        font.draw(guiBatch, text, pos.x * 80 + X_OFF + 1, pos.y * 80 + Y_OFF + 1);
        font.draw(guiBatch, text, pos.x * 80 + X_OFF + 1, pos.y * 80 + Y_OFF - 1);
        font.draw(guiBatch, text, pos.x * 80 + X_OFF - 1, pos.y * 80 + Y_OFF + 1);
        font.draw(guiBatch, text, pos.x * 80 + X_OFF - 1, pos.y * 80 + Y_OFF - 1);
        //green
        font.setColor(new Color(0, 1, 0, transparency));
        font.draw(guiBatch, text, pos.x * 80 + X_OFF, pos.y * 80 + Y_OFF);
    }

    private void draw(TextureRegion textureRegion, float x, float y) {
        draw (textureRegion, x, y, 1);
    }

    /**
     * scale is the drawn width and height in world units, not a multiplier of the region's pixel
     * size.
     */
    private void draw(TextureRegion textureRegion, float x, float y, float scale) {
        batch.draw(textureRegion, x, y, scale, scale);
    }


    /**
     * Draws living units with the effects behind and in front of each, then dead units on layer 1
     * only. A unit needs a position and a non-null texture region to be drawn. While the tick is
     * healing, only left-team units pass the filter.
     */
    private void renderUnits(int layerLevel, Tick tick, float deltaTime) {
        for (Unit unit : map.getUnits()) {
            if (unit.getPos() != null && unit.isAlive() && (unit.isTeamLeft() || !tick.isHealing())


                    && unit.getTextureRegion(game.getLoader()) != null) {


                if (layerLevel == 1 || unit.getType() == UnitType.BLOB) {
                    // effects drawn behind the unit
                    for (Iterator<Effect> backEffectIterator = unit.getEffects().iterator(); backEffectIterator.hasNext(); ) {
                        Effect effect = backEffectIterator.next();
                        // Every behind-the-unit effect is hidden when not visible; in the front
                        // loop only poison checks visibility, so arrow rain and the shield draw
                        // regardless.
                        if (effect.getVisible())
                            switch (effect.getType()) {
                                case 1: // attack rage
                                    TextureRegion frame = berzerk.getKeyFrame(unit.stateTime, true);

                                    // Origin (0.5, 0.5), size 1 by 1, scale 1 and rotation 0, so
                                    // the rune sits unrotated to the right of and slightly below
                                    // the unit.
                                    batch.draw(frame, unit.getPos().x + 1.77f, unit.getPos().y - .25f, .5f, .5f, 1, 1, 1, 1, 0f);
                                    break;
                                case 17: // arrow rain

                                    // The same anchor is used for the front particle below, so
                                    // both halves of the arrow rain line up around the unit.
                                    effect.getParticleBack().setPosition(unit.getPos().x + 2.25f, unit.getPos().y + .4f);
                                    effect.getParticleBack().draw(batch);
                            }
                    }


                    renderUnit(batch, unit);
                    // effects drawn in front of the unit
                    for (Iterator<Effect> frontEffectIterator = unit.getEffects().iterator(); frontEffectIterator.hasNext(); ) {
                        Effect effect = frontEffectIterator.next();
                        switch (effect.getType()) {
                            case 17: // arrow rain

                                effect.getParticleFront().setPosition(unit.getPos().x + 2.25f, unit.getPos().y + .4f);
                                effect.getParticleFront().draw(batch);
                                break;
                            case 5: // poisoned
                                if (effect.getVisible()) {
                                    // Non-looping and driven by the effect's own clock, so each
                                    // poisoning replays the animation from the start.
                                    TextureRegion frame = poisoned.getKeyFrame(effect.getStateTime(), false);
                                    batch.draw(frame, unit.getPos().x + 2f, unit.getPos().y + .3f, .5f, .5f);
                                    // The effect hides itself after half its animation, so only
                                    // the first half is ever shown.
                                    if (effect.getStateTime() > poisoned.getAnimationDuration() / 2) {
                                        effect.setVisible(false);
                                    }
                                }
                                break;
                            case 18: // protection shield
                                TextureRegion frame = protectionShield.getKeyFrame(unit.stateTime, true);

                                // A bluish 80%-alpha tint; the reset right after keeps it from
                                // leaking into later draws in the batch.
                                batch.setColor(.80f, .80f, 1f, .80f);

                                batch.draw(frame, unit.getPos().x + 1.25f, unit.getPos().y - .5f, 2f, 2f);
                                batch.setColor(1f, 1f, 1f, 1f);
                                break;
                        }
                    }
                }
            }
        }

        // Dead units are drawn once, after all living units of layer 1, so they sit above those
        // units but below layer-2 blobs and projectiles.
        if (layerLevel == 1) {
            for (Unit unit : map.getDeadUnits()) {
                if (unit.getPos() != null && unit.getTextureRegion(game.getLoader()) != null)
                    renderUnit(batch, unit);
            }
        }
    }

    /**
     * Picks the team's animation map, tints the batch with the unit color and chooses a frame from
     * the numeric state. When a unit type has no entry in the map, it falls back to the unit's own
     * texture region. The tint is reset to white on every path.
     */
    private void renderUnit(SpriteBatch batch, Unit unit) {
        Map<UnitType, SCAnim> animMap;
        if (unit.getTeam().isBrown())
            animMap = brownAnimMap;
        else
            animMap = greenAnimMap;
        batch.setColor(unit.getColor());

        TextureRegion frame = null;
        float sizeX = 1, sizeY = 1, xOff = 0, yOff = 0;
        switch (unit.getState()) {
            case 1: // moving
                if (animMap.get(unit.getType()) == null)
                    frame = unit.getTextureRegion(game.getLoader());
                else
                    frame = animMap.get(unit.getType()).getRunFrame(unit);
                break;
            case 9: // spell casting
                // Spell casting ignores the animation map and draws one fixed loader texture,
                // enlarged to 1.8 and shifted down and left so it stays roughly centered on the
                // unit.
                frame = game.getLoader().lazyFetch(233);
                sizeX = 1.8f;
                sizeY = 1.8f;
                xOff = -0.4f;
                yOff = -0.5f;
                break;
            case 4: // dying
                if (animMap.get(unit.getType()) == null)
                    frame = unit.getTextureRegion(game.getLoader());
                else
                    frame = animMap.get(unit.getType()).getDieFrame(unit);
                break;
            case 7: // attacking
            case 8: // reloading
                if (animMap.get(unit.getType()) == null)
                    frame = unit.getTextureRegion(game.getLoader());
                else
                    frame = animMap.get(unit.getType()).getAttackFrame(unit);
                break;
            case 10: // shooting
                if (animMap.get(unit.getType()) == null)
                    frame = unit.getTextureRegion(game.getLoader());
                else
                    frame = animMap.get(unit.getType()).getShootFrame(unit);
                break;
            case 5: // dead
                // Exploding unit types get no dead frame, so they vanish once dead.
                if (animMap.get(unit.getType()) != null) {
                    if (!unit.getType().isExploding()) {
                        frame = animMap.get(unit.getType()).getDeadFrame(unit);
                    }
                } // otherwise the frame stays null
                break;
            default:
                // A living bat in any unlisted state uses its run frame; the break inside the
                // nested if leaves the switch. Every other case falls through to the unit's own
                // texture region.
                if (unit.getType() == UnitType.BAT) {
                    if (unit.isAlive()) {
                        if (animMap != null && unit != null)
                            frame = animMap.get(unit.getType()).getRunFrame(unit);
                        break;

                    }
                }
                frame = unit.getTextureRegion(game.getLoader());
        }

        // Fallback for a missing frame on a non-exploding unit. A dying or dead unit is drawn from
        // its own texture with alpha dieTime / 100, so a die time of 50 gives 0.5. A dead unit is
        // forced to alpha 0 and so is invisible.
        if (frame == null && !unit.getType().isExploding()) {

            if (unit.getState() != Unit.STATE_DEAD) {
                frame = unit.getTextureRegion(game.getLoader());
            }
            if (unit.getState() == Unit.STATE_DYING || unit.getState() == Unit.STATE_DEAD) {
                float dieTime = (float) (unit.getDieTime()) / 100f;
                if (unit.getState() == Unit.STATE_DEAD) {
                    dieTime = 0;
                }
                System.out.println("DungeonRenderer dieTime" + unit.getDieTime());
                batch.setColor(1, 1, 1, dieTime);
                frame = unit.getTextureRegion(game.getLoader());
            }
        }

        if (frame != null) {
            if (unit.getType() == UnitType.FIRE_DRAGON) {
                drawDragon(batch, unit, frame, xOff, yOff, sizeX, sizeY);
                batch.setColor(1f, 1f, 1f, 1f);
            } else {

                // The 1.75 x shift is shared with the other world draws (1.78 for splashes, 1.6
                // for projectiles), so every sprite uses the same horizontal frame of reference.
                batch.draw(frame, unit.getPos().x + 1.75f + xOff, unit.getPos().y + yOff, sizeX, sizeY);
                batch.setColor(1f, 1f, 1f, 1f);
            }
        } else {
            // Resets the unit's tint even when nothing was drawn, so it cannot carry over to the
            // next draw.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Overrides size and offset for the dragon's moving, dying, attacking and shooting states;
     * other states keep the values passed in. The offsets are relative to those passed in, while
     * the sizes replace them. Nothing is drawn for a dead dragon.
     */
    private void drawDragon(SpriteBatch currentBatch, Unit unit, TextureRegion frame, float xOff, float yOff, float sizeX, float sizeY) {
        switch (unit.getState()) {
            case 1: // moving
                xOff -= 0.1f;
                yOff -= 0.2f;
                sizeX = 1.25f; // 100 => 125
                sizeY = 1.52777777777777f;
                break;
            case 4: // dying
                xOff -= 0.2f;
                yOff -= 0.2f;
                sizeX = 1.319444444444f; // 72 => 95
                sizeY = 1.388888888f; // 72 => 100
                break;
            case 7: // attacking
                xOff -= 0.1f;
                yOff -= 0.1f;
                sizeX = 1.25f; // 100 => 125
                sizeY = 1.166666666666f; // 6 => 7
                break;
            case 10: // shooting
                xOff -= 0.5f;
                yOff -= 0.4f;
                sizeX = 1.805555557f ; // 36 => 65
                sizeY = 1.52777777777777f;
                break;
        }
        if (unit.getState() != Unit.STATE_DEAD)
            currentBatch.draw(frame, unit.getPos().x + 1.75f + xOff, unit.getPos().y + yOff, sizeX, sizeY);
    }

    /**
     * Each splash plays the slash animation without looping on its own clock, so after 0.56 s it
     * holds the last frame until the map removes it.
     */
    private void renderSplashes() {
        for (int i = 0; i < map.getSplashes().size; i++) {
            Splash slash = map.getSplashes().get(i);
            TextureRegion frame = this.slash.getKeyFrame(slash.getStateTime(), false);
            batch.draw(frame, slash.getPos().x + 1.78f, slash.getPos().y + 0.0f, 1, 1);
        }
    }

    /**
     * Draws map-level effects by type: explosions, a growing blob shield, nothing for poison
     * splash, and sparks for every other type.
     */
    private void renderEffects() {
        for (int i = 0; i < map.getEffects().size; i++) {
            Effect effect = map.getEffects().get(i);
            switch (effect.getType()) {
                case 4: // fire explosion
                    batch.setColor(Color.WHITE);
                    TextureRegion frame = explosion.getKeyFrame(effect.getStateTime(), false);
                    batch.draw(frame, effect.getPos().x + 0.2f, effect.getPos().y + -0.8f, 4.5f, 3f);
                    break;
                case 5: // poison splash
                    break;
                case 6: // blob shield

                    // The shield grows by one unit per second of its life, and offset is half its
                    // size so it grows around a fixed center. At stateTime 0.5, size is 1.5 and
                    // offset 0.75.
                    float sizeMultiplier = 1f + effect.getStateTime();
                    float offset = sizeMultiplier * 1 / 2f;
                    batch.setColor(Stats.BLOB_COLOR);
                    int blobImage = 233;
                    // The texture is chosen by the caster's team; a null caster keeps the
                    // non-brown image.
                    if (effect.getCaster() != null && effect.getCaster().getTeam().isBrown()) {
                        blobImage = 237;
                    }
                    batch.draw(game.getLoader().lazyFetch(blobImage), effect.getPos().x + 2.2f - offset, effect.getPos().y + 0.5f - offset, 1 * sizeMultiplier, 1 * sizeMultiplier);
                    batch.setColor(1f, 1f, 1f, 1f);
                    break;
                default:
                    batch.setColor(Color.WHITE);
                    frame = sparks.getKeyFrame(effect.getStateTime(), false);
                    batch.draw(frame, effect.getPos().x + 2.0f, effect.getPos().y + 0.2f, .75f, .75f);
            }
        }
    }

    private void renderArrows() {
        for (int i = 0; i < map.getArrows().size; i++) {
            Arrow arrow = map.getArrows().get(i);
            // Each arrow is rotated by its own angle around the region's (0.5, 0.5) origin and
            // scaled to 0.35.
            batch.draw(game.getLoader().lazyFetch(181), arrow.getPos().x + 1.6f, arrow.getPos().y + 0.05f, 0.5f, 0.5f, 1, 1, 0.35f, .35f, arrow.angle);
        }
    }

    /**
     * Draws fireballs and fire blasts as looping animations rotated to their velocity direction;
     * Vector2.angle returns degrees, which is what SpriteBatch.draw expects. Other types are
     * skipped.
     */
    private void renderFireballs() {
        for (int i = 0; i < map.getFirearrows().size; i++) {
            FireArrow fireArrow = map.getFirearrows().get(i);
            batch.setColor(Color.WHITE);
            switch (fireArrow.getType()) {
                case 19: // fireball
                    TextureRegion frame = fireball.getKeyFrame(fireArrow.getStateTime(), true);
                    batch.draw(frame, fireArrow.getPos().x + 1.6f, fireArrow.getPos().y + 0.1f, 0.5f, 0.5f, 1, 1, .75f, .75f, fireArrow.getVel().angle());
                    break;
                case 20: // fire blast
                    frame = fireBlast.getKeyFrame(fireArrow.getStateTime(), true);

                    batch.draw(frame, fireArrow.getPos().x + 1.6f, fireArrow.getPos().y + 0.1f, 0.5f, 0.5f, 1, 1, .3f, .3f, fireArrow.getVel().angle());
                    break;
                default:
                    break;
            }
        }
    }


    public void dispose() {

    }

    public Map<UnitType, SCAnim> getBrownAnimMap() {
        return brownAnimMap;
    }

    /**
     * Replacing a map takes effect on the next renderUnit call, since the map is looked up for
     * every unit on each frame.
     */
    public void setBrownAnimMap(Map<UnitType, SCAnim> brownAnimMap) {
        this.brownAnimMap = brownAnimMap;
    }

    public Map<UnitType, SCAnim> getGreenAnimMap() {
        return greenAnimMap;
    }

    public void setGreenAnimMap(Map<UnitType, SCAnim> greenAnimMap) {
        this.greenAnimMap = greenAnimMap;
    }


    /**
     * Exposes the weather so callers can change it after construction; the constructor starts it
     * with setWeather(0).
     */
    public Weather getWeather() {
        return weather;
    }


}
