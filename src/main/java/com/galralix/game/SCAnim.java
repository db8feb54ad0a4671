/*
 * Holds one unit type's animations for one team: a normal and a flipped version each of run,
 * attack, shoot and die, fetched from Anim. The frame getters pick the version that matches the
 * unit's direction and look up the frame at the unit's state time. They also move the unit's state
 * forward when an animation ends: attack, shoot and casting call afterAnim, and dying switches to
 * dead. dispose frees the texture behind every key frame.
 */
package com.galralix.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

public class SCAnim {
    private Animation<TextureRegion> runAnim;
    private Animation<TextureRegion> flippedRunAnim;
    private Animation<TextureRegion> attackAnim;
    private Animation<TextureRegion> dieAnim;
    private Animation<TextureRegion> shootAnim;
    private Animation<TextureRegion> flippedAttackAnim;
    private Animation<TextureRegion> flippedDieAnim;
    private Animation<TextureRegion> flippedShootAnim;
    private boolean loaded;
    private Team team;
    private UnitType unitType;

    public SCAnim(UnitType unitType, Team team) {
        this.unitType = unitType;
        loaded = false;
        this.team = team;
    }

    /**
     * Fetches the same eight animations as load.
     */
    public void queue() {
        runAnim = Anim.getRunAnim(unitType, false, team);
        flippedRunAnim = Anim.getRunAnim(unitType, true, team);
        attackAnim = Anim.getAttackAnim(unitType, false, team);
        flippedAttackAnim = Anim.getAttackAnim(unitType, true, team);
        shootAnim = Anim.getShootAnim(unitType, false, team);
        flippedShootAnim = Anim.getShootAnim(unitType, true, team);
        dieAnim = Anim.getDieAnim(unitType, false, team);
        flippedDieAnim = Anim.getDieAnim(unitType, true, team);
    }

    public void load() {
        runAnim = Anim.getRunAnim(unitType, false, team);
        flippedRunAnim = Anim.getRunAnim(unitType, true, team);
        attackAnim = Anim.getAttackAnim(unitType, false, team);
        flippedAttackAnim = Anim.getAttackAnim(unitType, true, team);
        shootAnim = Anim.getShootAnim(unitType, false, team);
        flippedShootAnim = Anim.getShootAnim(unitType, true, team);
        dieAnim = Anim.getDieAnim(unitType, false, team);
        flippedDieAnim = Anim.getDieAnim(unitType, true, team);
    }

    /**
     * Returns null if the chosen animation is null, and in that case the unit's state is left
     * unchanged.
     */
    public TextureRegion getAnimFrame(Unit unit, Animation<TextureRegion> right, Animation<TextureRegion> left) {
        TextureRegion frame = null;
        Animation<TextureRegion> anim;
        // In state 1 the facing follows the horizontal velocity
        if (unit.getState() == Unit.STATE_RUN) {
            // Zero horizontal velocity counts as facing left.
            if (unit.getVel().x > 0) {
                anim = right;
                unit.setFacing(Direction.RIGHT);
            } else {
                anim = left;
                unit.setFacing(Direction.LEFT);
            }
        } else {
            if (unit.getFacing() == Direction.RIGHT) {
                anim = right;
            } else {
                anim = left;
            }
        }
        if (anim != null) {
            frame = anim.getKeyFrame(unit.stateTime, true);
            // Attack, shoot and casting finish once state time passes the full duration; afterAnim
            // decides what comes next.
            if ((unit.getState() == Unit.STATE_ATTACK || unit.getState() == Unit.STATE_SHOOT || unit.getState() == Unit.STATE_CASTING)
                    && unit.getStateTime() > anim.getAnimationDuration()) {
                unit.afterAnim();
            }
            // Dying finishes 0.1 s early, at 0.9 s for a 1 s animation, before the looping lookup
            // would wrap back to the first frame.
            if (unit.getState() == Unit.STATE_DYING && unit.getStateTime() > anim.getAnimationDuration() - 0.1f) {
                unit.setState(Unit.STATE_DEAD);
            }
        }
        return frame;
    }

    /**
     * Uses only the unit's facing and a fixed time with looping off, so the frame does not depend
     * on the unit's state time.
     */
    public TextureRegion getAnimDeadFrame(Unit unit, Animation<TextureRegion> right, Animation<TextureRegion> left) {
        TextureRegion frame = null;
        Animation<TextureRegion> anim;
        if (unit.getFacing() == Direction.RIGHT) {
            anim = right;
        } else {
            anim = left;
        }
        if (anim != null) {
            frame = anim.getKeyFrame(0.90000004f, false);
        }
        return frame;
    }

    public TextureRegion getAttackFrame(Unit unit) {
        return getAnimFrame(unit, attackAnim, flippedAttackAnim);
    }

    public TextureRegion getShootFrame(Unit unit) {
        return getAnimFrame(unit, shootAnim, flippedShootAnim);
    }

    public TextureRegion getDieFrame(Unit unit) {
        return getAnimFrame(unit, dieAnim, flippedDieAnim);
    }

    public TextureRegion getDeadFrame(Unit unit) {
        // Dead units reuse the die animation.
        return getAnimDeadFrame(unit, dieAnim, flippedDieAnim);
    }

    public TextureRegion getRunFrame(Unit unit) {
        return getAnimFrame(unit, runAnim, flippedRunAnim);
    }

    public void dispose() {
        dispose(runAnim);
        dispose(flippedRunAnim);
        dispose(attackAnim);
        dispose(shootAnim);
        dispose(flippedAttackAnim);
        dispose(dieAnim);
        dispose(flippedDieAnim);
        dispose(flippedShootAnim);
    }

    /**
     * Disposes the texture behind each key frame; null animations are skipped.
     */
    private void dispose(Animation<TextureRegion> anim) {
        if (anim != null) {
            for (TextureRegion tr : anim.getKeyFrames()) {
                tr.getTexture().dispose();
            }
        }
    }
}
