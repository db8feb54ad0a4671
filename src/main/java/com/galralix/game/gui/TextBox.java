/*
 * A Button subclass that adds nothing, passing position, size, image and text straight to Button.
 */
package com.galralix.game.gui;

import com.galralix.game.Loader;

/**
 * Text box.
 */
public class TextBox extends Button {

    public TextBox(Loader loader, int x, int y, int width, int height, int image, String text) {
        super(loader, x, y, width, height, image, text);
    }

}
