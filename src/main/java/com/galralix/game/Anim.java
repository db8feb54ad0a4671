/*
 * Builds libGDX animations for unit actions (run, die, attack, shoot, work) and for spell and
 * effect sprites, mostly by loading numbered frame images from team-coloured folders. The per-type
 * getters pick a file path, frame count, frame duration and frame size, then call createAnim.
 * createAnim expands the path into one file per frame and crops each texture through
 * getUnitTexture. The private doAnim picks a left- or right-facing animation from a unit's team
 * and velocity, and tells the unit when a one-shot action has finished. Every call except
 * getSparkle loads fresh Texture objects, so callers own and must dispose them.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

public class Anim {

    /**
     * Hex cell size in pixels, which W and H reuse as the default crop size for unit frames.
     */
    public static final int HEX_WIDTH = 72, HEX_HEIGHT = 72;
    public static final int ICON_W = 34, ICON_H = 34;

    /**
     * Lazily built by getSparkle and shared by every caller after the first call.
     */
    public static Animation<TextureRegion> sparkleAnim;
    public static final int W = HEX_WIDTH, H = HEX_HEIGHT;
    /**
     * Scratch buffer reused by every createAnim call and cleared before each frame path is built.
     */
    static StringBuilder newPath = new StringBuilder();


    /**
     * Returns null for any unit type without a case here, so callers must handle a missing run
     * animation.
     */
    public static Animation<TextureRegion> getRunAnim(UnitType type, boolean flip, Team team) {
        Animation<TextureRegion> res = null;
        switch (type) {
            case DWARF_FIGHTER:
                res = createAnim(1 / 10f, "data/units/dwarves/fighter/fighter-se-run.png", 10, flip, team);
                break;
            case DWARF_PALADIN:
                res = createAnim(1 / 10f, "data/units/dwarves/lord/lord-se-run.png", 10, flip, team);
                break;
            case BAT:
                res = createAnim(1 / 10f, "data/units/other/bat/bat-se-.png", 5, flip, team);
                break;
            case GRYPHON:
                // Gryphon frames are cropped at 120x120 rather than the default 72x72.
                res = createAnim(1 / 10f, "data/units/other/gryphon/gryphon-flying-.png", 8, flip, team,120,120);
                break;
            case WOLF:
                res = createAnim(0.3f, "data/units/other/wolf/direwolf-moving-.png", 2, flip, team);
                break;
            case DRAKE_ASSASSIN:
                res = createAnim(1 / 10f, "data/units/drake/sky-fly-.png", 5, flip, team);
                break;
            case HORSEMAN:
                res = createAnim(1/10f, "data/units/horseman/horseman-se-run.png", 8, flip, team);
                break;
            case LIZARDMAN:
                res = createAnim(1/10f, "data/units/other/lizardman/ambusher-se-run.png", 12, flip, team);
                break;
            case GOBLIN_FIGHTER:
                res = createAnim(1/10f, "data/units/goblin/spearman-se-run.png", 9, flip, team);
                break;
            case DRACONIAN_KING:
                res = createAnim(1/10f, "data/units/drake/armageddon/armageddon-fly-.png", 7, flip, team);
                break;
            case BLOB:
                res = createAnim(1/10f, "data/units/blob/blob_walking.png", 8, flip, team);
                break;
            case LIZARDMAN_SHAMAN:
                res = createAnim(1/10f, "data/units/lizardman_shaman/soothsayer-se-run.png", 12, flip, team);
                break;
            case FIRE_DRAGON:
                // The dragon's flip flag is inverted relative to the other units, and its frames
                // are cropped to 90x110.
                res = createAnim(1 / 10f, "data/units/dragon/fire-dragon-move-.png", 4, !flip, team, 90, 110);
                break;
        }
        return res;
    }

    /**
     * Several types share one death sequence. Barricade, bat, gryphon, wolf and every unlisted
     * type get null.
     */
    public static Animation<TextureRegion> getDieAnim(UnitType type, boolean flip, Team team) {
        Animation<TextureRegion> res;
        switch (type) {
            case DWARF_FIGHTER:
            case DWARF_PALADIN:
                res = createAnim(1 / 10f, "data/units/dwarves/fighter/thunderer-die.png", 3, flip, team);
                break;
            case DRAKE_ASSASSIN:
            case DRACONIAN_KING:
            case BLOB:
            	// The fire burst ignores the flip argument, so it looks the same whichever way the
            	// unit faces.
            	res = createAnim(1 / 10f, "data/units/die_explosion/fire-burst-small-.png", 8, false, team);
            	res.setPlayMode(PlayMode.NORMAL);
                break;
            case HORSEMAN:
            	res = createAnim(1 / 10f, "data/units/horseman/horseman-se-die.png", 5, flip, team);
            	break;
            case ORC_ARCHER:
            case GOBLIN_FIGHTER:
            	res = createAnim(1 / 10f, "data/units/goblin/impaler-death-.png", 9, flip, team);
            	res.setPlayMode(PlayMode.NORMAL);
            	break;
            case LIZARDMAN:
            	res = createAnim(1 / 10f, "data/units/other/lizardman/ambusher-se-die.png", 4, flip, team);
            	break;
            case LIZARDMAN_SHAMAN:
            	res = createAnim(1 / 10f, "data/units/lizardman_shaman/soothsayer-se-die.png", 4, flip, team);
            	break;
            case FIRE_DRAGON:
                res = createAnim(1/10f, "data/units/dragon/fire-dragon-die-.png", 30, !flip, team,95,100);
                break;
            case BARRICADE:
            case BAT:
            case GRYPHON:
            case WOLF:
                res = null;
                break;
            default:
                res = null;
        }
        return res;
    }

    /**
     * Uses the 72x72 default crop.
     */
    private static Animation<TextureRegion> createAnim(float frameDuration, String path, int cnt, boolean flip, Team team) {
        return createAnim(frameDuration, path, cnt, flip, team, W, H);
    }

    /**
     * Expands a template path into cnt frame files. For "data/units/other/bat/bat-se-.png" with
     * cnt 5 and a non-brown team, the frames are "data/units/green/other/bat/bat-se-1.png" through
     * "...bat-se-5.png". Every frame gets the same duration, so the full animation lasts cnt times
     * frameDuration.
     */
    public static Animation<TextureRegion> createAnim(float frameDuration, String path, int cnt, boolean flip, Team team, int w, int h) {
        TextureRegion[] frames = new TextureRegion[cnt];
        if (newPath == null) {
            newPath = new StringBuilder();
        } else {
            newPath.setLength(0);
        }
        for (int i = 0; i < frames.length; i++) {
            newPath.setLength(0);
            if (!team.isBrown()) {
                // The team folder is inserted by replacing every "/units/" in the path, so the
                // path must contain that segment.
                String teamPath = path.replace("/units/", "/units/green/");
                // Dropping the last four characters assumes the extension is four characters long,
                // like ".png".
                newPath = newPath.append(teamPath.substring(0, teamPath.length() - 4));
            }else {
                String teamPath = path.replace("/units/", "/units/brown/");
                newPath = newPath.append(teamPath.substring(0, teamPath.length() - 4));
            }
            newPath.append((i + 1));
            // The extension is taken from the original path and goes back on after the frame
            // number.
            newPath.append(path.substring(path.length() - 4, path.length()));
            // Each frame loads its own Texture, so an animation of cnt frames holds cnt textures
            // that must be disposed separately.
            frames[i] = getUnitTexture(newPath.toString(), flip, w, h, team);
        }
        return new Animation<TextureRegion>(frameDuration, frames);
    }

    private static TextureRegion doAnim(Unit unit, Animation<TextureRegion> animL, Animation<TextureRegion> animR, boolean looping) {
        return doAnim(unit, animL, animR, looping, W, H);
    }

    /**
     * Chooses the facing animation and returns the current frame for the unit's stateTime,
     * wrapping around because looping is forced to true.
     */
    private static TextureRegion doAnim(Unit unit, Animation<TextureRegion> animL, Animation<TextureRegion> animR, boolean looping, int w, int h) {
        Animation<TextureRegion> anim;
        // On the LEFT team a velocity of zero selects animR, while on any other team it selects
        // animL. Units standing still therefore face opposite ways depending on team.
        if (unit.getTeam() == Team.LEFT) {
            if (unit.getVel().x < 0) {
                anim = animL;
            } else {
                anim = animR;
            }
        } else if (unit.getVel().x > 0) {
            anim = animR;
        } else {
            anim = animL;
        }
        TextureRegion frame = anim.getKeyFrame(unit.stateTime, true);
        // states 7, 10 and 8 play once and then hand control back to the unit
        if ((unit.getState()==Unit.STATE_ATTACK||unit.getState()==Unit.STATE_SHOOT||unit.getState()==Unit.STATE_CASTING)
                && unit.getStateTime() > anim.getAnimationDuration()) {
            // This is called on every frame while the condition holds, until the unit leaves the
            // state.
            unit.afterAnim();
        }
        return frame;
    }

    /**
     * Crops the region to w by h pixels from the image's top-left corner, so frames larger than
     * the crop lose their right and bottom edges.
     */
    private static TextureRegion getUnitTexture(String path, boolean horizontalFlip, int w, int h, Team team) {
        TextureRegion tr = new TextureRegion(new Texture(Gdx.files.internal(path)), 0, 0, w, h);
        if (team.isBrown()) {
        }
        if (horizontalFlip) {
            // The flip mirrors only the region's texture coordinates; the underlying Texture is
            // unchanged.
            tr.flip(horizontalFlip, false);
        }
        return tr;
    }

    /**
     * Returns null for types without an attack case, which include ORC_ARCHER's bow and every
     * shoot-only unit.
     */
    public static Animation<TextureRegion> getAttackAnim(UnitType type, boolean flip, Team team) {
        Animation<TextureRegion> res = null;
        switch (type) {
            case DWARF_FIGHTER:
                res = createAnim(1 / 10f, "data/units/dwarves/fighter/fighter-se-axe.png", 9, flip, team);
                break;
            case DWARF_PALADIN:
                res = createAnim(1 / 10f, "data/units/dwarves/lord/lord-se-axe.png", 9, flip, team);
                break;
            case ORC:
                res = createAnim(1 / 10f, "data/units/orcs/grunt/grunt-attack-.png", 5, !flip, team);
                break;
            case ORC_ARCHER:
                res = createAnim(1 / 10f, "data/units/orcs/orc_archer/archer-melee-.png", 6, flip, team);
                break;
            case ELF_ARCHER:
                res = createAnim(1 / 10f, "data/units/elves/marksman/marksman-sword-.png", 3, flip, team);
                break;
            case FIRE_MAGE:
                res = createAnim(1 / 10f, "data/units/mages/dark/dark-sorcerer-magic-.png", 3, flip, team);
                break;
            case SORCERER:
                res = createAnim(1 / 10f, "data/units/mages/silver/silver-mage-attack-magic.png", 2, flip, team);
                break;
            case ELF_CONJURER:
                res = createAnim(1 / 10f, "data/units/elves/shaman/shaman-heal.png", 9, flip, team);
                break;
            case BAT_SUMMONER:
                res = createAnim(1 / 10f, "data/units/mages/adept/adept+female-magic-.png", 3, flip, team);
                break;
            case BAT:
                res = createAnim(1 / 10f, "data/units/other/bat/bat-se-.png", 5, flip, team);
                break;
            case GRYPHON:
                res = createAnim(1 / 10f, "data/units/other/gryphon/gryphon-flying-.png", 8, flip, team,120,120);
                break;
            case WOLF:
                res= createAnim(0.1f, "data/units/other/wolf/direwolf-attack-.png", 2, flip, team);
                break;
            case DRAKE_ASSASSIN:
                res = createAnim(1 / 10f, "data/units/drake/sky-fire-se-.png", 3, flip, team);
                break;
            case RANGER:
            	res = createAnim(1/10f, "data/units/outlaws/ranger/ranger-sword-attack.png", 4, flip, team); 
                break;
            case BARD:
            	// The bard plays at 0.15 s per frame and loops, unlike the other attacks, which
            	// keep the default mode.
            	res = createAnim(0.15f, "data/units/bard/bard.png", 3, flip, team); 
            	res.setPlayMode(PlayMode.LOOP);
                break;
            case HUNTSMAN:
            	res = createAnim(1/10f, "data/units/outlaws/huntsman/huntsman-attack-melee.png", 1, flip, team); 
            	break;
            case HORSEMAN:
            	res = createAnim(1/10f, "data/units/horseman/horseman-se-attack.png", 12, flip, team); 
            	break;
            case BLOB:
            	res = createAnim(1/10f, "data/units/blob/blob_walking.png", 8, flip, team); 
            	break;
            case LIZARDMAN:
            	res = createAnim(1/10f, "data/units/other/lizardman/ambusher-se-melee.png", 10, !flip, team); 
            	break;
            case GOBLIN_FIGHTER:
            	res = createAnim(1/10f, "data/units/goblin/spearman-attack-se.png", 2, !flip, team); 
            	break;
            case DRACONIAN_KING:
            	res = createAnim(1/10f, "data/units/drake/armageddon/armageddon-melee-.png", 6, flip, team); 
            	break;
            case LIZARDMAN_SHAMAN:
            	res = createAnim(1/10f, "data/units/lizardman_shaman/soothsayer-se-magic.png", 2, flip, team); 
            	break;
            case FIRE_DRAGON:
                // NORMAL mode stops on the last of the three frames, and at 0.05 s per frame the
                // bite lasts 0.15 s.
                res = createAnim(0.05f, "data/units/dragon/fire-dragon-bite-.png", 3, !flip, team,90,84);
                res.setPlayMode(PlayMode.NORMAL);
            	break;
        }
        return res;
    }

    /**
     * Ranged attacks only. Any type not listed here, including every melee-only unit, gets null.
     */
    public static Animation<TextureRegion> getShootAnim(UnitType type, boolean flip, Team team) {
        Animation<TextureRegion> res = null;
        switch (type) {
            case ORC_ARCHER:
                res = createAnim(1 / 10f, "data/units/orcs/orc_archer/archer-bow-attack-.png", 4, flip,team);
                break;
            case ELF_ARCHER:
                res = createAnim(1 / 10f, "data/units/elves/marksman/marksman-bow-attack.png", 4, flip, team);
                break;
            case HUNTSMAN:
            	res = createAnim(1 / 10f, "data/units/outlaws/huntsman/huntsman-attack.png", 3, flip, team);
            	break;
            case RANGER:
            	res = createAnim(1 / 10f, "data/units/outlaws/ranger/ranger-bow-attack.png", 4, flip, team);
            	break;
            case FIRE_DRAGON:
                // The fire breath uses the widest crop in the file (130x110) and runs 7 frames in
                // 0.35 s.
                res = createAnim(0.05f, "data/units/dragon/fire-dragon-fire-.png", 7, !flip, team,130,110);
                break;

        }
        return res;
    }

    /**
     * The sheet is loaded once. Later calls return the same cached animation and texture.
     */
    public static Animation<TextureRegion> getSparkle() {
        if(sparkleAnim==null) {
            Texture sparkleTexture = new Texture(Gdx.files.internal("data/effects/sparkle_yellow.png"));

            // The sheet is cut into a 4x4 grid of equal tiles; integer division drops any leftover
            // pixels.
            TextureRegion[][] tmp = TextureRegion.split(sparkleTexture, sparkleTexture.getWidth() / 4, sparkleTexture.getHeight() / 4);

            TextureRegion[] frames = new TextureRegion[4 * 4];
            int index = 0;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Tiles are read row by row, left to right, giving 16 frames.
                    frames[index++] = tmp[i][j];
                }
            }
            // 16 frames at 0.025 s make one 0.4 s loop.
            sparkleAnim = new Animation<TextureRegion>(0.025f, frames);
            sparkleAnim.setPlayMode(PlayMode.LOOP);
        }

        return sparkleAnim;
    }

    /**
     * Loads the bard attack textures for the team, then disposes them and discards the animation.
     */
    public static void createColoredTextures(Team team){
        Animation<TextureRegion> anim = getAttackAnim(UnitType.BARD, false, team);
        // Each frame has its own Texture, so disposing every frame's texture releases all the
        // textures that were loaded.
        for (TextureRegion frame : anim.getKeyFrames()) {
            frame.getTexture().dispose();
        }
    }

    /**
     * The stone-cutting, woodcutting and building loops use slow 0.3 s frames and the default
     * 72x72 crop.
     */
    public static Animation<TextureRegion> getMiningStone(boolean flip, Team team){
        return createAnim(0.3f, "data/units/dwarves/miner/Stonecutter.png", 7, flip, team);
    }

    public static Animation<TextureRegion> getCuttingWood(boolean flip, Team team){
        return createAnim(0.3f, "data/units/other/woodcutter/woodcutter.png", 6, flip, team);
    }

    public static Animation<TextureRegion> getBuilding(boolean flip, Team team){
        return createAnim(0.3f, "data/units/other/builder/builder.png", 4, flip, team);
    }

    /**
     * The six fetches play the middle frames again in reverse, so a looping shield pulses forward
     * and back without repeating its end frames.
     */
    public static Animation<TextureRegion> getProtectionShield(Loader loader) {
        TextureRegion[] protectionAnimTextures = new TextureRegion[6];
        protectionAnimTextures[0] = loader.lazyFetch(223);
        protectionAnimTextures[1] = loader.lazyFetch(224);
        protectionAnimTextures[2] = loader.lazyFetch(225);
        protectionAnimTextures[3] = loader.lazyFetch(226);
        protectionAnimTextures[4] = loader.lazyFetch(225);
        protectionAnimTextures[5] = loader.lazyFetch(224);

        return new Animation<TextureRegion>(0.1f, protectionAnimTextures);
    }

    public static Animation<TextureRegion> getFireball() {
        Texture fireballTexture = new Texture(Gdx.files.internal("data/fireball.png"));
        // The sheet is cut into 64x64 tiles, and only the first row becomes frames.
        TextureRegion[] fireballTextures = new TextureRegion(fireballTexture).split(64, 64)[0];
        return new Animation<TextureRegion>(0.04f, fireballTextures);
    }

    public static Animation<TextureRegion> getFireBlast() {
        // Two frames from separate files, each used at its full image size.
        return new Animation<TextureRegion>(0.1f, getTexture("data/effects/fire_blast/fireblast1.png"), getTexture("data/effects/fire_blast/fireblast2.png"));
    }

    private static TextureRegion getTexture(String path) {
        return new TextureRegion(new Texture(Gdx.files.internal(path)));
    }

    public static Animation<TextureRegion> getExplosion() {
        Texture explosionTexture = new Texture(Gdx.files.internal("data/explosion.png"));
        // Only the first row of 256x128 tiles becomes frames, at 0.04 s each.
        TextureRegion[] explosionTextures = new TextureRegion(explosionTexture).split(256, 128)[0];
        return new Animation<TextureRegion>(0.04f, explosionTextures);
    }

    /**
     * The sheet must hold at least 4 rows and 8 columns of 128x128 tiles, or the copy loop goes
     * out of bounds.
     */
    public static Animation<TextureRegion> getSummonAura(Loader loader) {
        TextureRegion summonAura = loader.lazyFetch(153);
        TextureRegion[][] trArray2d = summonAura.split(128,128);
        TextureRegion[] trArray =new TextureRegion[8*4];
        int cnt=0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) {
                // Frames are read column by column, top to bottom, so the order differs from the
                // row-major sparkle sheet. 32 frames at 0.08 s make 2.56 s.
                trArray[cnt++] = trArray2d[j][i];
            }
        }
        return new Animation<TextureRegion>(0.08f,trArray);
    }
}
