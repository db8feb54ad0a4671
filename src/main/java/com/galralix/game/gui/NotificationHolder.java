/*
 * Keeps a list of timed notifications that update fades and removes, and that render stacks as
 * centred text near the middle of the screen. The holder never takes clicks and has no rectangle.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.RenderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds and renders notifications.
 */
public class NotificationHolder extends Control {

    private List<Notification> notifications = new ArrayList<Notification>();

    private BitmapFont font;

    public NotificationHolder() {
        font = new BitmapFont();
    }

    @Override
    public boolean withinBounds(final int x, final int y) {
        return false;
    }

    /**
     * Each notification is drawn 20 px further along y than the one before it; for example, three
     * notifications on a 480 px screen are placed at 80, 100 and 120.
     */
    @Override
    public void render(final SpriteBatch batch) {
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            Color color = new Color(1, 1, 1, n.getAlpha());
            RenderUtils.renderCenteredText(batch, font, n.getText(), Helper.getScreenWidth() / 2,
                    Helper.getScreenHeight() / 2 - 100 + i * 20 - notifications.size() * 20, color, true);
        }
    }

    @Override
    public void setXY(final int x, final int y) {
    }

    @Override
    public Rectangle getRect() {
        return null;
    }

    public void add(final String text) {
        notifications.add(new Notification(text));
    }

    /**
     * Walks the list backwards so that remove(i) does not skip the next notification; a
     * notification is removed once its alpha reaches 0, about four seconds after it was added.
     */
    public void update(final float delta) {
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification notification = notifications.get(i);
            notification.update(delta);
            if (notification.getAlpha() <= 0) {
                notifications.remove(i);
            }
        }
    }

}
