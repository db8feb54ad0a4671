/*
 * Describes a rectangle (x, y, w, h) to be cut from a texture, identified by either a path or a
 * source-texture number. The normal and flipped regions stay null until the setters fill them.
 * Every constructor chains to the six-argument one.
 */
package com.galralix.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SCTexture {

    private TextureRegion region;
    private TextureRegion flippedRegion;
    private String path;
    private int sourceTexture;
    private int x, y, w, h;

    public SCTexture(String path, int w, int h) {
        // Giving only a size places the rectangle at 0, 0.
        this(path, 0, 0, w, h);
    }

    public SCTexture(String path, int x, int y, int w, int h) {
        // A path-based texture gets source number 0.
        this(path, 0, x, y, w, h);
    }

    public SCTexture(int sourceTexture, int x, int y, int w, int h) {
        // A numbered source texture has a null path.
        this(null, sourceTexture, x, y, w, h);
    }

    public SCTexture(String path, int sourceTexture, int x, int y, int w, int h) {
        this.sourceTexture = sourceTexture;
        this.path = path;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public TextureRegion getFlippedRegion() {
        return flippedRegion;
    }

    public void setFlippedRegion(TextureRegion flippedRegion) {
        this.flippedRegion = flippedRegion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getSourceTexture() {
        return sourceTexture;
    }
}
