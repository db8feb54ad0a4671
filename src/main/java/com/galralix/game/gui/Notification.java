/*
 * Tracks one message's age and opacity: alpha stays 1 for three seconds, then falls linearly to 0
 * one second later.
 */
package com.galralix.game.gui;

public class Notification {

    private float elapsed = 0f;
    private float expiry = 3f;
    private String text;
    private float alpha = 1;

    public Notification(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void update(final float delta) {
        elapsed  += delta;
        if (elapsed > expiry) {
            alpha = 1 - (elapsed - expiry);
        }
    }

    public float getAlpha() {
        return alpha;
    }

}
